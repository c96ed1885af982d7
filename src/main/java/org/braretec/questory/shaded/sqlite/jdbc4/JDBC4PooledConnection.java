package org.braretec.questory.shaded.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * An adapter for pooled connection.
 */
public abstract class JDBC4PooledConnection implements PooledConnection {
    /**
     * @see javax.sql.PooledConnection#addStatementEventListener(javax.sql.StatementEventListener)
     */
    @Override
    public void addStatementEventListener(StatementEventListener listener) {
    }

    /**
     * @see javax.sql.PooledConnection#removeStatementEventListener(javax.sql.StatementEventListener)
     */
    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
