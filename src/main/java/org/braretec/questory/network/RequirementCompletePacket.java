package org.braretec.questory.network;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.CheckmarkRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;

/**
 * Packet sent from client to server when a player manually completes a CheckmarkRequirement.
 * The server validates that the requirement is actually a CheckmarkRequirement before marking it as complete.
 */
public class RequirementCompletePacket {
    /**
     * The quest ID and index come from the client. handle checks both against the server's own
     * quest before it uses them.
     */
    private final String questId;
    private final int requirementIndex;
    
    public RequirementCompletePacket(String questId, int requirementIndex) {
        this.questId = questId;
        this.requirementIndex = requirementIndex;
    }
    
    /**
     * Encode the packet to a byte buffer.
     */
    public static void encode(RequirementCompletePacket packet, class_2540 buf) {
        buf.method_10814(packet.questId);
        buf.writeInt(packet.requirementIndex);
    }
    
    /**
     * Decode the packet from a byte buffer.
     */
    public static RequirementCompletePacket decode(class_2540 buf) {
        String questId = buf.method_19772();
        int requirementIndex = buf.readInt();
        return new RequirementCompletePacket(questId, requirementIndex);
    }
    
    /**
     * Handle the packet on the server side.
     */
    public void handle(class_3222 player) {
        // Verify the quest exists
        Quest quest = QuestManager.getInstance().getQuest(questId);
        if (quest == null) {
            System.err.println("[Questory] Invalid quest ID for requirement completion: " + questId);
            return;
        }
        
        // Verify the requirement index is valid
        if (requirementIndex < 0 || requirementIndex >= quest.getRequirements().size()) {
            System.err.println("[Questory] Invalid requirement index: " + requirementIndex + " for quest: " + questId);
            return;
        }
        
        // Get the requirement and verify it's a CheckmarkRequirement
        Requirement requirement = quest.getRequirements().get(requirementIndex);
        // Only checkmark requirements may be completed by the client. Any other type must be
        // earned through normal progress tracking.
        if (!(requirement instanceof CheckmarkRequirement)) {
            System.err.println("[Questory] Attempted to manually complete non-checkmark requirement: " + requirement.getType());
            return;
        }
        
        // Get the player's quest progress
        QuestProgress progress = QuestManager.getInstance().getProgress(player.method_5667());
        
        // Check if already completed
        if (progress.getRequirementProgress(questId, requirement) > 0) {
            System.out.println("[Questory] Requirement already completed for quest: " + questId);
            return;
        }
        
        // Mark the requirement as complete
        progress.setRequirementProgress(questId, requirement, 1);
        
        // Log the completion
        System.out.println("[Questory] Player " + player.method_5477().getString() + 
                         " manually completed requirement " + requirementIndex + 
                         " for quest: " + questId);
        
        // Check if the quest can now be completed and ensure rewards/order via completeQuest
        QuestManager questManager = QuestManager.getInstance();
        // completeQuest is used when the quest becomes completable so that it handles rewards,
        // ordering and its own save. Only the incomplete branch saves and syncs here.
        if (quest.canComplete(progress)) {
            questManager.completeQuest(player, questId);
        } else {
            // Not complete yet: save and sync progress to client
            questManager.savePlayerProgress(progress);
            NetworkManager.sendToClient(player, new ProgressSyncPacket(progress));
        }
    }
    
    public String getQuestId() {
        return questId;
    }
    
    public int getRequirementIndex() {
        return requirementIndex;
    }
}
