/*
 * Shows a centred window listing every member of the client's current team except the local
 * player, each with a Transfer button, and hands ownership to the chosen member after a
 * confirmation step. Setup builds one MemberEntry per member and registers its button once. Each
 * draw pass then moves and shows the buttons for the rows inside the scroll window and hides the
 * rest, so the buttons follow scrollOffset without being rebuilt. Confirming in the
 * ConfirmationDialog sends TeamSettingsPacket.transferOwnership to the server through
 * NetworkManager, while Cancel and closing return to the parent given to the constructor.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientTeamManager;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamSettingsPacket;
import org.braretec.questory.team.QuestTeam;

/**
 * Dialog for transferring team ownership to another member.
 */
public class TransferOwnershipDialog extends class_437 {

    /**
     * Window size in pixels; five rows 30 pixels apart, starting 65 pixels below the top, end at
     * 215 and so fit inside the 220-pixel height.
     */
    private static final int WINDOW_WIDTH = 260;
    private static final int WINDOW_HEIGHT = 220;
    /**
     * Rows drawn at once; the scroll handler keeps scrollOffset between 0 and the entry count
     * minus this value.
     */
    private static final int MAX_VISIBLE_MEMBERS = 5;

    private final class_437 parent;
    private int leftPos;
    private int topPos;
    /**
     * Filled by buildMemberEntries in the order team.getMembers() yields them; stays empty when
     * there is no current team or the local player is the only member.
     */
    private List<MemberEntry> memberEntries = new ArrayList<>();
    /**
     * Index of the first drawn entry, changed only by the scroll handler and read by both the row
     * drawing and the hide pass.
     */
    private int scrollOffset = 0;
    private class_4185 closeButton;

