/*
 * Sends a whole GroupNode tree to the client as one JSON string, built by the root's toJson and
 * rebuilt in decode by GroupNode.fromJson. handle then installs the decoded root with setGroupTree
 * on the ClientQuestManager singleton.
 */
package org.braretec.questory.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.quest.GroupNode;

public class GroupTreeSyncPacket {
    private static final Gson GSON = new Gson();

    private final GroupNode root;

    public GroupTreeSyncPacket(GroupNode root) {
        this.root = root;
    }

    public static void encode(GroupTreeSyncPacket packet, class_2540 buf) {
        // A null root is sent as an empty object {}, so the client gets whatever
        // GroupNode.fromJson builds from it, not null.
        com.google.gson.JsonObject json = packet.root == null ? new com.google.gson.JsonObject() : packet.root.toJson();
        buf.method_10814(GSON.toJson(json));
    }

    public static GroupTreeSyncPacket decode(class_2540 buf) {
        String s = buf.method_19772();
        JsonObject json = GSON.fromJson(s, JsonObject.class);
        GroupNode root = GroupNode.fromJson(json);
        return new GroupTreeSyncPacket(root);
    }

    public void handle() {
        ClientQuestManager.getInstance().setGroupTree(root);
    }

    public GroupNode getRoot() { return root; }
}
