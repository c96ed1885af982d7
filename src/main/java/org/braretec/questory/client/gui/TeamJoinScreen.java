/*
 * Lists the team invites the client holds in ClientTeamManager and lets the player accept or
 * decline each one. init centres the window, adds Close and calls buildInviteEntries, which makes
 * one InviteEntry with Accept and Decline buttons per invite. render shows up to six entries
 * starting at scrollOffset and hides the buttons of the rest. Scrolling and declining change
 * scrollOffset or the invite list, then clear the widgets and re-run init, so the entries are
 * rebuilt from the manager.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientTeamManager;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamActionPacket;
import org.braretec.questory.team.TeamInviteInfo;

/**
 * UI for viewing and accepting team invites.
 * Shows pending team invites received by the player.
 */
public class TeamJoinScreen extends class_437 {
    
    private static final int WINDOW_WIDTH = 260;
    private static final int WINDOW_HEIGHT = 220;
    
    private final class_437 parent;
    private int leftPos;
    private int topPos;
    
    /**
     * Rebuilt from the manager's pending invites on each init, one entry per invite in the
     * manager's order.
     */
    private List<InviteEntry> inviteEntries = new ArrayList<>();
    /**
     * Index of the first invite shown; the scroll and decline handlers keep it between 0 and size
     * - 6.
     */
    private int scrollOffset = 0;
    private static final int MAX_VISIBLE_INVITES = 6;
    
    private class_4185 closeButton;
    
