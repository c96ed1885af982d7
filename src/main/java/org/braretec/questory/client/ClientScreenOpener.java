package org.braretec.questory.client;

import dev.architectury.injectables.annotations.ExpectPlatform;

/**
 * Expected platform hook to open the Questory GUI.
 */
public class ClientScreenOpener {
    /**
     * At build time the platform tooling replaces this body with the loader implementation.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void openQuestScreen() {
        // Implemented per-loader
        org.braretec.questory.client.fabric.ClientScreenOpenerImpl.openQuestScreen();
    }
}
