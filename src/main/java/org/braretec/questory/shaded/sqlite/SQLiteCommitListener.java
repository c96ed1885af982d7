package org.braretec.questory.shaded.sqlite;

/**
 * Called when a transaction ends, either by commit or by rollback.
 */
public interface SQLiteCommitListener  {

    /** Perform on commit operation. */
    void onCommit();

    /** Perform on rollback operation. */
    void onRollback();
}
