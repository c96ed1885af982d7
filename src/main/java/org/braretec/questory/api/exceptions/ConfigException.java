package org.braretec.questory.api.exceptions;

/**
 * Exception thrown when a requirement or reward cannot be read from its configuration.
 */
public class ConfigException extends Exception {
    /**
     * Checked, so code reading a configuration must catch or declare it.
     */
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
