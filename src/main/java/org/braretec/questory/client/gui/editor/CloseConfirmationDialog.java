/*
 * Shows a modal screen listing entities with unsaved changes and three choices: Save All runs
 * onSaveAll and then switches to returnScreen; Discard needs two clicks, the first setting
 * discardConfirmPending and relabelling the button, the second running onDiscard and switching to
 * returnScreen; Cancel or Escape runs onCancel and goes back to parent. Each callback may be null
 * and is then skipped. Layout is recomputed from the screen size during setup. Rendering draws a
 * clipped, scrollable window of the list whose first row is listScroll, which only the mouse-wheel
 * handler changes.
 */
package org.braretec.questory.client.gui.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Confirmation dialog shown when closing an editor with unsaved changes.
 * 
 * Displays a modal dialog with:
 * - List of entities with unsaved changes
 * - Buttons: [Save All], [Discard], [Cancel]
 * - Requires double-confirmation for discard action
 */
public class CloseConfirmationDialog extends class_437 {
    
    /**
     * Entity metadata for display in dialog.
     */
    public static class UnsavedEntity {
        private final String displayName;
        private final String type;
        private final long lastModified;
        
        public UnsavedEntity(String displayName, String type, long lastModified) {
            this.displayName = displayName;
            this.type = type;
            this.lastModified = lastModified;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getType() {
            return type;
        }
        
        public long getLastModified() {
            return lastModified;
        }
        
        /**
         * Whole units come from truncating division, and the largest non-zero unit wins: 125
         * seconds ago gives seconds 125, minutes 2, hours 0, so "2m ago".
         */
        public String getAgeString() {
            long ageMs = System.currentTimeMillis() - lastModified;
            long seconds = ageMs / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            
            if (hours > 0) return hours + "h ago";
            if (minutes > 0) return minutes + "m ago";
            return seconds + "s ago";
        }
    }
    
    private static final int DIALOG_WIDTH = 400;
    private static final int DIALOG_HEIGHT = 300;
    private static final int PADDING = 12;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_WIDTH = 90;
    
    
    private final class_437 parent;
    private final class_437 returnScreen;
    private final List<UnsavedEntity> unsavedEntities;
    private final Runnable onSaveAll;
    private final Runnable onDiscard;
    private final Runnable onCancel;
    
    // Layout
    private int dialogX, dialogY;
    /**
     * Index of the first visible entity row, kept between 0 and the entity count minus the visible
     * row count.
     */
    private int listScroll = 0;
    /**
     * Set by the first Discard click and never cleared here, so if setup runs again (for example
     * on resize) the rebuilt button keeps the "Confirm?" label and the next click discards.
     */
    private boolean discardConfirmPending = false;
    
    
    public CloseConfirmationDialog(class_437 parent, class_437 returnScreen,
                                  List<UnsavedEntity> unsavedEntities,
                                  Runnable onSaveAll, Runnable onDiscard, Runnable onCancel) {
        super(class_2561.method_43470("Unsaved Changes"));
        this.parent = parent;
        this.returnScreen = returnScreen;
        // The caller's list is copied, so later changes to it do not alter what the dialog shows.
        this.unsavedEntities = new ArrayList<>(unsavedEntities);
        this.onSaveAll = onSaveAll;
        this.onDiscard = onDiscard;
        this.onCancel = onCancel;
    }
    
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Calculate dialog position (centered)
        this.dialogX = (this.field_22789 - DIALOG_WIDTH) / 2;
        this.dialogY = (this.field_22790 - DIALOG_HEIGHT) / 2;
        
        // Buttons
        int buttonY = dialogY + DIALOG_HEIGHT - PADDING - BUTTON_HEIGHT;
        int centerX = dialogX + (DIALOG_WIDTH / 2);
        
