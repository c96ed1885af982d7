/*
 * Shows a centered 260 by 220 window for the player's quest team, with Info, Members, Invites and
 * Settings tabs plus leave, close and invite buttons. Each frame reads the team from the
 * ClientTeamManager singleton rather than caching it, so what is shown follows that manager's
 * state. method_25426 creates every button and field and must run before switchTab or drawing,
 * since both write to those widgets; switchTab then reapplies button states and settings-widget
 * visibility. Requests go to the server as TeamActionPacket or TeamSettingsPacket through
 * NetworkManager. Inviting, transferring ownership and disbanding open separate dialogs that
 * receive this screen, and method_25419 passes control back to the parent given to the
 * constructor.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientTeamManager;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamActionPacket;
import org.braretec.questory.network.TeamSettingsPacket;
import org.braretec.questory.team.QuestTeam;

/**
 * Team Management Screen with tabbed interface for viewing team info, members, invites and settings.
 * Dark-themed UI for managing team information.
 */
public class TeamManagementScreen extends class_437 {

    /**
     * Window size in pixels. method_25426 centers the window with these, and all tab, button and
     * text positions are fixed offsets from its top-left corner, so changing them means checking
     * those offsets too.
     */
    private static final int WINDOW_WIDTH = 260;
    private static final int WINDOW_HEIGHT = 220;

    /**
     * Screen passed to method_1507 when this one closes; the dialogs opened from here receive this
     * screen instead.
     */
    private final class_437 parent;

    // Current tab
    private TeamTab currentTab = TeamTab.INFO;

    // Layout
    private int leftPos;
    /**
     * Top-left corner of the window, recomputed on each method_25426 call; every widget and draw
     * call is placed relative to leftPos and topPos.
     */
    private int topPos;

    // Buttons
    private class_4185 infoTabButton;
    private class_4185 membersTabButton;
    private class_4185 invitesTabButton;
    private class_4185 settingsTabButton;
    private class_4185 leaveButton;
    private class_4185 closeButton;
    private class_4185 inviteButton;

    // Member list scrolling
    private List<MemberEntry> memberEntries = new ArrayList<>();
    /**
     * Number of members skipped at the top of the members tab. The wheel handler lowers or raises
     * it, drawing caps it, and it keeps its value across tab switches.
     */
    private int memberListScroll = 0;

    // Settings tab widgets
    private class_4185 transferOwnershipButton;
    private class_4185 disbandTeamButton;
    private class_342 maxMembersField;
    private class_4185 saveMaxMembersButton;

    /**
     * Declared in the same left-to-right order as the tab buttons; renderTabContent switches on
     * it.
     */
    enum TeamTab {
        INFO, MEMBERS, INVITES, SETTINGS
    }

    static class MemberEntry {
        UUID playerId;
        String name;
        boolean isOwner;
        boolean isOnline;

        MemberEntry(UUID playerId, String name, boolean isOwner, boolean isOnline) {
            this.playerId = playerId;
            this.name = name;
            this.isOwner = isOwner;
            this.isOnline = isOnline;
        }
    }

