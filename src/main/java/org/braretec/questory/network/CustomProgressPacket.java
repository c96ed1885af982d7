/*
 * Client-to-server report of progress on a custom requirement, passed to
 * QuestManager.trackCustomProgress for the sending player.
 */
package org.braretec.questory.network;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

import org.braretec.questory.manager.QuestManager;

public class CustomProgressPacket {
    private final String questId;
    private final String requirementId;
    private final int amount;

    public CustomProgressPacket(String questId, String requirementId, int amount) {
        this.questId = questId;
        this.requirementId = requirementId;
        this.amount = amount;
    }

    public static void encode(CustomProgressPacket packet, class_2540 buf) {
        // Null ids are written as empty strings, so after decoding the server sees an empty string
        // rather than null.
        buf.method_10814(packet.questId == null ? "" : packet.questId);
        buf.method_10814(packet.requirementId == null ? "" : packet.requirementId);
        // Written with method_10804 and read back with method_10816 in decode; the two calls must
        // stay paired.
        buf.method_10804(packet.amount);
    }

    public static CustomProgressPacket decode(class_2540 buf) {
        String q = buf.method_19772();
        String r = buf.method_19772();
        int a = buf.method_10816();
        return new CustomProgressPacket(q, r, a);
    }

    public void handle(class_3222 player) {
        if (player == null) return;
        // Zero and negative amounts are dropped, so this packet can only add progress, e.g. an
        // amount of -3 does nothing.
        if (amount <= 0) return;
        QuestManager.getInstance().trackCustomProgress(player.method_5667(), questId, requirementId, amount, player);
    }
}
