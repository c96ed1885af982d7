package org.braretec.questory.shaded.sqlite;

/**
 * Signals an error specific to an SQLite database file
 */
public class FileException extends Exception
{
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public FileException(String msg) {
        super(msg);
    }
}
