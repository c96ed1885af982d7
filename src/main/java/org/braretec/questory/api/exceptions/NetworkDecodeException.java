/*
 * Checked exception for failed network decoding; the two-argument constructor keeps the underlying
 * cause for stack traces.
 */
package org.braretec.questory.api.exceptions;

/**
 * Exception thrown when network decoding fails.
 */
public class NetworkDecodeException extends Exception {
    public NetworkDecodeException(String message) {
        super(message);
    }
    
    public NetworkDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