    public TransferOwnershipDialog(class_437 parent) {
        super(class_2561.method_43470("Transfer Ownership"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Centres the window, e.g. an 854 by 480 screen gives leftPos (854 - 260) / 2 = 297 and
        // topPos (480 - 220) / 2 = 130.
        this.leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        this.topPos = (this.field_22790 - WINDOW_HEIGHT) / 2;

        // Close button
        this.closeButton = class_4185.method_46430(class_2561.method_43470("Cancel"), btn -> method_25419())
                .method_46434(leftPos + WINDOW_WIDTH - 75, topPos + 5, 70, 20)
                .method_46431();
        this.method_37063(closeButton);

        // Build member list
        buildMemberEntries();
    }

    private void buildMemberEntries() {
        // Clearing first keeps a repeated setup call from listing each member twice.
        memberEntries.clear();

        ClientTeamManager clientMgr = ClientTeamManager.getInstance();
        QuestTeam team = clientMgr.getCurrentTeam();
        if (team == null) {
            return;
        }

        UUID currentPlayerId = class_310.method_1551().field_1724.method_5667();

        for (UUID memberId : team.getMembers()) {
            // Skip current player (can't transfer to self)
            if (memberId.equals(currentPlayerId)) {
                continue;
            }

            // Name and online flag are read once here and keep these values until setup runs
            // again.
            String name = getPlayerName(memberId);
            boolean isOnline = isPlayerOnline(memberId);
            MemberEntry entry = new MemberEntry(memberId, name, isOnline);

            // Create transfer button for this member
            int entryY = topPos + 40 + (memberEntries.size() * 30) - (scrollOffset * 30);
            // This starting Y only matters until the first draw, which moves each shown button to
            // its row; each button captures its own memberId, so a click targets the member it was
            // built for.
            entry.transferButton = class_4185.method_46430(class_2561.method_43470("Transfer"),
                            btn -> transferToMember(memberId))
                    .method_46434(leftPos + WINDOW_WIDTH - 85, entryY, 75, 18)
                    .method_46431();

            memberEntries.add(entry);
        }

        // Register all transfer buttons; visibility is set while rendering
        for (MemberEntry entry : memberEntries) {
            this.method_37063(entry.transferButton);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then window and title bar, so the text and the buttons drawn later by
        // the super call sit on top.
        this.method_25420(graphics);

        // Draw main window
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + WINDOW_HEIGHT, 0xCC000000);

        // Title bar
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 28, 0xFF222222);
        graphics.method_25303(this.field_22793, "Transfer Ownership", leftPos + 5, topPos + 10, 0xFFFFFF);

        // Reached both when there is no team and when the local player is the team's only member.
        if (memberEntries.isEmpty()) {
            graphics.method_25303(this.field_22793, "\u00A77No other team members", leftPos + 10, topPos + 50, 0x888888);
            graphics.method_25303(this.field_22793, "\u00A77Invite players to transfer", leftPos + 10, topPos + 65, 0x888888);
            graphics.method_25303(this.field_22793, "\u00A77ownership to them.", leftPos + 10, topPos + 80, 0x888888);
        } else {
            // Instructions
            graphics.method_25303(this.field_22793, "\u00A77Select a member to make them", leftPos + 10, topPos + 35, 0x888888);
            graphics.method_25303(this.field_22793, "\u00A77the new team owner:", leftPos + 10, topPos + 47, 0x888888);

            // Draw member entries
            int y = topPos + 65;
            int visibleCount = 0;
            // Walks at most MAX_VISIBLE_MEMBERS entries from scrollOffset, e.g. with 7 members and
            // scrollOffset 2 it draws entries 2 to 6 at topPos + 65, 95, 125, 155 and 185.
            for (int i = scrollOffset; i < memberEntries.size() && visibleCount < MAX_VISIBLE_MEMBERS; i++, visibleCount++) {
                MemberEntry entry = memberEntries.get(i);

                // Separator line between rows
                if (visibleCount > 0) {
                    graphics.method_25294(leftPos + 10, y - 2, leftPos + WINDOW_WIDTH - 10, y - 1, 0x44FFFFFF);
                }

                // Online indicator and name
                String statusIcon = entry.isOnline ? "\u00A7a\u25CF" : "\u00A77\u25CF";
                // The dot before the name takes a different colour code for members marked online.
                graphics.method_25303(this.field_22793, statusIcon + " \u00A7f" + entry.name, leftPos + 10, y + 4, 0xFFFFFF);

                // Move the button to current Y position
                entry.transferButton.method_46419(y);
                // Shown rows are made visible again here because an earlier scroll position may
                // have hidden them in the pass below.
                entry.transferButton.field_22764 = true;

                y += 30;
            }

            // Hide buttons not visible
            for (int i = 0; i < memberEntries.size(); i++) {
                // Hides every entry outside the range just drawn, so buttons left at stale
                // positions do not show over the list.
                if (i < scrollOffset || i >= scrollOffset + MAX_VISIBLE_MEMBERS) {
                    memberEntries.get(i).transferButton.field_22764 = false;
                }
            }

            // Scroll indicator
            if (memberEntries.size() > MAX_VISIBLE_MEMBERS) {
                // E.g. 7 members at scrollOffset 2 reads "(3-7 of 7)"; Math.min keeps the upper
                // number within the list size.
                String scrollText = "(" + (scrollOffset + 1) + "-" + Math.min(scrollOffset + MAX_VISIBLE_MEMBERS, memberEntries.size()) + " of " + memberEntries.size() + ")";
                graphics.method_25303(this.field_22793, "\u00A77" + scrollText, leftPos + 10, topPos + WINDOW_HEIGHT - 15, 0x888888);
            }
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollDelta) {
        // Scrolling only applies above five entries: a positive scrollDelta moves up one row and a
        // negative one down one, stopping at 0 and at size - 5, e.g. 2 for 7 members; otherwise
        // the event goes to the superclass.
        if (memberEntries.size() > MAX_VISIBLE_MEMBERS) {
            if (scrollDelta > 0 && scrollOffset > 0) {
                scrollOffset--;
                return true;
            } else if (scrollDelta < 0 && scrollOffset < memberEntries.size() - MAX_VISIBLE_MEMBERS) {
                scrollOffset++;
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, scrollDelta);
    }

    private void transferToMember(UUID memberId) {
        // Looks the name up afresh for the confirmation text, with the same shortened-id fallback
        // as the list.
        String memberName = getPlayerName(memberId);

        // Show confirmation dialog
        String message = "Transfer team ownership to " + memberName + "? You will no longer be the owner.";

        // The confirmation dialog receives this dialog's parent rather than this dialog, and
        // sendTransferPacket is called only from the callback passed here.
        this.field_22787.method_1507(new ConfirmationDialog(
                parent,
                "Confirm Transfer",
                message,
                "Transfer",
                "Cancel",
                () -> sendTransferPacket(memberId),
                false
        ));
    }

    private void sendTransferPacket(UUID newOwnerId) {
        TeamSettingsPacket packet = TeamSettingsPacket.transferOwnership(newOwnerId);
        NetworkManager.sendToServer(packet);
    }

    private String getPlayerName(UUID playerId) {
        // Looks the id up in field_1687; when no player is found the name falls back to the first
        // 8 characters of the UUID string, e.g. "123e4567" for
        // "123e4567-e89b-12d3-a456-426614174000".
        class_1657 player = class_310.method_1551().field_1687.method_18470(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        return playerId.toString().substring(0, 8);
    }

    private boolean isPlayerOnline(UUID playerId) {
        // A member counts as online exactly when the same lookup used by getPlayerName finds a
        // player.
        class_1657 player = class_310.method_1551().field_1687.method_18470(playerId);
        return player != null;
    }

    @Override
    public void method_25419() {
        // Cancel and closing both end here, returning to the parent given to the constructor.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Entry for a member in the list
     */
    static class MemberEntry {
        UUID playerId;
        String name;
        boolean isOnline;
        /**
         * Set by buildMemberEntries right after construction, so it is non-null for every entry
         * held in memberEntries.
         */
        class_4185 transferButton;

        MemberEntry(UUID playerId, String name, boolean isOnline) {
            this.playerId = playerId;
            this.name = name;
            this.isOnline = isOnline;
        }
    }
}
