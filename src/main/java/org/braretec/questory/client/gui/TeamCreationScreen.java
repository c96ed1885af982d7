package org.braretec.questory.client.gui;

import dev.architectury.platform.Platform;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientTeamManager;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.TeamCreatePacket;
import org.braretec.questory.team.QuestTeam;
import org.lwjgl.glfw.GLFW;

/**
 * Team creation screen.
 * 
 * Features:
 * - Team name validation
 * - Optional FTB Teams fields (description, color)
 * - Access to pending team invites
 */
public class TeamCreationScreen extends class_437 {
    
    private static final int WINDOW_WIDTH = 320;
    private int windowHeight; // Dynamic based on FTB features
    private static final int UI_MARGIN = 16;
    private static final int UI_FIELD_HEIGHT = 20;
    
    private final class_437 parent;
    private int leftPos;
    private int topPos;
    
    private class_342 teamNameBox;
    private class_342 descriptionBox;
    private class_342 colorHexBox;
    private class_4185 createButton;
    private class_4185 cancelButton;
    private class_4185 joinTeamButton;
    
    private String errorMessage = null;
    
    private boolean showFtbExtras = false; // enabled in init when FTB Teams is loaded
    private int nameY, descY, colorY; // dynamic vertical positions
    
    /**
     * Create a new team creation screen.
     */
    public TeamCreationScreen(class_437 parent) {
        super(class_2561.method_43470("Create Team"));
        this.parent = parent;
    }

    /**
     * Check if FTB Teams integration is available by checking if the mod is loaded.
     * This allows the screen to conditionally show extra fields.
     */
    private boolean isExtrasEnabled() {
        return Platform.isModLoaded("ftbteams");
    }
    
    @Override
    protected void method_25426() {
        // Determine whether to show extra FTB fields and compute window height
        this.showFtbExtras = isExtrasEnabled();
        // The extra description and colour rows need more height; 300 versus 200 keeps the buttons
        // below the last field.
        this.windowHeight = showFtbExtras ? 300 : 200;

        // Center the editor window
        leftPos = (this.field_22789 - WINDOW_WIDTH) / 2;
        topPos = (this.field_22790 - windowHeight) / 2;
        
        // Calculate field layout
        int padding = UI_MARGIN;
        int fieldX = leftPos + padding;
        int fieldWidth = WINDOW_WIDTH - (padding * 2);
        int fieldHeight = UI_FIELD_HEIGHT;
        int spacing = 32;

        // 30 clears the 25-pixel title bar, and 32 leaves room for the "Team Name:" label drawn 16
        // above the field.
        int startY = topPos + 30 + 32;
        int nameLabelSpacing = 20;

        // Team Name field (top)
        nameY = startY;
        teamNameBox = new class_342(
            this.field_22793,
            fieldX,
            nameY,
            fieldWidth,
            fieldHeight,
            class_2561.method_43470("Team Name")
        );
        // Matches the 32-character limit in onNameChanged and createTeam, so the "too long" branch
        // cannot trigger from typing.
        teamNameBox.method_1880(32);
        teamNameBox.method_47404(class_2561.method_43470("Enter team name..."));
        // Registered before createButton exists; the responder touches createButton, so it must
        // not fire before the button is built below.
        teamNameBox.method_1863(this::onNameChanged);
        this.method_25429(teamNameBox);
        // Gives the name box initial focus so typing starts there.
        this.method_48265(teamNameBox);

        // Extra FTB fields (description + color). If absent, these widgets will be null.
        if (this.showFtbExtras) {
            // Description below name
            descY = nameY + fieldHeight + spacing;
            descriptionBox = new class_342(
                this.field_22793,
                fieldX,
                descY,
                fieldWidth,
                fieldHeight,
                class_2561.method_43470("Description")
            );
            descriptionBox.method_1880(120);
            descriptionBox.method_47404(class_2561.method_43470("Optional description..."));
            this.method_25429(descriptionBox);

            // Color below description
            colorY = descY + fieldHeight + spacing;
            colorHexBox = new class_342(
                this.field_22793,
                fieldX,
                colorY,
                fieldWidth,
                fieldHeight,
                class_2561.method_43470("Color Hex")
            );
            // Seven characters fit "#" plus six hex digits; without the "#" only six are used.
            colorHexBox.method_1880(7); // #RRGGBB
            colorHexBox.method_47404(class_2561.method_43470("Optional color, e.g. #FF8800"));
            this.method_25429(colorHexBox);
        } else {
            // Null placeholders so other code won't crash
            descriptionBox = null;
            colorHexBox = null;
            // -1 marks the rows as absent; render only reads descY and colorY when showFtbExtras
            // is true.
            colorY = -1;
            descY = -1;
        }

        // Buttons
        int buttonY = topPos + windowHeight - 48;
        int buttonWidth = 150;
        
        createButton = class_4185.method_46430(class_2561.method_43470("Create"), b -> createTeam())
            .method_46434(leftPos + padding, buttonY, buttonWidth, 22)
            .method_46431();
        this.method_37063(createButton);
        // Stays disabled until onNameChanged accepts a name; Enter checks the same flag.
        createButton.field_22763 = false; // Start disabled
        
        cancelButton = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
            .method_46434(leftPos + WINDOW_WIDTH - buttonWidth - padding, buttonY, buttonWidth, 22)
            .method_46431();
        this.method_37063(cancelButton);
        
        joinTeamButton = class_4185.method_46430(
            class_2561.method_43470("Join Team"),
            b -> openJoinTeamScreen()
        )
            .method_46434(leftPos + padding, buttonY - 32, fieldWidth, 22)
            .method_46431();
        this.method_37063(joinTeamButton);
        // Only the label changes; the button stays usable with no invites so the join screen can
        // show its empty state.
        updateJoinButtonState();
    }
    
