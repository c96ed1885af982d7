/*
 * Defines a checked exception that carries only a message supplied by the caller, with no cause.
 */
package org.braretec.questory.shaded.sqlite;

public class NativeLibraryNotFoundException extends Exception {
    public NativeLibraryNotFoundException(String msg) {
        super(msg);
    }
}
