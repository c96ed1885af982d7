/*
 * Shows a centred 300x200 panel with one button per example name and a Cancel button. Picking an
 * example passes its name to onSelect and goes back to parent, while Cancel goes back without
 * calling onSelect. The panel origin is computed the same way in method_25426 and method_25394, so
 * the buttons and the background stay aligned at any screen size.
 */
package org.braretec.questory.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ExamplePickerScreen extends class_437 {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 200;
    
    private final class_437 parent;
    private final Consumer<String> onSelect;
    
    public ExamplePickerScreen(class_437 parent, Consumer<String> onSelect) {
        super(class_2561.method_43470("Select Example"));
        this.parent = parent;
        this.onSelect = onSelect;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        
        int buttonY = panelY + 40;
        String[] examples = {
            "Place Block",
            "Use Item",
            "Kill Entity",
            "Enter Structure",
            "Clear"
        };
        
        String[] descriptions = {
            "Place a specific block",
            "Use an item on a block",
            "Kill a specific entity",
            "Enter a structure",
            "Clear all conditions"
        };
        
        for (int i = 0; i < examples.length; i++) {
            // Copied into a final local so each button lambda captures its own iteration's name.
            final String example = examples[i];
            // Buttons sit 25 pixels apart starting 40 below the panel top, so the fifth lands at
            // panelY + 140, above Cancel at panelY + 170.
            int y = buttonY + i * 25;
            
            this.method_37063(class_4185.method_46430(class_2561.method_43470(examples[i]), button -> {
                // Apply the selected example
                onSelect.accept(example);
                // Close the picker
                this.field_22787.method_1507(parent);
            }).method_46434(panelX + 20, y, PANEL_WIDTH - 40, 20).method_46431());
        }
        
        // Cancel button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> {
            this.field_22787.method_1507(parent);
        }).method_46434(panelX + PANEL_WIDTH / 2 - 40, panelY + PANEL_HEIGHT - 30, 80, 20).method_46431());
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
        this.method_25420(context);
        
        int panelX = (this.field_22789 - PANEL_WIDTH) / 2;
        int panelY = (this.field_22790 - PANEL_HEIGHT) / 2;
        
        // Draw panel background
        context.method_25294(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE0101010);
        
        // Draw title
        context.method_27534(this.field_22793, this.field_22785, 
            this.field_22789 / 2, panelY + 12, 0xFFFFFF);
        
        super.method_25394(context, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
}
