/*
 * Opens a new QuestScreen through method_1507 on the class_310 instance from method_1551, doing
 * nothing when that instance is null.
 */
package org.braretec.questory.client.fabric;

import net.minecraft.class_310;

import org.braretec.questory.client.gui.QuestScreen;

/**
 * Fabric-side screen opener.
 */
public class ClientScreenOpenerImpl {
    public static void openQuestScreen() {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.method_1507(new QuestScreen());
        }
    }
}
