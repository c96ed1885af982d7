/*
 * Fabric client entry point that only logs that client initialization ran.
 */
package org.braretec.questory;

import net.fabricmc.api.ClientModInitializer;

public class QuestoryFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Questory.LOGGER.info("QuestoryFabricClient initialized");
    }
}
