/*
 * Connection lifecycle and status checks shared by the progress and team backends.
 */
package org.braretec.questory.storage.backend;

public interface IStorageBackend {
    boolean connect();
    void disconnect();
    boolean isConnected();
    boolean healthCheck();
    String getBackendType();
}
