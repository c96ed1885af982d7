/*
 * Lets the user pick a texture path and a size, then hands an img tag string to the callback. Init
 * builds two input fields prefilled with 200 and 15 and three buttons. Browse opens an
 * IconPickerScreen whose result is stored in selectedPath before this screen is shown again.
 * Insert builds the tag from selectedPath and the parsed field text, passes it to the callback and
 * switches to parent, while Cancel switches to parent without calling the callback. selectedPath
 * is the state shared by the browse callback, insertImage and the render method.
 */
package org.braretec.questory.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ImagePickerScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<String> callback;
    private class_342 widthField;
    private class_342 heightField;
    /**
     * An empty value means nothing has been chosen yet, so insertImage refuses to build a tag and
     * the render method shows the placeholder line.
     */
    private String selectedPath = "";

    public ImagePickerScreen(class_437 parent, Consumer<String> callback) {
        super(class_2561.method_43470("Insert Image"));
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // All widget positions are offsets from these two centre values, so they are recomputed
        // from the current field_22789 and field_22790 each time this method runs.
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Width field
        widthField = new class_342(field_22793, centerX - 100, centerY - 20, 80, 18, class_2561.method_43470("Width"));
        // The prefilled text equals the fallback values in insertImage, so an untouched field
        // yields the same 200 by 15 size as an unparseable one.
        widthField.method_1852("200");
        widthField.method_1880(5);
        widthField.method_47404(class_2561.method_43470("Width"));
        method_37063(widthField);

        // Height field
        heightField = new class_342(field_22793, centerX + 20, centerY - 20, 80, 18, class_2561.method_43470("Height"));
        heightField.method_1852("15");
        heightField.method_1880(5);
        heightField.method_47404(class_2561.method_43470("Height"));
        method_37063(heightField);

        // Browse button
        method_37063(class_4185.method_46430(
                        class_2561.method_43470("Browse Texture..."),
                        button -> openTextureBrowser())
                .method_46434(centerX - 100, centerY + 10, 200, 20)
                .method_46431());

        // Insert button
        method_37063(class_4185.method_46430(
                        class_2561.method_43470("Insert"),
                        button -> insertImage())
                .method_46434(centerX - 60, centerY + 40, 56, 20)
                .method_46431());

        // Cancel button
        method_37063(class_4185.method_46430(
                        class_2561.method_43470("Cancel"),
                        button -> field_22787.method_1507(parent))
                .method_46434(centerX + 4, centerY + 40, 56, 20)
                .method_46431());
    }

    private void openTextureBrowser() {
        // Open icon picker screen as texture picker
        // Pass current selected path to maintain context
        field_22787.method_1507(new IconPickerScreen(this, selectedPath, result -> {
            // The picker is given this same instance and reopens it, so the path stored here is
            // the one insertImage and the render method later read; the current path is passed in
            // so the picker can start from the existing choice.
            selectedPath = result;
            // Return to this screen after selection
            field_22787.method_1507(this);
        }));
    }

    private void insertImage() {
        // With no selection, a message goes to field_1724 only when both it and field_22787 are
        // non-null, and the method returns without calling the callback or leaving this screen.
        if (selectedPath.isEmpty()) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_43496(
                        class_2561.method_43470("§cPlease select a texture first!"));
            }
            return;
        }

        // Parse width and height with fallbacks
        int width = 200;
        int height = 15;
        // Each field is parsed on its own, so one bad value does not reset the other; for example
        // width "abc" and height "30" give 200 and 30. Any integer parseInt accepts, including
        // zero or negatives, is used unchanged.
        try {
            width = Integer.parseInt(widthField.method_1882());
        } catch (NumberFormatException e) {
            width = 200;
        }
        try {
            height = Integer.parseInt(heightField.method_1882());
        } catch (NumberFormatException e) {
            height = 15;
        }

        // Create the image tag
        String imageTag = String.format("<img src=\"%s\" width=\"%d\" height=\"%d\"/>",
                selectedPath, width, height);

        // The callback receives the tag before the parent screen is shown again, so the parent can
        // already hold the inserted text when it reappears.
        callback.accept(imageTag);
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);
        // The title, labels and selection line below are drawn after the super call, so they land
        // on top of whatever it draws.
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Title
        graphics.method_25300(field_22793, "Insert Image", centerX, centerY - 60, 0xFFFFFFFF);

        // Labels
        graphics.method_25303(field_22793, "Width:", centerX - 140, centerY - 16, 0xFFFFFFFF);
        graphics.method_25303(field_22793, "Height:", centerX - 20, centerY - 16, 0xFFFFFFFF);

        // Selected path display
        if (!selectedPath.isEmpty()) {
            // Paths longer than 40 characters keep only their last 37 characters behind "...", so
            // the shown text is at most 40 characters long; a 50-character path shows "..."
            // followed by characters 13 to 49.
            String display = selectedPath.length() > 40
                    ? "..." + selectedPath.substring(selectedPath.length() - 37)
                    : selectedPath;
            graphics.method_25300(field_22793, "§7Selected: §f" + display, centerX, centerY - 40, 0xFFCCCCCC);
        } else {
            graphics.method_25300(field_22793, "§7No texture selected", centerX, centerY - 40, 0xFF888888);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
