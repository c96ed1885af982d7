/*
 * Backs the three ClientTelemetryBridge operations with static methods. Each one fetches the
 * class_310 instance from method_1551 and does nothing when it is null.
 */
package org.braretec.questory.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.braretec.questory.client.gui.ConsentScreen;

/**
 * Fabric implementation of ClientTelemetryBridge.
 */
public class ClientTelemetryBridgeImpl {
    
    public static void runOnClient(Runnable runnable) {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.execute(runnable);
        }
    }
    
    public static void showConsentPrompt() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // field_1755 is read before method_1507 runs, so the ConsentScreen receives the value
            // held before the new screen is passed in.
            class_437 parent = mc.field_1755;
            mc.method_1507(new ConsentScreen(parent, null));
        }
    }
    
    public static void sendClientMessage(class_2561 message) {
        class_310 mc = class_310.method_1551();
        // Both checks are needed; when field_1724 is null the message is dropped without error.
        if (mc != null && mc.field_1724 != null) {
            mc.field_1724.method_43496(message);
        }
    }
}
