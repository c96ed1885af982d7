package org.braretec.questory.client;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.class_2561;

/**
 * Bridge for client-side telemetry operations.
 */
public class ClientTelemetryBridge {
    
    /**
     * Execute code on the Minecraft client thread.
     * 
     * @param runnable Code to execute on client thread
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void runOnClient(Runnable runnable) {
        // At build time this body is replaced by the platform implementation.
        org.braretec.questory.client.fabric.ClientTelemetryBridgeImpl.runOnClient(runnable);
    }
    
    /**
     * Show the telemetry consent prompt screen.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void showConsentPrompt() {
        // Opens the consent screen on top of the screen shown now.
        org.braretec.questory.client.fabric.ClientTelemetryBridgeImpl.showConsentPrompt();
    }
    
    /**
     * Send a message to the client chat.
     * 
     * @param message The message to send
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void sendClientMessage(class_2561 message) {
        // Silently dropped when there is no client player.
        org.braretec.questory.client.fabric.ClientTelemetryBridgeImpl.sendClientMessage(message);
    }
}