    public TeamJoinScreen(class_437 parent) {
        super(class_2561.method_43470("Join Team"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        topPos = (this.field_22790 - WINDOW_HEIGHT) / 2;
        
        // Close button
        closeButton = class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
            .method_46434(leftPos + WINDOW_WIDTH - 70, topPos + 5, 65, 20)
            .method_46431();
        // Close sits inside the 28-pixel title bar at topPos + 5, and its right edge is at leftPos
        // + 255, which leaves a 5-pixel margin.
        this.method_37063(closeButton);
        
        // This runs after topPos is set, since each button's starting y is derived from it.
        buildInviteEntries();
    }
    
    private void buildInviteEntries() {
        inviteEntries.clear();
        
        var clientMgr = ClientTeamManager.getInstance();
        List<TeamInviteInfo> pendingInvites = clientMgr.getPendingInvites();
        
        if (pendingInvites.isEmpty()) {
            return;
        }
        
        // Create entries for each invite
        for (TeamInviteInfo inviteInfo : pendingInvites) {
            // Each button lambda captures this loop's inviteInfo, so every button sends the team
            // id of its own row.
            InviteEntry entry = new InviteEntry(inviteInfo);
            
            // The starting y steps 40 per invite and shifts up 40 per scrolled row: with
            // scrollOffset 2, the third invite starts at topPos + 35. render later passes a fresh
            // y to the visible buttons.
            int entryY = topPos + 35 + (inviteEntries.size() * 40) - (scrollOffset * 40);
            
            // Accept button
            entry.acceptButton = class_4185.method_46430(
                class_2561.method_43470("Accept"),
                b -> acceptInvite(inviteInfo.getTeamId())
            )
                .method_46434(leftPos + 10, entryY + 20, 55, 18)
                .method_46431();
            
            // Decline button
            entry.declineButton = class_4185.method_46430(
                class_2561.method_43470("Decline"),
                b -> declineInvite(inviteInfo.getTeamId())
            )
                .method_46434(leftPos + 70, entryY + 20, 55, 18)
                .method_46431();
            
            inviteEntries.add(entry);
        }
        
        // Add buttons to screen
        for (InviteEntry entry : inviteEntries) {
            // Buttons are registered only after every entry exists, including off-screen rows;
            // render decides which ones are shown.
            this.method_37063(entry.acceptButton);
            this.method_37063(entry.declineButton);
        }
    }
    
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        
        // Draw main window
        graphics.method_25294(
            leftPos,
            topPos,
            leftPos + WINDOW_WIDTH,
            topPos + WINDOW_HEIGHT,
            0xCC000000
        );
        
        // Draw title bar
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 28, 0xFF222222);
        
        String title = "Join Team - Pending Invites";
        graphics.method_25303(this.field_22793, title, leftPos + 5, topPos + 10, 0xFFFFFF);
        
        // The empty case draws three fixed grey lines and no buttons, because buildInviteEntries
        // returned before creating any.
        if (inviteEntries.isEmpty()) {
            // Show "No invites" message
            graphics.method_25303(
                this.field_22793,
                "§7No pending team invites",
                leftPos + 10,
                topPos + 50,
                0x888888
            );
            graphics.method_25303(
                this.field_22793,
                "§7Teams can invite you to join",
                leftPos + 10,
                topPos + 65,
                0x888888
            );
            graphics.method_25303(
                this.field_22793,
                "§7them. Check back later!",
                leftPos + 10,
                topPos + 80,
                0x888888
            );
        } else {
            // Render invite entries
            int entryY = topPos + 35;
            int visibleCount = 0;
            
            // The loop starts at scrollOffset and stops after six rows or at the end of the list.
            // Rows are 43 pixels apart, starting at topPos + 35, and a thin line is drawn above
            // each row except the first.
            for (int i = scrollOffset; i < inviteEntries.size() && visibleCount < MAX_VISIBLE_INVITES; i++) {
                InviteEntry entry = inviteEntries.get(i);
                
                // Draw separator between entries
                if (visibleCount > 0) {
                    graphics.method_25294(
                        leftPos + 10,
                        entryY - 2,
                        leftPos + WINDOW_WIDTH - 10,
                        entryY - 1,
                        0x44FFFFFF
                    );
                }
                
                // Draw team info
                graphics.method_25303(
                    this.field_22793,
                    "§e" + entry.inviteInfo.getTeamName(),
                    leftPos + 10,
                    entryY + 3,
                    0xFFFFFF
                );
                
                graphics.method_25303(
                    this.field_22793,
                    "§7Owner: §f" + entry.inviteInfo.getOwnerName(),
                    leftPos + 10,
                    entryY + 13,
                    0x888888
                );
                
                graphics.method_25303(
                    this.field_22793,
                    "§7Members: §f" + entry.inviteInfo.getMemberCount(),
                    leftPos + 140,
                    entryY + 13,
                    0x888888
                );
                
                // Show buttons
                entry.acceptButton.method_46419(entryY + 20);
                entry.declineButton.method_46419(entryY + 20);
                // Buttons of visible rows are shown again on each frame, which undoes any hiding
                // done at an earlier offset.
                entry.acceptButton.field_22764 = true;
                entry.declineButton.field_22764 = true;
                
                entryY += 43;
                visibleCount++;
            }
            
            // Hide buttons for out-of-view entries
            for (int i = 0; i < inviteEntries.size(); i++) {
                // Any index outside [scrollOffset, scrollOffset + 6) has both buttons hidden: for
                // 8 invites at offset 2, rows 0 and 1 are hidden.
                if (i < scrollOffset || i >= scrollOffset + MAX_VISIBLE_INVITES) {
                    inviteEntries.get(i).acceptButton.field_22764 = false;
                    inviteEntries.get(i).declineButton.field_22764 = false;
                }
            }
            
            // Show scroll info if needed
            if (inviteEntries.size() > MAX_VISIBLE_INVITES) {
                // For 8 invites at offset 2 this reads "(3-8 of 8)"; min keeps the upper number
                // within the list size.
                String scrollInfo = "(" + (scrollOffset + 1) + "-" + 
                    Math.min(scrollOffset + MAX_VISIBLE_INVITES, inviteEntries.size()) + 
                    " of " + inviteEntries.size() + ")";
                graphics.method_25303(
                    this.field_22793,
                    "§7" + scrollInfo,
                    leftPos + 10,
                    topPos + WINDOW_HEIGHT - 15,
                    0x888888
                );
            }
        }
        
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollDelta) {
        // Scrolling applies only when there are more than six invites; otherwise the event goes to
        // the superclass.
        if (inviteEntries.size() > MAX_VISIBLE_INVITES) {
            // A positive delta moves one row toward the top and a negative one moves toward the
            // end, stopping at size - 6; with 8 invites the offset ranges from 0 to 2.
            if (scrollDelta > 0 && scrollOffset > 0) {
                scrollOffset--;
                // method_37067 runs before method_25426, which adds Close and every invite button
                // again through method_37063 and rebuilds the entries at the new offset.
                this.method_37067();
                this.method_25426();
                return true;
            } else if (scrollDelta < 0 && scrollOffset < inviteEntries.size() - MAX_VISIBLE_INVITES) {
                scrollOffset++;
                this.method_37067();
                this.method_25426();
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, scrollDelta);
    }
    
    private void acceptInvite(UUID teamId) {
        TeamActionPacket packet = TeamActionPacket.accept(teamId);
        NetworkManager.sendToServer(packet);
        // Accept sends the packet and leaves without removing the invite locally; the local list
        // changes only on decline.
        method_25419(); // Close screen after accepting
    }
    
    private void declineInvite(UUID teamId) {
        TeamActionPacket packet = TeamActionPacket.decline(teamId);
        NetworkManager.sendToServer(packet);
        // Rebuild the invite list
        ClientTeamManager.getInstance().removePendingInvite(teamId);
        // The invite was removed locally just before, so the clamp uses the new count. With 7
        // invites at offset 1, one decline leaves 6, and min(1, 0) gives 0. With fewer than six,
        // the negative bound is raised to 0 by max.
        scrollOffset = Math.max(0, Math.min(scrollOffset, ClientTeamManager.getInstance().getPendingInvites().size() - MAX_VISIBLE_INVITES));
        this.method_37067();
        this.method_25426();
    }
    
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
    
    /**
     * Represents a single invite entry with UI buttons.
     */
    static class InviteEntry {
        /**
         * Set once by the constructor; the two buttons are assigned afterwards in
         * buildInviteEntries.
         */
        TeamInviteInfo inviteInfo;
        class_4185 acceptButton;
        class_4185 declineButton;
        
        InviteEntry(TeamInviteInfo inviteInfo) {
            this.inviteInfo = inviteInfo;
        }
    }
}
