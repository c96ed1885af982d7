/*
 * Tells a client to run one telemetry action on its own machine and reports the outcome as client
 * messages. The server picks an Action, encode and decode carry it as a single enum value, and
 * handle passes the work to ClientTelemetryBridge.runOnClient as a lambda that swallows any
 * throwable. Opting in and resetting go through the consent prompt, while opting out and deleting
 * switch telemetry off directly through TelemetryManager. Status and export only display state
 * such as the enabled flag and the hardware ID.
 */
package org.braretec.questory.network;

/**
 * Packet for telemetry-related actions.
 * Sent from server to client and executed on the client.
 */
public class TelemetryActionPacket {
    
    public enum Action {
        STATUS,    // Show telemetry status
        OPTIN,     // Enable telemetry
        OPTOUT,    // Disable telemetry
        EXPORT,    // GDPR data export
        DELETE,    // Delete all player data
        RESET      // Reset consent for testing
    }
    
    /**
     * The only state; the action chosen at construction is the whole payload.
     */
    private final Action action;
    
    public TelemetryActionPacket(Action action) {
        this.action = action;
    }
    
    public static void encode(TelemetryActionPacket packet, net.minecraft.class_2540 buf) {
        buf.method_10817(packet.action);
    }
    
    public static TelemetryActionPacket decode(net.minecraft.class_2540 buf) {
        return new TelemetryActionPacket(buf.method_10818(Action.class));
    }
    
    /**
     * Handle the packet on client side.
     * This executes the telemetry action on the client's machine.
     */
    public void handle() {
        // All work runs inside the lambda, so when and on which thread it executes is up to
        // runOnClient.
        org.braretec.questory.client.ClientTelemetryBridge.runOnClient(() -> {
            try {
                switch (action) {
                    case STATUS -> showStatus();
                    case OPTIN -> {
                        // Opting in does not enable telemetry here; it only shows the consent
                        // prompt and leaves the choice to the player.
                        org.braretec.questory.client.ClientTelemetryBridge.showConsentPrompt();
                    }
                    case OPTOUT -> {
                        // Opting out takes effect at once and is then confirmed with a client
                        // message.
                        org.braretec.questory.telemetry.TelemetryManager.getInstance().disableTelemetry();
                        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7Telemetry disabled."));
                    }
                    case EXPORT -> {
                        // The export shows only the hardware ID; nothing else is read or sent in
                        // this case.
                        String hwid = org.braretec.questory.telemetry.HardwareIdGenerator.getHardwareId();
                        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§6§l=== GDPR Data Export ==="));
                        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7Your hardware ID: §f" + hwid));
                    }
                    case DELETE -> {
                        try {
                            // The remote delete is keyed by the hardware ID; telemetry is disabled
                            // and success reported only if deletePlayerData returns without
                            // throwing.
                            org.braretec.questory.telemetry.SupabaseClient.getInstance().deletePlayerData(
                                org.braretec.questory.telemetry.HardwareIdGenerator.getHardwareId()
                            );
                            org.braretec.questory.telemetry.TelemetryManager.getInstance().disableTelemetry();
                            org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§a✓ Data deleted successfully."));
                            org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7You have been opted out of telemetry."));
                        } catch (Exception e) {
                            // On an Exception disableTelemetry is skipped, so the telemetry
                            // setting stays as it was, and the exception's message is shown.
                            org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(
                                net.minecraft.class_2561.method_43470("§cFailed to delete data: " + e.getMessage())
                            );
                        }
                    }
                    case RESET -> {
                        // Resets consent first, then shows the same prompt the OPTIN case uses.
                        org.braretec.questory.telemetry.TelemetryManager.getInstance().resetConsentForTesting();
                        org.braretec.questory.client.ClientTelemetryBridge.showConsentPrompt();
                    }
                }
            } catch (Throwable t) {
                // Never crash on telemetry errors
            }
        });
    }
    
    /**
     * Reads the enabled flag once and prints status and hardware ID; the session ID line appears
     * only when telemetry is enabled.
     */
    private static void showStatus() {
        org.braretec.questory.telemetry.TelemetryManager tm = org.braretec.questory.telemetry.TelemetryManager.getInstance();
        boolean enabled = tm.isEnabled();
        String hwid = org.braretec.questory.telemetry.HardwareIdGenerator.getHardwareId();
        
        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§6§l=== Questify Telemetry Status ==="));
        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7Status: " + (enabled ? "§aEnabled" : "§cDisabled")));
        org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7Hardware ID: §e" + hwid));
        
        if (enabled) {
            org.braretec.questory.client.ClientTelemetryBridge.sendClientMessage(net.minecraft.class_2561.method_43470("§7Session ID: §f" + tm.getSessionId()));
        }
    }
    
    public Action getAction() {
        return action;
    }
}
