/*
 * Sends the server's three advanced-editor flags to a client, which stores them through
 * ClientRuntimeConfig to gate the editor there. The booleans go out and come back in a fixed
 * order: enabled, op required, then player permitted. encode and decode must keep that order.
 */
package org.braretec.questory.network;

import net.minecraft.class_2540;

import org.braretec.questory.client.ClientRuntimeConfig;

public class ConfigSyncPacket {
    private final boolean enableAdvancedEditor;
    private final boolean advancedEditorRequiresOp;
    private final boolean playerPermitted;

    public ConfigSyncPacket(boolean enableAdvancedEditor, boolean advancedEditorRequiresOp, boolean playerPermitted) {
        this.enableAdvancedEditor = enableAdvancedEditor;
        this.advancedEditorRequiresOp = advancedEditorRequiresOp;
        this.playerPermitted = playerPermitted;
    }

    public static void encode(ConfigSyncPacket packet, class_2540 buf) {
        buf.writeBoolean(packet.enableAdvancedEditor);
        buf.writeBoolean(packet.advancedEditorRequiresOp);
        buf.writeBoolean(packet.playerPermitted);
    }

    public static ConfigSyncPacket decode(class_2540 buf) {
        boolean e = buf.readBoolean();
        boolean r = buf.readBoolean();
        boolean p = buf.readBoolean();
        return new ConfigSyncPacket(e, r, p);
    }

    /**
     * Replaces all three client-side values in a single call.
     */
    public void handle() {
        // Update client-side runtime gating
        ClientRuntimeConfig.setAdvancedEditor(isAdvancedEditorEnabled(), isAdvancedEditorOpRequired(), isPlayerPermitted());
    }

    public boolean isAdvancedEditorEnabled() { return enableAdvancedEditor; }
    public boolean isAdvancedEditorOpRequired() { return advancedEditorRequiresOp; }
    public boolean isPlayerPermitted() { return playerPermitted; }
}