    public TeamManagementScreen(class_437 parent) {
        super(class_2561.method_43470("Team Management"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // With field_22789 = 480, leftPos = (480 - 260) / 2 = 110. Integer division drops the half
        // pixel when the difference is odd, and a screen narrower than 260 gives a negative
        // offset.
        this.leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        this.topPos = (this.field_22790 - WINDOW_HEIGHT) / 2;

        // Tabs sit just under the 28-pixel title bar. Each is 60 wide with 2-pixel gaps, so they
        // start at leftPos + 5, 67, 129 and 191, and the last ends at 251, inside the window.
        int tabY = topPos + 30;
        int tabWidth = 60;

        // Tab buttons
        infoTabButton = class_4185.method_46430(class_2561.method_43470("Info"), (btn) -> switchTab(TeamTab.INFO))
            .method_46434(leftPos + 5, tabY, tabWidth, 20)
            .method_46431();
        this.method_37063(infoTabButton);

        membersTabButton = class_4185.method_46430(class_2561.method_43470("Members"), (btn) -> switchTab(TeamTab.MEMBERS))
            .method_46434(leftPos + 5 + tabWidth + 2, tabY, tabWidth, 20)
            .method_46431();
        this.method_37063(membersTabButton);

        invitesTabButton = class_4185.method_46430(class_2561.method_43470("Invites"), (btn) -> switchTab(TeamTab.INVITES))
            .method_46434(leftPos + 5 + (tabWidth + 2) * 2, tabY, tabWidth, 20)
            .method_46431();
        this.method_37063(invitesTabButton);

        settingsTabButton = class_4185.method_46430(class_2561.method_43470("Settings"), (btn) -> switchTab(TeamTab.SETTINGS))
            .method_46434(leftPos + 5 + (tabWidth + 2) * 3, tabY, tabWidth, 20)
            .method_46431();
        this.method_37063(settingsTabButton);

        // Leave button (top-right)
        leaveButton = class_4185.method_46430(class_2561.method_43470("Leave"), (btn) -> leaveTeam())
            .method_46434(leftPos + WINDOW_WIDTH - 80, topPos + 5, 35, 20)
            .method_46431();
        // Leave covers leftPos + 180 to 215 and the close button leftPos + 220 to 255, both at
        // topPos + 5 to 25, inside the title bar.
        this.method_37063(leaveButton);

        // Close button (top-right)
        closeButton = class_4185.method_46430(class_2561.method_43470("X"), (btn) -> this.method_25419())
            .method_46434(leftPos + WINDOW_WIDTH - 40, topPos + 5, 35, 20)
            .method_46431();
        this.method_37063(closeButton);

        // Invite button (bottom-left)
        inviteButton = class_4185.method_46430(class_2561.method_43470("Invite Player"), (btn) -> openInviteDialog())
            .method_46434(leftPos + 10, topPos + WINDOW_HEIGHT - 30, 100, 20)
            .method_46431();
        // Placed at topPos + 190, below the settings tab's warning text at topPos + 184.
        // updateButtonStates sets its field_22763 from inTeam && isOwner.
        this.method_37063(inviteButton);

        // Initialize settings tab widgets
        initSettingsWidgets();

        // Runs after initSettingsWidgets because it also writes to the settings widgets.
        // currentTab keeps its value between calls, so a repeated init restores the same tab.
        updateButtonStates();
    }

    /**
     * Creates the settings widgets at heights that renderSettingsTab mirrors with its labels:
     * transfer at topPos + 87, the field and Save at topPos + 122, disband at topPos + 162. Moving
     * a widget here means moving the matching label offset there.
     */
    private void initSettingsWidgets() {
        int settingsX = leftPos + 10;
        int contentY = topPos + 55;
        int lineHeight = 12;
        int sectionSpacing = 20;
        int buttonSpacing = 23;

        int y = contentY;

        // Transfer Ownership (label takes 1 line, then button)
        y += lineHeight + sectionSpacing;
        // topPos + 55 + 12 + 20 = topPos + 87, leaving room for the heading and the "Team Owner:"
        // label drawn at topPos + 75.
        int transferButtonY = y;
        transferOwnershipButton = class_4185.method_46430(class_2561.method_43470("Transfer Ownership..."), (btn) -> transferOwnership())
            .method_46434(settingsX, transferButtonY, 150, 20)
            .method_46431();
        this.method_37063(transferOwnershipButton);

        // Max Members
        y += buttonSpacing + lineHeight;
        // topPos + 87 + 23 + 12 = topPos + 122; the "Max Members:" label is drawn at topPos + 110.
        int maxMembersY = y;
        maxMembersField = new class_342(this.field_22793, settingsX, maxMembersY, 60, 20, class_2561.method_43470("Max Members"));
        maxMembersField.method_1880(2);
        // Same value as the fallback of 10 in renderInfoTab. loadTeamSettings overwrites it when
        // the team has settings.
        maxMembersField.method_1852("10");
        maxMembersField.method_1863(this::onMaxMembersChanged);
        this.method_37063(maxMembersField);

        // Starts 5 pixels right of the 60-wide field, on the same row.
        saveMaxMembersButton = class_4185.method_46430(class_2561.method_43470("Save"), (btn) -> saveMaxMembers())
            .method_46434(settingsX + 65, maxMembersY, 45, 20)
            .method_46431();
        this.method_37063(saveMaxMembersButton);

        // Disband Team (danger zone)
        y += 28 + lineHeight;
        // topPos + 122 + 28 + 12 = topPos + 162, below the "Danger Zone:" label at topPos + 150.
        int disbandButtonY = y;
        disbandTeamButton = class_4185.method_46430(class_2561.method_43470("Disband Team"), (btn) -> disbandTeam())
            .method_46434(settingsX, disbandButtonY, 150, 20)
            .method_46431();
        this.method_37063(disbandTeamButton);

        // Load team settings if available
        loadTeamSettings();

        // Initially hide settings widgets
        updateSettingsVisibility();
    }

    /**
     * Widgets show only on the settings tab for an owner; a non-owner there sees the text message
     * from renderSettingsTab instead. Only initSettingsWidgets and switchTab call this, so a
     * change in ownership while the tab is open leaves widget visibility unchanged until one of
     * them runs.
     */
    private void updateSettingsVisibility() {
        boolean showSettings = currentTab == TeamTab.SETTINGS && ClientTeamManager.getInstance().isTeamOwner();
        transferOwnershipButton.field_22764 = showSettings;
        maxMembersField.method_1862(showSettings);
        saveMaxMembersButton.field_22764 = showSettings;
        disbandTeamButton.field_22764 = showSettings;
    }

    /**
     * With no team or no settings, the field keeps the "10" set just before this call.
     */
    private void loadTeamSettings() {
        QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();
        if (team != null && team.getSettings() != null) {
            maxMembersField.method_1852(String.valueOf(team.getSettings().getMaxMembers()));
        }
    }

    /**
     * Strips every non-digit, so "1a2" becomes "12" and "abc" becomes empty. The value written
     * back is digits only, so it passes the check unchanged if it comes through here again. Empty
     * text is left alone; saveMaxMembers then reports it as an invalid number.
     */
    private void onMaxMembersChanged(String value) {
        // Validate numeric input
        if (!value.isEmpty() && !value.matches("\\d+")) {
            // Keep only numeric characters
            value = value.replaceAll("[^\\d]", "");
            maxMembersField.method_1852(value);
        }
    }

    /**
     * Reapplies both button states and settings visibility for the new tab. memberListScroll is
     * not reset, so returning to the members tab restores the earlier position.
     */
    private void switchTab(TeamTab tab) {
        currentTab = tab;
        updateButtonStates();
        updateSettingsVisibility();
    }

    private void updateButtonStates() {
        // The open tab's button gets false and the other three true, which sets the current tab
        // apart.
        infoTabButton.field_22763 = currentTab != TeamTab.INFO;
        membersTabButton.field_22763 = currentTab != TeamTab.MEMBERS;
        invitesTabButton.field_22763 = currentTab != TeamTab.INVITES;
        settingsTabButton.field_22763 = currentTab != TeamTab.SETTINGS;

        // Enable/disable buttons based on team membership and ownership
        boolean inTeam = ClientTeamManager.getInstance().isInTeam();
        boolean isOwner = ClientTeamManager.getInstance().isTeamOwner();

        // Both values are read fresh on every call, so they follow ClientTeamManager as of the
        // last tab switch or init.
        leaveButton.field_22763 = inTeam;
        inviteButton.field_22763 = inTeam && isOwner;

        // Settings tab: enable/disable based on ownership
        if (transferOwnershipButton != null) {
            // These fields are set in initSettingsWidgets; the checks only matter if this runs
            // before that.
            transferOwnershipButton.field_22763 = isOwner;
        }
        if (disbandTeamButton != null) {
            disbandTeamButton.field_22763 = isOwner;
        }
        if (maxMembersField != null) {
            maxMembersField.method_1888(isOwner);
        }
    }

    /**
     * Draws the background, window, title bar, team name and the active tab's text, then calls
     * super last so whatever it draws lands on top of these panels.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Render dark overlay
        this.method_25420(graphics);

        // Render main window background
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + WINDOW_HEIGHT, 0xCC000000);

        // Render title bar
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 28, 0xFF222222);

        // Render team name in title
        String teamName = ClientTeamManager.getInstance().getTeamName();
        // A null name means no team; the grey 0x888888 matches the other placeholder text.
        if (teamName != null) {
            graphics.method_25303(this.field_22793, "Team: " + teamName, leftPos + 5, topPos + 10, 0xFFFFFF);
        } else {
            graphics.method_25303(this.field_22793, "No Team", leftPos + 5, topPos + 10, 0x888888);
        }

        // Render content based on current tab
        renderTabContent(graphics, mouseX, mouseY);

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTabContent(class_332 graphics, int mouseX, int mouseY) {
        // Content box starts at topPos + 55, below the tabs ending at topPos + 50, and is 240 by
        // 130; initSettingsWidgets starts from the same topPos + 55.
        int contentX = leftPos + 10;
        int contentY = topPos + 55;
        int contentWidth = WINDOW_WIDTH - 20;
        int contentHeight = WINDOW_HEIGHT - 90;

        switch (currentTab) {
            case INFO:
                renderInfoTab(graphics, contentX, contentY, contentWidth, contentHeight);
                break;
            case MEMBERS:
                renderMembersTab(graphics, contentX, contentY, contentWidth, contentHeight);
                break;
            case INVITES:
                renderInvitesTab(graphics, contentX, contentY, contentWidth, contentHeight);
                break;
            case SETTINGS:
                renderSettingsTab(graphics, contentX, contentY, contentWidth, contentHeight);
                break;
        }
    }

    private void renderInfoTab(class_332 graphics, int x, int y, int width, int height) {
        QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();

        if (team == null) {
            graphics.method_25303(this.field_22793, "You are not in a team", x, y, 0x888888);
            graphics.method_25303(this.field_22793, "Create or join a team to", x, y + 15, 0x888888);
            graphics.method_25303(this.field_22793, "complete quests together!", x, y + 30, 0x888888);
            return;
        }

        int lineY = y;

        // Team name
        graphics.method_25303(this.field_22793, "§eTeam: §f" + team.getTeamName(), x, lineY, 0xFFFFFF);
        lineY += 15;

        // Owner
        String ownerName = getPlayerName(team.getOwner());
        graphics.method_25303(this.field_22793, "§eOwner: §f" + ownerName, x, lineY, 0xFFFFFF);
        lineY += 15;

        // Member count
        int maxMembers = team.getSettings() != null ? team.getSettings().getMaxMembers() : 10;
        // Shows the count against the cap, e.g. "3/10" when settings are absent.
        graphics.method_25303(this.field_22793, "§eMembers: §f" + team.getMemberCount() + "/" + maxMembers, x, lineY, 0xFFFFFF);
        lineY += 15;

        // Pending rewards
        int pendingRewards = ClientTeamManager.getInstance().getPendingRewardCount();
        // The rewards line is drawn only above zero, so with none the closing hint sits 15 pixels
        // higher.
        if (pendingRewards > 0) {
            graphics.method_25303(this.field_22793, "§6Pending Rewards: §f" + pendingRewards, x, lineY, 0xFFFFFF);
            lineY += 15;
        }

        lineY += 10;

        // Team info
        graphics.method_25303(this.field_22793, "§7Complete quests with your", x, lineY, 0x888888);
        lineY += 12;
        graphics.method_25303(this.field_22793, "§7team to share progress and", x, lineY, 0x888888);
        lineY += 12;
        graphics.method_25303(this.field_22793, "§7earn rewards together!", x, lineY, 0x888888);
    }

    private void renderMembersTab(class_332 graphics, int x, int y, int width, int height) {
        QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();

        if (team == null) {
            graphics.method_25303(this.field_22793, "Not in a team", x, y, 0x888888);
            return;
        }

        int lineY = y;
        // Scrolls no further than the last member in the last row that fits.
        memberListScroll = Math.min(memberListScroll, Math.max(0, team.getMemberCount() - (height - 20) / 18 - 1));
        int skip = memberListScroll;

        // Show team members
        for (UUID memberId : team.getMembers()) {
            // Rows before memberListScroll are skipped, so the mouse wheel scrolls the list.
            if (skip > 0) {
                skip--;
                continue;
            }
            // Stops drawing once the next row would start within 20 pixels of the content bottom.
            // With a content height of 130 and rows 18 pixels apart, about seven members are
            // shown at a time.
            if (lineY > y + height - 20) {
                break; // Don't overflow
            }

            String name = getPlayerName(memberId);
            // Owner status is decided per row by comparing with team.getOwner(), so the owner
            // appears in list order rather than first.
            boolean isOwner = memberId.equals(team.getOwner());
            // Online here means the world lookup in isPlayerOnline found the player.
            boolean isOnline = isPlayerOnline(memberId);

            // Status indicator
            String status = isOnline ? "§a●" : "§7●";

            // Role indicator
            String role = isOwner ? " §6[Owner]" : "";

            graphics.method_25303(this.field_22793, status + " §f" + name + role, x, lineY, 0xFFFFFF);
            // The 18-pixel row step must match the 18 in the scroll clamp above; change both
            // together.
            lineY += 18;
        }
    }

    private void renderInvitesTab(class_332 graphics, int x, int y, int width, int height) {
        int pendingInvites = ClientTeamManager.getInstance().getPendingInviteCount();

        // Only a count is shown; invites are accepted through the chat command, not from this tab.
        if (pendingInvites == 0) {
            graphics.method_25303(this.field_22793, "No pending invites", x, y + 35, 0x888888);
        } else {
            graphics.method_25303(this.field_22793, "§ePending Invites: §f" + pendingInvites, x, y + 35, 0xFFFFFF);
            graphics.method_25303(this.field_22793, "§7Use /questify team accept", x, y + 50, 0x888888);
            graphics.method_25303(this.field_22793, "§7to join a team", x, y + 62, 0x888888);
        }
    }

    private void renderSettingsTab(class_332 graphics, int x, int y, int width, int height) {
        QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();
        boolean isOwner = ClientTeamManager.getInstance().isTeamOwner();

        if (team == null) {
            graphics.method_25303(this.field_22793, "Not in a team", x, y, 0x888888);
            return;
        }

        int lineY = y;

        // A non-owner gets only this message; updateSettingsVisibility keeps the owner widgets
        // hidden for them.
        if (!isOwner) {
            // Non-owners see a message
            graphics.method_25303(this.field_22793, "§eTeam Settings", x, lineY, 0xFFFFFF);
            lineY += 20;
            graphics.method_25303(this.field_22793, "§7Only the team owner can", x, lineY, 0x888888);
            lineY += 12;
            graphics.method_25303(this.field_22793, "§7modify team settings.", x, lineY, 0x888888);
            return;
        }

        // Owner settings view
        graphics.method_25303(this.field_22793, "§eTeam Settings", x, lineY, 0xFFFFFF);
        lineY += 20;

        // Transfer Ownership - label aligned with button below
        graphics.method_25303(this.field_22793, "§6Team Owner:", x, lineY, 0xFFFFFF);
        // topPos + 75 + 32 = topPos + 107; the next label is drawn 3 pixels lower, at topPos +
        // 110.
        lineY += 12 + 20; // Label height + button height

        // Max Members - label positioned to the left of aligned input and button
        graphics.method_25303(this.field_22793, "§6Max Members:", x, lineY + 3, 0xFFFFFF);
        lineY += 12 + 20; // Label height + button height

        // Danger Zone
        lineY += 8;
        // After the 8-pixel gap the label lands at topPos + 139 + 8 + 3 = topPos + 150, 12 pixels
        // above the disband button.
        graphics.method_25303(this.field_22793, "§c§lDanger Zone:", x, lineY + 3, 0xFF5555);
        // lineY becomes topPos + 179, so the warning at + 5 sits at topPos + 184, just below the
        // disband button ending at topPos + 182.
        lineY += 12 + 20;

        // Warning text for disband
        graphics.method_25303(this.field_22793, "§7This cannot be undone!", x, lineY + 5, 0x888888);
    }

    /**
     * Parses the field and checks the range locally before sending a TeamSettingsPacket. No local
     * team data changes here, so the Info tab shows the new cap only once ClientTeamManager holds
     * it. Empty text lands in the catch branch.
     */
    private void saveMaxMembers() {
        try {
            int maxMembers = Integer.parseInt(maxMembersField.method_1882());
            // Both 0 and 150 are rejected with a chat message, and nothing is sent.
            if (maxMembers < 1 || maxMembers > 100) {
                // All three messages are skipped when field_1724 is null.
                if (this.field_22787.field_1724 != null) {
                    this.field_22787.field_1724.method_43496(
                        class_2561.method_43470("§c[Questory] Max members must be between 1 and 100"));
                }
                return;
            }

            // Send packet to server
            TeamSettingsPacket packet = TeamSettingsPacket.setMaxMembers(maxMembers);
            NetworkManager.sendToServer(packet);

            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_43496(
                    class_2561.method_43470("§a[Questory] Updating team settings..."));
            }
        } catch (NumberFormatException e) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_43496(
                    class_2561.method_43470("§c[Questory] Invalid number"));
            }
        }
    }

    /**
     * Sends the request and leaves the screen at once, with no confirmation and without waiting
     * for a reply; outside a team it does nothing.
     */
    private void leaveTeam() {
        if (ClientTeamManager.getInstance().isInTeam()) {
            TeamActionPacket packet = TeamActionPacket.leave();
            NetworkManager.sendToServer(packet);
            this.method_25419();
        }
    }

    /**
     * The dialog receives this screen so it can return here.
     */
    private void openInviteDialog() {
        this.field_22787.method_1507(new TeamInviteDialog(this));
    }

    private void transferOwnership() {
        this.field_22787.method_1507(new TransferOwnershipDialog(this));
    }

    /**
     * Nothing is sent here: the disband packet goes out only from sendDisbandPacket, which is
     * handed to ConfirmationDialog as its callback. With no team the method returns without
     * opening the dialog.
     */
    private void disbandTeam() {
        QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();
        if (team == null) {
            return;
        }

        // Open confirmation dialog
        String message = "Are you sure you want to disband team '" + team.getTeamName() +
                         "'? All members will be removed and all team progress will be lost. This cannot be undone!";
        this.field_22787.method_1507(new ConfirmationDialog(
            this,
            "Disband Team",
            message,
            "Disband",
            "Cancel",
            this::sendDisbandPacket,
            true // Dangerous action
        ));
    }

    /**
     * Sends the disband team packet to the server.
     * Called after user confirms in the dialog.
     */
    private void sendDisbandPacket() {
        TeamSettingsPacket packet = TeamSettingsPacket.disbandTeam();
        NetworkManager.sendToServer(packet);
    }

    /**
     * The close button, leaveTeam and any other caller of method_25419 pass parent to method_1507,
     * the same call used to open the dialogs.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    /**
     * When field_1687.method_18470 returns null, the name is the UUID's first eight characters,
     * e.g. "123e4567-e89b-..." gives "123e4567".
     */
    private String getPlayerName(UUID playerId) {
        // Try to get player name from the loaded world
        class_1657 player = class_310.method_1551().field_1687.method_18470(playerId);
        if (player != null) {
            return player.method_5477().getString();
        }
        // Fallback to UUID if player not loaded
        return playerId.toString().substring(0, 8);
    }

    /**
     * Uses the same lookup as getPlayerName, so a member shows a green dot exactly when a real
     * name is shown, and a grey dot with the short UUID otherwise.
     */
    private boolean isPlayerOnline(UUID playerId) {
        class_1657 player = class_310.method_1551().field_1687.method_18470(playerId);
        return player != null;
    }

    /**
     * Key events go to maxMembersField first, but only on the settings tab while its method_25370
     * is true; if the field returns false, the event goes on to super.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handle text input for max members field when in settings tab
        if (currentTab == TeamTab.SETTINGS && maxMembersField != null && maxMembersField.method_25370()) {
            if (maxMembersField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters follow the same route as keys, and onMaxMembersChanged then filters
     * whatever the field accepted.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Handle text input for max members field when in settings tab
        if (currentTab == TeamTab.SETTINGS && maxMembersField != null && maxMembersField.method_25370()) {
            if (maxMembersField.method_25400(codePoint, modifiers)) {
                return true;
            }
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Each wheel event moves one row regardless of its size: amount 3.0 gives signum 1, so the
     * scroll goes from 5 to 4, and -0.5 gives -1, so from 5 to 6. The event is consumed only on
     * the members tab while a team exists.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (currentTab == TeamTab.MEMBERS) {
            QuestTeam team = ClientTeamManager.getInstance().getCurrentTeam();
            if (team != null) {
                // The members list clamps the far end when it is drawn.
                memberListScroll = Math.max(0, memberListScroll - (int) Math.signum(amount));
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    @Override
    public boolean method_25421() {
        return false; // Don't pause the game
    }
}