        // With 90-pixel buttons, Save All spans centerX - 188 to centerX - 98, Discard spans
        // centerX - 45 to centerX + 45, and Cancel spans centerX + 49 to centerX + 139.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Save All"),
            button -> {
                if (onSaveAll != null) {
                    onSaveAll.run();
                }
                // After save all, return to caller
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(returnScreen);
                }
            }
        ).method_46434(centerX - BUTTON_WIDTH - 4 - BUTTON_WIDTH - 4, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
         .method_46431());
        
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470(discardConfirmPending ? "§cConfirm?" : "Discard"),
            button -> {
                // The first click only arms the discard; onDiscard runs on a second click of the
                // same button.
                if (!discardConfirmPending) {
                    discardConfirmPending = true;
                    button.method_25355(class_2561.method_43470("§cConfirm?"));
                } else {
                    if (onDiscard != null) {
                        onDiscard.run();
                    }
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(returnScreen);
                    }
                }
            }
        ).method_46434(centerX - (BUTTON_WIDTH / 2), buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
         .method_46431());
        
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Cancel"),
            button -> {
                if (onCancel != null) {
                    onCancel.run();
                }
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(parent);
                }
            }
        ).method_46434(centerX + (BUTTON_WIDTH / 2) + 4, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
         .method_46431());
    }
    
    
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first, then a half-transparent full-screen overlay, so everything
        // beneath is dimmed before the opaque dialog box is drawn.
        this.method_25420(guiGraphics);
        
        // Dark overlay
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x80000000);
        
        // Dialog background
        guiGraphics.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + DIALOG_HEIGHT, 0xF0101010);
        
        // Border
        guiGraphics.method_25294(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + 2, 0xFFFFAA00);
        guiGraphics.method_25294(dialogX, dialogY, dialogX + 2, dialogY + DIALOG_HEIGHT, 0xFF888888);
        guiGraphics.method_25294(dialogX + DIALOG_WIDTH - 2, dialogY, dialogX + DIALOG_WIDTH, dialogY + DIALOG_HEIGHT, 0xFF888888);
        guiGraphics.method_25294(dialogX, dialogY + DIALOG_HEIGHT - 2, dialogX + DIALOG_WIDTH, dialogY + DIALOG_HEIGHT, 0xFF888888);
        
        // Title
        guiGraphics.method_27534(this.field_22793, this.field_22785, dialogX + (DIALOG_WIDTH / 2),
                                      dialogY + PADDING, 0xFFFFFFFF);
        
        // Description
        int textY = dialogY + PADDING + 16;
        // Chooses the singular "change" only when exactly one entity is listed.
        String desc = "You have " + unsavedEntities.size() + " unsaved " + 
                      (unsavedEntities.size() == 1 ? "change" : "changes") + ":";
        guiGraphics.method_25303(this.field_22793, desc, dialogX + PADDING, textY, 0xFFCCCCCC);
        textY += 16;
        
        // Entity list
        int listHeight = DIALOG_HEIGHT - (textY - dialogY) - PADDING - BUTTON_HEIGHT - PADDING - 4;
        int listX = dialogX + PADDING;
        int listWidth = DIALOG_WIDTH - PADDING * 2;
        
        // List box
        guiGraphics.method_25294(listX, textY, listX + listWidth, textY + listHeight, 0xFF1A1A1A);
        
        // Render entity items
        renderEntityList(guiGraphics, listX, textY, listWidth, listHeight, mouseX, mouseY);
        
        // Warning text above buttons
        int warningY = dialogY + DIALOG_HEIGHT - PADDING - BUTTON_HEIGHT - PADDING - 12;
        String warning = "§eChoose an action:";
        guiGraphics.method_25300(this.field_22793, warning, dialogX + (DIALOG_WIDTH / 2), warningY, 0xFFFFFFFF);
        
        // Drawn last, so the widgets added during setup appear on top of the dialog box.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    
    /**
     * Renders the list of unsaved entities.
     */
    private void renderEntityList(class_332 guiGraphics, int x, int y, int width, int height,
                                 int mouseX, int mouseY) {
        // With no entities, nothing is clipped or drawn and no scrollbar appears; the empty list
        // box drawn by the caller remains.
        if (unsavedEntities.isEmpty()) {
            return;
        }
        
        // Enable scissor for clipping
        guiGraphics.method_44379(x, y, x + width, y + height);
        
        int lineHeight = 18;
        int maxLines = height / lineHeight;
        // Clamps the stored scroll again at draw time: with 15 entities, 11 rows and listScroll 7,
        // startIndex is min(7, 4) = 4, so rows 4 to 14 are shown.
        int startIndex = Math.max(0, Math.min(listScroll, unsavedEntities.size() - maxLines));
        int endIndex = Math.min(unsavedEntities.size(), startIndex + maxLines);
        
        int itemY = y + 4;
        for (int i = startIndex; i < endIndex; i++) {
            UnsavedEntity entity = unsavedEntities.get(i);
            
            // Bullet point
            guiGraphics.method_25303(this.field_22793, "•", x + 4, itemY, 0xFFFFAA00);
            
            // Entity name
            String label = entity.getDisplayName();
            if (entity.getType() != null && !entity.getType().isEmpty()) {
                label = entity.getType() + ": " + label;
            }
            
            int maxWidth = width - 60;
            // Labels wider than width minus 60 are trimmed to 20 pixels less than that before
            // "..." is added. With a 376-pixel list the limit is 316 and the trimmed text is at
            // most 296 pixels.
            if (this.field_22793.method_1727(label) > maxWidth) {
                label = this.field_22793.method_27523(label, maxWidth - 20) + "...";
            }
            
            guiGraphics.method_25303(this.field_22793, label, x + 16, itemY, 0xFFFFFFFF);
            
            // Age
            String age = entity.getAgeString();
            // Right-aligns the age string with an 8-pixel margin from the list's right edge.
            int ageX = x + width - this.field_22793.method_1727(age) - 8;
            guiGraphics.method_25303(this.field_22793, age, ageX, itemY, 0xFF888888);
            
            itemY += lineHeight;
        }
        
        // Closes the clipping opened before the loop, before the scrollbar is drawn.
        guiGraphics.method_44380();
        
        // Scrollbar if needed
        if (unsavedEntities.size() > maxLines) {
            // The thumb is proportional but at least 20 pixels tall. With 15 entities, 11 rows and
            // height 208 it is 152 pixels, and at startIndex 4 it sits at y + (208 - 152) * 4 / 4
            // = y + 56. The Math.max guard keeps the divisor at least 1.
            int scrollBarHeight = Math.max(20, maxLines * height / unsavedEntities.size());
            int scrollBarY = y + ((height - scrollBarHeight) * startIndex / Math.max(1, unsavedEntities.size() - maxLines));
            
            guiGraphics.method_25294(x + width - 4, scrollBarY, x + width - 2, scrollBarY + scrollBarHeight, 0xFF888888);
        }
    }
    
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Rebuilds the list rectangle with the same numbers render uses: 32 is the 16-pixel title
        // gap plus the 16-pixel description line.
        int listY = dialogY + PADDING + 32;
        int listHeight = DIALOG_HEIGHT - (listY - dialogY) - PADDING - BUTTON_HEIGHT - PADDING - 4;
        int listX = dialogX + PADDING;
        int listWidth = DIALOG_WIDTH - PADDING * 2;
        
        if (mouseX >= listX && mouseX <= listX + listWidth &&
            mouseY >= listY && mouseY <= listY + listHeight) {
            
            int lineHeight = 18;
            int maxLines = listHeight / lineHeight;
            int maxScroll = Math.max(0, unsavedEntities.size() - maxLines);
            
            // Only the sign of delta counts, so each wheel event moves one row. A positive delta
            // lowers listScroll, showing earlier entries, and the result is clamped to between 0
            // and maxScroll.
            listScroll = Math.max(0, Math.min(maxScroll, listScroll - (int)Math.signum(delta)));
            return true;
        }
        
        return super.method_25401(mouseX, mouseY, delta);
    }
    
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape behaves like the Cancel button and consumes the key. Other keys go to the default
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Cancel - close dialog and return to parent screen
            if (onCancel != null) {
                onCancel.run();
            }
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
            return true;
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    
    @Override
    public boolean method_25421() {
        return true;
    }
}