    /**
     * Update the label of the Join Team button based on pending invites.
     */
    private void updateJoinButtonState() {
        var clientMgr = ClientTeamManager.getInstance();
        boolean hasPendingInvites = clientMgr.hasPendingInvites();
        
        joinTeamButton.field_22763 = true; // Always active
        
        if (hasPendingInvites) {
            int count = clientMgr.getPendingInviteCount();
            // Singular for one invite, plural otherwise, e.g. "Join Team (2 invites)".
            joinTeamButton.method_25355(class_2561.method_43470("Join Team (" + count + " invite" + (count > 1 ? "s" : "") + ")"));
        }
    }
    
    /**
     * Open the team join screen to manage team invitations.
     */
    private void openJoinTeamScreen() {
        // Passes this screen's parent, so closing the join screen returns past team creation.
        this.field_22787.method_1507(new TeamJoinScreen(this.parent));
    }
    
    /**
     * Validate team name as user types.
     */
    private void onNameChanged(String name) {
        // Clears the error first so an empty box shows the help text rather than a stale error.
        errorMessage = null;
        
        if (name.length() < 3) {
            createButton.field_22763 = false;
            if (name.length() > 0) {
                errorMessage = "Name too short (min 3)";
            }
            return;
        }
        
        if (name.length() > 32) {
            createButton.field_22763 = false;
            errorMessage = "Name too long (max 32)";
            return;
        }
        
        // Check for valid characters (alphanumeric, spaces, dashes, underscores)
        if (!name.matches("[a-zA-Z0-9 _-]+")) {
            createButton.field_22763 = false;
            errorMessage = "Invalid characters";
            return;
        }
        
        createButton.field_22763 = true;
    }
    
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        
        // Draw window background
        graphics.method_25294(
            leftPos,
            topPos,
            leftPos + WINDOW_WIDTH,
            topPos + windowHeight,
            0xCC000000
        );
        
        // Draw title bar
        graphics.method_25294(leftPos, topPos, leftPos + WINDOW_WIDTH, topPos + 25, 0xFF222222);
        
