package org.braretec.questory.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.braretec.questory.telemetry.SupabaseClient;
import org.braretec.questory.telemetry.TelemetryManager;

/**
 * Loading screen shown while waiting for the consent status
 */
public class ConsentLoadingScreen extends class_437 {

    private final class_437 parent;
    private final class_437 targetScreen;
    private int spinnerFrame = 0;

    public ConsentLoadingScreen(class_437 parent, class_437 targetScreen) {
        super(class_2561.method_43470("Checking Consent"));
        this.parent = parent;
        this.targetScreen = targetScreen;
    }

    /**
     * Polls the consent status once per tick and switches screens as soon as it is non-null; until
     * then it just advances the spinner.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        spinnerFrame++;
        
        // Check if we have consent status
        SupabaseClient.ConsentStatus status = TelemetryManager.getInstance().getConsentStatus();
        if (status != null) {
            // We have status, proceed
            if (!status.needsUpdate(1)) {
                // User chose (opt in or out) at the current version, go to the target screen
                field_22787.method_1507(targetScreen);
            } else {
                // No choice at the current version - show consent screen
                field_22787.method_1507(new ConsentScreen(targetScreen, null));
            }
        }
        // Still waiting for the status
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);
        
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Loading message
        graphics.method_25300(field_22793, "Checking Questify settings...", 
            centerX, centerY - 20, 0xFFFFFF);
        
        // Spinner
        String[] spinner = {"|", "/", "-", "\\"};
        // The frame advances once per tick, so each glyph shows for 5 ticks and a full turn takes
        // 20.
        String spinnerChar = spinner[(spinnerFrame / 5) % 4];
        graphics.method_25300(field_22793, spinnerChar, centerX, centerY + 10, 0xAAAAAA);
        
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /**
     * Returning true pauses the game while this screen is waiting.
     */
    @Override
    public boolean method_25421() {
        return true;
    }
}
