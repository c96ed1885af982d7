package org.braretec.questory.api.exceptions;

/**
 * Exception thrown when a factory or codec is registered under a key that is already taken.
 */
public class DuplicateRegistrationException extends RuntimeException {
    /**
     * Unchecked, so registration methods may throw it without declaring it.
     */
    public DuplicateRegistrationException(String message) {
        super(message);
    }
}
