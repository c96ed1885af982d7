/*
 * Answers platform queries with a constant: getCurrentTarget returns the literal "fabric" on every
 * call and checks nothing at runtime.
 */
package architectury_inject_questory_common_fbca6934914d4e468dda8e3c629c4ae4_6d28c439273bb0537b151cb95bd175b1fc82cfc2bf863b061acc0051b10bc281questorycommon10SNAPSHOTdevjar;

/**
 * Forwarder class for platform detection.
 */
public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "fabric";
    }
}
