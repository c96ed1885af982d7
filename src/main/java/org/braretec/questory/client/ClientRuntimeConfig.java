package org.braretec.questory.client;

/**
 * Mirrors server runtime configuration on the client.
 */
public final class ClientRuntimeConfig {
    private ClientRuntimeConfig() {}

    // Mirrors server config: whether advanced editor is allowed on client at all
    private static boolean serverEnableAdvancedEditor = false;
    // Whether access requires server op level
    private static boolean serverAdvancedEditorRequiresOp = true;
    // Player-specific permission sent by the server
    private static boolean playerPermitted = false;

    /** Update runtime config from server. */
    public static void setAdvancedEditor(boolean enable, boolean requiresOp, boolean permitted) {
        serverEnableAdvancedEditor = enable;
        serverAdvancedEditorRequiresOp = requiresOp;
        playerPermitted = permitted;
    }

    public static boolean isServerAdvancedEditorEnabled() { return serverEnableAdvancedEditor; }
    public static boolean isServerAdvancedEditorOpGated() { return serverAdvancedEditorRequiresOp; }
    public static boolean isPlayerPermitted() { return playerPermitted; }

    /** Compute final gate for showing advanced editor on client. */
    public static boolean shouldShowAdvancedEditor() {
        try {
            // All three must be true; the client setting can only take away access, never grant
            // it.
            return serverEnableAdvancedEditor && playerPermitted && ClientConfig.isClientEnableAdvancedEditor();
        } catch (Throwable ignored) {
            // If client config not available for some reason, fall back to server+perm only
            return serverEnableAdvancedEditor && playerPermitted;
        }
    }
}
