/*
 * Provides a client screen for editing the quest HUD layout: corner, scale, opacity, compact mode,
 * icon and progress-bar visibility, and pixel offsets. The constructor copies the current
 * ClientConfig values into fields. The buttons built in method_25426 and the mouse handlers change
 * only those fields, and ClientConfig keeps them only when Save calls saveConfig. Each frame,
 * method_25394 draws labels and widgets, then renderLivePreview puts the edited values into
 * ClientConfig just long enough for QuestHudOverlay.render to draw them, and then restores the
 * previous ones. Save, Cancel and closing all go back to the parent screen.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.client.ClientConfig;

public class QuestHudConfigScreen extends class_437 {
    /**
     * Screen shown again after Save, Cancel or closing.
     */
    private final class_437 parent;
    
    // Configuration values
    private String position;
    /**
     * The buttons step this by 0.1 and clamp it to 0.5 to 2.0; it is shown with one decimal, so
     * 1.0 reads "Scale: 1.0x".
     */
    private float scale;
    /**
     * Percentage stepped by 10 and clamped to 0 to 100 by the buttons.
     */
    private int opacity;
    private boolean compactMode;
    private boolean showIcons;
    private boolean showProgressBars;
    /**
     * Pixel distance from the screen edge named by position: the right edge for a RIGHT corner,
     * otherwise the left edge. offsetY works the same way for BOTTOM and TOP.
     */
    private int offsetX;
    private int offsetY;
    
    // UI Widgets
    private class_4185 positionButton;
    private class_4185 scaleDownButton;
    private class_4185 scaleUpButton;
    private class_4185 opacityDownButton;
    private class_4185 opacityUpButton;
    private class_4185 compactToggleButton;
    private class_4185 iconsToggleButton;
    private class_4185 progressBarsToggleButton;
    private class_4185 resetButton;
    private class_4185 saveButton;
    private class_4185 cancelButton;
    
    // Drag-to-position state
    private boolean draggingHud = false;
    /**
     * Mouse position and offsets captured at the press. Each drag event measures from these values
     * rather than from the previous event.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    private int originalOffsetX = 0;
    private int originalOffsetY = 0;

    /**
     * Works on a copy of the config. Nothing is written back until saveConfig runs.
     */
    public QuestHudConfigScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Configuration"));
        this.parent = parent;
        
        // Load current values
        this.position = ClientConfig.getHudPosition();
        this.scale = ClientConfig.getHudScale();
        this.opacity = ClientConfig.getHudOpacity();
        this.compactMode = ClientConfig.isHudCompactMode();
        this.showIcons = ClientConfig.isHudShowIcons();
        this.showProgressBars = ClientConfig.isHudShowProgressBars();
        this.offsetX = ClientConfig.getHudOffsetX();
        this.offsetY = ClientConfig.getHudOffsetY();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Rows form a centred column: row n sits at y = 50 + 25n, so Position is at 50, Scale at
        // 75 and Progress Bars at 175.
        int centerX = this.field_22789 / 2;
        int startY = 50;
        int buttonWidth = 120;
        int buttonHeight = 20;
        int spacing = 25;
        
        // Position button
        this.positionButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Position: " + position),
                button -> {
                    // Cycle through positions
                    position = switch (position) {
                        case "TOP_LEFT" -> "TOP_RIGHT";
                        case "TOP_RIGHT" -> "BOTTOM_RIGHT";
                        case "BOTTOM_RIGHT" -> "BOTTOM_LEFT";
                        // Covers BOTTOM_LEFT and also any unrecognised stored string, which the
                        // next click turns into TOP_LEFT.
                        default -> "TOP_LEFT";
                    };
                    button.method_25355(class_2561.method_43470("Position: " + position));
                }
        ).method_46434(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight).method_46431());
        
        // Scale controls
        int scaleY = startY + spacing;
        // The minus button sits at centerX-60 and the plus button at centerX+40. The 80-pixel gap
        // between them holds the scale label that method_25394 draws each frame.
        this.scaleDownButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("-"),
                button -> {
                    // From 1.0, five presses reach the 0.5 floor; further presses keep it there.
                    scale = Math.max(0.5f, scale - 0.1f);
                    updateScaleLabel();
                }
        ).method_46434(centerX - 60, scaleY, 20, buttonHeight).method_46431());
        
        this.scaleUpButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("+"),
                button -> {
                    scale = Math.min(2.0f, scale + 0.1f);
                    updateScaleLabel();
                }
        ).method_46434(centerX + 40, scaleY, 20, buttonHeight).method_46431());
        
        // Opacity controls
        int opacityY = startY + spacing * 2;
        this.opacityDownButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("-"),
                button -> {
                    // From 80, eight presses reach 0; the Math.max stops it going negative.
                    opacity = Math.max(0, opacity - 10);
                    updateOpacityLabel();
                }
        ).method_46434(centerX - 60, opacityY, 20, buttonHeight).method_46431());
        
        this.opacityUpButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("+"),
                button -> {
                    opacity = Math.min(100, opacity + 10);
                    updateOpacityLabel();
                }
        ).method_46434(centerX + 40, opacityY, 20, buttonHeight).method_46431());
        
        // Compact mode toggle
        int compactY = startY + spacing * 3;
        this.compactToggleButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Compact: " + (compactMode ? "ON" : "OFF")),
                button -> {
                    compactMode = !compactMode;
                    button.method_25355(class_2561.method_43470("Compact: " + (compactMode ? "ON" : "OFF")));
                }
        ).method_46434(centerX - buttonWidth / 2, compactY, buttonWidth, buttonHeight).method_46431());
        
        // Show icons toggle
        int iconsY = startY + spacing * 4;
        this.iconsToggleButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Icons: " + (showIcons ? "ON" : "OFF")),
                button -> {
                    showIcons = !showIcons;
                    button.method_25355(class_2561.method_43470("Icons: " + (showIcons ? "ON" : "OFF")));
                }
        ).method_46434(centerX - buttonWidth / 2, iconsY, buttonWidth, buttonHeight).method_46431());
        
        // Show progress bars toggle
        int barsY = startY + spacing * 5;
        this.progressBarsToggleButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Progress Bars: " + (showProgressBars ? "ON" : "OFF")),
                button -> {
                    showProgressBars = !showProgressBars;
                    button.method_25355(class_2561.method_43470("Progress Bars: " + (showProgressBars ? "ON" : "OFF")));
                }
        ).method_46434(centerX - buttonWidth / 2, barsY, buttonWidth, buttonHeight).method_46431());
        
        // Bottom buttons
        int bottomY = this.field_22790 - 30;
        int bottomButtonWidth = 70;
        this.resetButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Reset"),
                button -> resetToDefaults()
        ).method_46434(centerX - bottomButtonWidth * 2 - 10, bottomY, bottomButtonWidth, buttonHeight).method_46431());
        
        this.saveButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Save"),
                button -> {
                    // Writes the config before switching screens, so the parent already sees the
                    // new values.
                    saveConfig();
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(parent);
                    }
                }
        ).method_46434(centerX - bottomButtonWidth / 2, bottomY, bottomButtonWidth, buttonHeight).method_46431());
        
        this.cancelButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Cancel"),
                button -> {
                    // Leaves ClientConfig untouched, so every edit made on this screen is dropped.
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(parent);
                    }
                }
        ).method_46434(centerX + bottomButtonWidth + 10, bottomY, bottomButtonWidth, buttonHeight).method_46431());
    }

    /**
     * Left empty because method_25394 formats the scale text from the field on every frame.
     */
    private void updateScaleLabel() {
        // The scale label is redrawn every frame in method_25394
    }

    private void updateOpacityLabel() {
        // The opacity label is redrawn every frame in method_25394
    }

    /**
     * Changes only the working fields. The defaults reach ClientConfig only if Save is pressed
     * afterwards, and Cancel still keeps the old config.
     */
    private void resetToDefaults() {
        position = "TOP_LEFT";
        scale = 1.0f;
        opacity = 80;
        compactMode = false;
        showIcons = true;
        showProgressBars = true;
        offsetX = 10;
        offsetY = 10;
        
        // Update button labels
        positionButton.method_25355(class_2561.method_43470("Position: " + position));
        compactToggleButton.method_25355(class_2561.method_43470("Compact: OFF"));
        iconsToggleButton.method_25355(class_2561.method_43470("Icons: ON"));
        progressBarsToggleButton.method_25355(class_2561.method_43470("Progress Bars: ON"));
    }

    /**
     * Writes all eight edited values, including offsets changed by dragging.
     */
    private void saveConfig() {
        ClientConfig.setHudPosition(position);
        ClientConfig.setHudScale(scale);
        ClientConfig.setHudOpacity(opacity);
        ClientConfig.setHudCompactMode(compactMode);
        ClientConfig.setHudShowIcons(showIcons);
        ClientConfig.setHudShowProgressBars(showProgressBars);
        ClientConfig.setHudOffsetX(offsetX);
        ClientConfig.setHudOffsetY(offsetY);
    }

    /**
     * Draws in layers: backdrop, title, instruction and the scale and opacity labels first, then
     * widgets through super, then the HUD preview on top of everything.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Render dark background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
        
        // Render title
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        
        // Instructions
        String instruction = "Click and drag the HUD preview to reposition it";
        graphics.method_25300(this.field_22793, instruction, this.field_22789 / 2, this.field_22790 - 50, 0xAAAAFF);
        
        // Render labels for scale and opacity
        int centerX = this.field_22789 / 2;
        // The y values 78 and 103 are three pixels below the tops of the Scale and Opacity rows,
        // centred between each row's minus and plus buttons.
        String scaleText = String.format("Scale: %.1fx", scale);
        graphics.method_25300(this.field_22793, scaleText, centerX, 50 + 28, 0xFFFFFF);
        
        String opacityText = String.format("Opacity: %d%%", opacity);
        graphics.method_25300(this.field_22793, opacityText, centerX, 50 + 25 + 28, 0xFFFFFF);
        
        // Super call to render buttons
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        
        // Render live preview
        renderLivePreview(graphics, partialTick);
    }
    
    /**
     * QuestHudOverlay.render takes no settings argument, so the edited values are placed in
     * ClientConfig only around that call. After the restore, ClientConfig again holds what it held
     * before the frame.
     */
    private void renderLivePreview(class_332 graphics, float partialTick) {
        // Temporarily apply the current settings for preview
        String oldPos = ClientConfig.getHudPosition();
        float oldScale = ClientConfig.getHudScale();
        int oldOpacity = ClientConfig.getHudOpacity();
        boolean oldCompact = ClientConfig.isHudCompactMode();
        boolean oldIcons = ClientConfig.isHudShowIcons();
        boolean oldBars = ClientConfig.isHudShowProgressBars();
        int oldOffsetX = ClientConfig.getHudOffsetX();
        int oldOffsetY = ClientConfig.getHudOffsetY();
        
        // Apply current UI settings temporarily
        ClientConfig.setHudPosition(position);
        ClientConfig.setHudScale(scale);
        ClientConfig.setHudOpacity(opacity);
        ClientConfig.setHudCompactMode(compactMode);
        ClientConfig.setHudShowIcons(showIcons);
        ClientConfig.setHudShowProgressBars(showProgressBars);
        ClientConfig.setHudOffsetX(offsetX);
        ClientConfig.setHudOffsetY(offsetY);
        
        // Render the actual HUD overlay
        QuestHudOverlay.render(graphics, partialTick);
        
        // Restore old settings
        ClientConfig.setHudPosition(oldPos);
        ClientConfig.setHudScale(oldScale);
        ClientConfig.setHudOpacity(oldOpacity);
        ClientConfig.setHudCompactMode(oldCompact);
        ClientConfig.setHudShowIcons(oldIcons);
        ClientConfig.setHudShowProgressBars(oldBars);
        ClientConfig.setHudOffsetX(oldOffsetX);
        ClientConfig.setHudOffsetY(oldOffsetY);
        
        // Draw a visual indicator for where you can drag
        drawDragIndicator(graphics);
    }
    
    /**
     * The rectangle is an estimate, not a size measured from the overlay: width 200 in compact
     * mode or 240 otherwise, and a fixed height of 100.
     */
    private void drawDragIndicator(class_332 graphics) {
        // Calculate where the HUD would be positioned
        int panelWidth = compactMode ? 200 : 240;
        int panelHeight = 100; // Assumed height
        
        int hudX;
        int hudY;
        
        // Example: on an 854-wide screen with TOP_RIGHT, non-compact mode and offsetX 10, hudX =
        // 854 - 240 - 10 = 604.
        switch (position) {
            case "TOP_RIGHT" -> {
                hudX = this.field_22789 - panelWidth - offsetX;
                hudY = offsetY;
            }
            case "BOTTOM_LEFT" -> {
                hudX = offsetX;
                hudY = this.field_22790 - panelHeight - offsetY;
            }
            case "BOTTOM_RIGHT" -> {
                hudX = this.field_22789 - panelWidth - offsetX;
                hudY = this.field_22790 - panelHeight - offsetY;
            }
            default -> { // TOP_LEFT
                hudX = offsetX;
                hudY = offsetY;
            }
        }
        
        // Draw a border around the draggable area while dragging
        if (draggingHud) {
            graphics.method_25294(hudX - 2, hudY - 2, hudX + panelWidth + 2, hudY, 0x8800FF00);
            graphics.method_25294(hudX - 2, hudY + panelHeight, hudX + panelWidth + 2, hudY + panelHeight + 2, 0x8800FF00);
            graphics.method_25294(hudX - 2, hudY, hudX, hudY + panelHeight, 0x8800FF00);
            graphics.method_25294(hudX + panelWidth, hudY, hudX + panelWidth + 2, hudY + panelHeight, 0x8800FF00);
        }
    }

    /**
     * Widgets get a left click first. Only a left click that no widget takes and that lands inside
     * the estimated panel rectangle starts a drag, and that click is consumed. Any other click
     * falls through to the normal widget handling.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Check if clicking on the HUD preview area to start dragging
        if (button == 0) { // Left click
            if (super.method_25402(mouseX, mouseY, button)) {
                return true;
            }
            // Repeats the rectangle math from drawDragIndicator. Both copies must stay identical,
            // or the border will not match the clickable area.
            int panelWidth = compactMode ? 200 : 240;
            int panelHeight = 100;
            
            int hudX;
            int hudY;
            
            switch (position) {
                case "TOP_RIGHT" -> {
                    hudX = this.field_22789 - panelWidth - offsetX;
                    hudY = offsetY;
                }
                case "BOTTOM_LEFT" -> {
                    hudX = offsetX;
                    hudY = this.field_22790 - panelHeight - offsetY;
                }
                case "BOTTOM_RIGHT" -> {
                    hudX = this.field_22789 - panelWidth - offsetX;
                    hudY = this.field_22790 - panelHeight - offsetY;
                }
                default -> { // TOP_LEFT
                    hudX = offsetX;
                    hudY = offsetY;
                }
            }
            
            // Check if click is within HUD bounds
            if (mouseX >= hudX && mouseX <= hudX + panelWidth &&
                mouseY >= hudY && mouseY <= hudY + panelHeight) {
                draggingHud = true;
                // Stored as int; fractional mouse coordinates are truncated.
                dragStartX = (int) mouseX;
                dragStartY = (int) mouseY;
                originalOffsetX = offsetX;
                originalOffsetY = offsetY;
                return true;
            }
        }
        // A left click has already been offered to super above, so this returns false without
        // asking again. Other buttons go straight to super.
        return button != 0 && super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releases with no drag in progress still reach the widgets through super.
        if (button == 0 && draggingHud) {
            draggingHud = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingHud) {
            // Calculate new offset based on drag
            int deltaX = (int) (mouseX - dragStartX);
            int deltaY = (int) (mouseY - dragStartY);
            
            // Update offset based on position mode
            if (position.contains("RIGHT")) {
                // For a RIGHT corner the offset counts from the right edge, so the delta is
                // subtracted. With originalOffsetX 10 and deltaX -30 this gives 40, and the panel
                // follows the mouse 30 pixels left. The result is clamped to 0 through half the
                // screen width.
                offsetX = Math.max(0, Math.min(this.field_22789 / 2, originalOffsetX - deltaX));
            } else {
                offsetX = Math.max(0, Math.min(this.field_22789 / 2, originalOffsetX + deltaX));
            }
            
            // Same inversion for BOTTOM corners, with the offset clamped to 0 through half the
            // screen height.
            if (position.contains("BOTTOM")) {
                offsetY = Math.max(0, Math.min(this.field_22790 / 2, originalOffsetY - deltaY));
            } else {
                offsetY = Math.max(0, Math.min(this.field_22790 / 2, originalOffsetY + deltaY));
            }
            
            // Consumes the event, so widgets see no drag while the panel moves.
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    
    @Override
    public void method_25419() {
        // Behaves like Cancel: it returns to the parent without calling saveConfig.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
