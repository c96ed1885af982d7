/*
 * Server-to-client signal with no payload; handling it opens the quest screen through
 * ClientScreenOpener.
 */
package org.braretec.questory.network;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientScreenOpener;

public class OpenGuiPacket {
    public OpenGuiPacket() {}

    public static void encode(OpenGuiPacket packet, class_2540 buf) {
        // No data needed
    }

    public static OpenGuiPacket decode(class_2540 buf) {
        return new OpenGuiPacket();
    }

    public void handle() {
        ClientScreenOpener.openQuestScreen();
    }
}
