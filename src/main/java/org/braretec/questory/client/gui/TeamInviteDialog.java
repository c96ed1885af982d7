/*
 * Collects one player name, checks it as the user types and sends an invite action to the server.
 * init lays out the field and two buttons and leaves Invite inactive. onNameChanged, registered on
 * the box, toggles Invite and sets the message that render shows. Both the Invite button and the
 * Enter key lead to sendInvite, which sends the packet and returns to the parent screen.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamActionPacket;
import org.lwjgl.glfw.GLFW;

/**
 * Simple dialog for inviting a player to a team.
 */
public class TeamInviteDialog extends class_437 {
    
    private static final int WINDOW_WIDTH = 220;
    private static final int WINDOW_HEIGHT = 120;
    
    private final class_437 parent;
    private int leftPos;
    private int topPos;
    
    private class_342 playerNameBox;
    private class_4185 inviteButton;
    private class_4185 cancelButton;
    
    private String errorMessage = null;
    
    public TeamInviteDialog(class_437 parent) {
        super(class_2561.method_43470("Invite Player"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        // Center the dialog
        leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        // Integer division centres the fixed-size window: on a 427-wide screen leftPos is (427 -
        // 220) / 2 = 103.
        topPos = (this.field_22790 - WINDOW_HEIGHT) / 2;
        
        int fieldY = topPos + 45;
        int fieldHeight = 20;
        
        // Player name field
        playerNameBox = new class_342(
            this.field_22793,
            leftPos + 10,
            fieldY,
            WINDOW_WIDTH - 20,
            fieldHeight,
            class_2561.method_43470("Player Name")
        );
        playerNameBox.method_1880(16); // Minecraft username max
        playerNameBox.method_47404(class_2561.method_43470("Enter player name..."));
        // onNameChanged is the only place in this class that makes inviteButton active.
        playerNameBox.method_1863(this::onNameChanged);
        this.method_25429(playerNameBox);
        this.method_48265(playerNameBox);
        
        // Buttons
        int buttonWidth = (WINDOW_WIDTH - 30) / 2;
        // Both buttons share this row, 30 pixels above the bottom edge. Each is (220 - 30) / 2 =
        // 95 wide, which puts Cancel at leftPos + 115 and leaves 10 pixels at each side and
        // between them.
        int buttonY = topPos + WINDOW_HEIGHT - 30;
        
        inviteButton = class_4185.method_46430(class_2561.method_43470("Invite"), b -> sendInvite())
            .method_46434(leftPos + 10, buttonY, buttonWidth, 20)
            .method_46431();
        this.method_37063(inviteButton);
        // The button starts inactive because the box is empty until a valid name passes
        // onNameChanged.
        inviteButton.field_22763 = false;
        
        cancelButton = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
            .method_46434(leftPos + 10 + buttonWidth + 10, buttonY, buttonWidth, 20)
            .method_46431();
        this.method_37063(cancelButton);
    }
    
    private void onNameChanged(String name) {
        errorMessage = null;
        
        // Blank or all-space input only disables the button and sets no message, so the help text
        // shows again.
        if (name.trim().isEmpty()) {
            inviteButton.field_22763 = false;
        } else if (name.length() < 3 || name.length() > 16) {
            inviteButton.field_22763 = false;
            if (name.length() > 0) {
                errorMessage = "Invalid name length (3-16)";
            }
        } else if (!name.matches("[a-zA-Z0-9_]+")) {
            inviteButton.field_22763 = false;
            errorMessage = "Invalid characters";
        } else {
            inviteButton.field_22763 = true;
        }
    }
    
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        
        // Draw dialog background
        graphics.method_25294(
            leftPos,
            topPos,
            leftPos + WINDOW_WIDTH,
            topPos + WINDOW_HEIGHT,
            0xCC000000
        );
        
        // Draw title bar
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 25, 0xFF222222);
        
        String title = "Invite Player to Team";
        int titleWidth = this.field_22793.method_1727(title);
        graphics.method_25303(
            this.field_22793,
            title,
            leftPos + (WINDOW_WIDTH - titleWidth) / 2,
            topPos + 8,
            0xFFFFFF
        );
        
        // Draw field label
        graphics.method_25303(this.field_22793, "Player Name:", leftPos + 10, topPos + 33, 0xFFFFFF);
        
        // Error message or help text
        int textY = topPos + 70;
        // With no error, two grey help lines are drawn; an error replaces both with one red line
        // at the same y.
        if (errorMessage == null) {
            graphics.method_25303(this.field_22793, "§7Enter the name of the player", leftPos + 10, textY, 0x888888);
            graphics.method_25303(this.field_22793, "§7you want to invite", leftPos + 10, textY + 12, 0x888888);
        } else {
            graphics.method_25303(this.field_22793, "§c" + errorMessage, leftPos + 10, textY, 0xFF5555);
        }
        
        playerNameBox.method_25394(graphics, mouseX, mouseY, partialTick);
        
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
    
    private void sendInvite() {
        String playerName = playerNameBox.method_1882().trim();
        
        // The only check here is for blank text; the length and character rules hold because the
        // button stays inactive, and the Enter path checks the same flag.
        if (playerName.isEmpty()) {
            return;
        }
        
        // The trimmed name is sent as typed, and the dialog closes straight away without waiting
        // for a reply.
        TeamActionPacket packet = TeamActionPacket.invite(playerName);
        NetworkManager.sendToServer(packet);
        method_25419();
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter submits only while Invite is active; otherwise the key goes to the superclass.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (inviteButton.field_22763) {
                sendInvite();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
}
