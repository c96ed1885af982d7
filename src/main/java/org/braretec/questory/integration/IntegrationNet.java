package org.braretec.questory.integration;

import org.braretec.questory.network.CustomProgressPacket;
import org.braretec.questory.network.NetworkManager;

/**
 * Small helper to send mod-integration networking payloads from common code.
 * Avoids referencing client-only classes directly from server/common code paths.
 */
public final class IntegrationNet {
    private IntegrationNet() {}

    /**
     * Client-side: report custom progress to server via network.
     */
    public static void clientReportCustomProgress(String questId, String requirementId, int amount) {
        // Zero or negative amounts are dropped without sending anything.
        if (amount <= 0) return;
        NetworkManager.sendToServer(new CustomProgressPacket(questId, requirementId, amount));
    }
}