        // Title
        String title = "Create New Team";
        int titleWidth = this.field_22793.method_1727(title);
        graphics.method_25303(
            this.field_22793,
            title,
            leftPos + (WINDOW_WIDTH - titleWidth) / 2,
            topPos + 8,
            0xFFFFFF
        );
        
        // Draw field labels and sections
        int labelX = leftPos + UI_MARGIN;
        
        // Label above the name field
        graphics.method_25303(this.field_22793, "Team Name:", labelX, nameY - 16, 0xFFFFFF);

        // Render extra FTB sections header only when available
        if (this.showFtbExtras) {
            graphics.method_25303(this.field_22793, "§7Optional settings", labelX, descY - 22, 0xAAAAAA);
        }

        // Error message area below last rendered field
        int lastFieldBottom = this.showFtbExtras ? (colorY + UI_FIELD_HEIGHT) : (nameY + UI_FIELD_HEIGHT);
        int errorYPos = lastFieldBottom + 22;
        if (errorMessage == null) {
            graphics.method_25303(this.field_22793, "§7(3-32 characters)", labelX, errorYPos, 0x888888);
        } else {
            graphics.method_25303(this.field_22793, "§c" + errorMessage, labelX, errorYPos, 0xFF5555);
        }
        
        // Render widgets
        teamNameBox.method_25394(graphics, mouseX, mouseY, partialTick);
        if (this.showFtbExtras && descriptionBox != null) {
            descriptionBox.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        if (this.showFtbExtras && colorHexBox != null) {
            colorHexBox.method_25394(graphics, mouseX, mouseY, partialTick);
        }
        
        // Draws the buttons last so they appear over the window background.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
    
    private void createTeam() {
        // Trimmed here but not in onNameChanged, so a name padded with spaces can pass the button
        // check and still be rejected by the length check below.
        String teamName = teamNameBox.method_1882().trim();
        String description = (this.showFtbExtras && descriptionBox != null) ? descriptionBox.method_1882().trim() : "";
        String colorStr = (this.showFtbExtras && colorHexBox != null) ? colorHexBox.method_1882().trim() : "";
        
        // Validate before sending
        if (teamName.length() < 3 || teamName.length() > 32) {
            return;
        }
        
        // Parse optional FTB fields (color only)
        Integer colorRGB = null;
        
        if (this.showFtbExtras) {
            // Color parsing
            if (!colorStr.isEmpty()) {
                try {
                    String hex = colorStr.startsWith("#") ? colorStr.substring(1) : colorStr;
                    // Rejects lengths other than six before parsing; parseInt would otherwise
                    // accept shorter strings such as "FFF".
                    if (hex.length() != 6) {
                        errorMessage = "Invalid color (use #RRGGBB)";
                        return;
                    }
                    int rgb = Integer.parseInt(hex, 16);
                    // Masks to 24 bits; e.g. "#FF8800" gives 0xFF8800.
                    colorRGB = rgb & 0xFFFFFF;
                } catch (Exception e) {
                    errorMessage = "Invalid color (use #RRGGBB)";
                    return;
                }
            }
        }

        // Send team creation packet to server (null description/colour when not given)
        TeamCreatePacket packet = new TeamCreatePacket(teamName, description.isEmpty() ? null : description, colorRGB);
        NetworkManager.sendToServer(packet);
        
        // Update client state immediately
        var clientTeamMgr = ClientTeamManager.getInstance();
        QuestTeam tempTeam = new QuestTeam(
            UUID.randomUUID(),
            teamName,
            class_310.method_1551().field_1724.method_5667()
        );
        clientTeamMgr.setCurrentTeam(tempTeam);
        clientTeamMgr.setCurrentPlayerId(class_310.method_1551().field_1724.method_5667());
        
        method_25419();
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter only submits when Create is enabled.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (createButton.field_22763) {
                createTeam();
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
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
