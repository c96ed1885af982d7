/*
 * Client-side static helpers that each fetch the client instance and do nothing when it is absent:
 * one hands a task to the client, one opens the consent screen over the current screen, and one
 * messages the local player if present.
 */
package org.braretec.questory.client.fabric;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.braretec.questory.client.gui.ConsentScreen;

public class ClientTelemetryBridgeImpl {
    public static void runOnClient(Runnable r) {
        class_310 mc = class_310.method_1551();
        if (mc != null) mc.execute(r);
    }

    public static void showConsentPrompt() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            class_437 parent = mc.field_1755;
            mc.method_1507(new ConsentScreen(parent, null));
        }
    }

    public static void sendClientMessage(class_2561 component) {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            mc.field_1724.method_43496(component);
        }
    }
}
