package org.braretec.questory.shaded.sqlite;

/**
 * Listener notified of row changes in a database.
 */
public interface SQLiteUpdateListener {

    public static enum Type { INSERT, DELETE, UPDATE };

    /**
     * Receives the change type, the database and table names, and the row id.
     */
    void onUpdate(Type type, String database, String table, long rowId);
}
