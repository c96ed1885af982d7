/*
 * Checks quest definitions against a map of all quests and collects findings into one
 * ValidationResult per quest. validate runs its checks in a fixed order: basic properties,
 * existence of each dependency id, requirements, rewards, then a depth-first search for dependency
 * cycles. validateAll calls validate on every quest in the map and keys the results by each
 * quest's id. Errors make a result invalid, while warnings flag missing cosmetic fields, long
 * lists and stage entries when GameStages is unavailable. Each check only appends to the result it
 * is given, and no state is kept between calls.
 */
package org.braretec.questory.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.braretec.questory.integration.GameStagesHelper;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.StageRequirement;
import org.braretec.questory.quest.StageReward;

/**
 * Validator for quest definitions
 * Checks for common errors that could cause issues during gameplay
 */
public class QuestValidator {
    
    /**
     * Validation result containing errors and warnings
     */
    public static class ValidationResult {
        /**
         * Errors and warnings are kept apart because only errors decide validity.
         */
        private final String questId;
        private final List<String> errors;
        private final List<String> warnings;
        
        public ValidationResult(String questId) {
            this.questId = questId;
            this.errors = new ArrayList<>();
            this.warnings = new ArrayList<>();
        }
        
        public void addError(String error) {
            errors.add(error);
        }
        
        public void addWarning(String warning) {
            warnings.add(warning);
        }
        
        /**
         * A result holding only warnings still counts as valid.
         */
        public boolean isValid() {
            return errors.isEmpty();
        }
        
        public boolean hasWarnings() {
            return !warnings.isEmpty();
        }
        
        public String getQuestId() {
            return questId;
        }
        
        /**
         * A copy is returned, so callers cannot add to or clear the stored errors.
         */
        public List<String> getErrors() {
            return new ArrayList<>(errors);
        }
        
        public List<String> getWarnings() {
            return new ArrayList<>(warnings);
        }
        
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            sb.append("Quest: ").append(questId).append("\n");
            
            // The valid mark is printed only when there are no errors and no warnings; otherwise
            // each non-empty list is printed under its own heading.
            if (isValid() && !hasWarnings()) {
                sb.append("  ✓ Valid\n");
            } else {
                if (!errors.isEmpty()) {
                    sb.append("  Errors:\n");
                    for (String error : errors) {
                        sb.append("    ✗ ").append(error).append("\n");
                    }
                }
                
                if (!warnings.isEmpty()) {
                    sb.append("  Warnings:\n");
                    for (String warning : warnings) {
                        sb.append("    ⚠ ").append(warning).append("\n");
                    }
                }
            }
            
            return sb.toString();
        }
    }
    
    /**
     * Validate a single quest
     */
    public static ValidationResult validate(Quest quest, Map<String, Quest> allQuests) {
        // The quest's id is read before any check runs, so the quest itself must be non-null.
        ValidationResult result = new ValidationResult(quest.getId());
        
        // Basic validation
        validateBasicProperties(quest, result);
        
        // Dependency validation
        validateDependencies(quest, allQuests, result);
        
        // Requirement validation
        validateRequirements(quest, result);
        
        // Reward validation
        validateRewards(quest, result);
        
        // Check for circular dependencies
        checkCircularDependencies(quest, allQuests, result);
        
        return result;
    }
    
    /**
     * Validate all quests at once
     */
    public static Map<String, ValidationResult> validateAll(Map<String, Quest> quests) {
        // Results are keyed by quest.getId() rather than by the map key, so two quests reporting
        // the same id leave only the later result.
        Map<String, ValidationResult> results = new HashMap<>();
        
        for (Quest quest : quests.values()) {
            ValidationResult result = validate(quest, quests);
            results.put(quest.getId(), result);
        }
        
        return results;
    }
    
    /**
     * Validate basic quest properties
     */
    private static void validateBasicProperties(Quest quest, ValidationResult result) {
        // ID validation
        if (quest.getId() == null || quest.getId().trim().isEmpty()) {
            // A blank id is an error, while the blank title, null description and missing icon
            // below are only warnings.
            result.addError("Quest ID is null or empty");
        }
        
        // Title validation
        if (quest.getTitle() == null || quest.getTitle().trim().isEmpty()) {
            result.addWarning("Quest title is empty");
        }
        
        // Description validation
        if (quest.getDescription() == null) {
            result.addWarning("Quest description is null");
        }
        
        // Icon validation
        if (quest.getIcon() == null || quest.getIcon().trim().isEmpty()) {
            result.addWarning("Quest icon is not set");
        }
        
        // Requirements validation
        if (quest.getRequirements().isEmpty()) {
            // An empty requirement list is treated as a quest that completes immediately, so it is
            // warned about, not rejected.
            result.addWarning("Quest has no requirements (will complete immediately)");
        }
        
        // Rewards validation
        if (quest.getRewards().isEmpty()) {
            result.addWarning("Quest has no rewards");
        }
    }
    
    /**
     * Validate quest dependencies
     */
    private static void validateDependencies(Quest quest, Map<String, Quest> allQuests, ValidationResult result) {
        // Each unknown dependency id produces its own error, so a repeated missing id is reported
        // once per occurrence.
        for (String depId : quest.getDependencies()) {
            if (!allQuests.containsKey(depId)) {
                result.addError("Dependency quest not found: " + depId);
            }
        }
    }
    
    /**
     * Validate quest requirements
     */
    private static void validateRequirements(Quest quest, ValidationResult result) {
        // Check for too many requirements
        if (quest.getRequirements().size() > 50) {
            result.addWarning("Quest has many requirements (" + quest.getRequirements().size() + 
                "), may impact performance");
        }
        
        // Validate StageRequirement
        for (Requirement req : quest.getRequirements()) {
            // A null entry is reported and skipped so the instanceof checks never see it.
            if (req == null) {
                result.addError("Quest has null requirement");
                continue;
            }
            
            if (req instanceof StageRequirement) {
                StageRequirement stageReq = (StageRequirement) req;
                if (stageReq.getStage() == null || stageReq.getStage().trim().isEmpty()) {
                    result.addError("StageRequirement has empty stage name");
                }
                
                // The GameStages warning is added once per stage requirement, even when its stage
                // name was already reported as empty.
                if (!GameStagesHelper.isAvailable()) {
                    result.addWarning("StageRequirement '" + stageReq.getStage() + 
                        "' requires GameStages mod (not installed)");
                }
            }
        }
    }
    
    /**
     * Validate quest rewards
     */
    private static void validateRewards(Quest quest, ValidationResult result) {
        // Check for too many rewards
        if (quest.getRewards().size() > 20) {
            result.addWarning("Quest has many rewards (" + quest.getRewards().size() + "), may impact performance");
        }
        
        // Validate StageReward
        for (Reward reward : quest.getRewards()) {
            if (reward == null) {
                result.addError("Quest has null reward");
                continue;
            }
            
            if (reward instanceof StageReward) {
                StageReward stageReward = (StageReward) reward;
                if (stageReward.getStage() == null || stageReward.getStage().trim().isEmpty()) {
                    result.addError("StageReward has empty stage name");
                }
                
                if (!GameStagesHelper.isAvailable()) {
                    result.addWarning("StageReward '" + stageReward.getStage() + 
                        "' requires GameStages mod (not installed)");
                }
            }
        }
    }
    
    /**
     * Check for circular dependencies
     */
    private static void checkCircularDependencies(Quest quest, Map<String, Quest> allQuests, ValidationResult result) {
        // Fresh sets are made for every quest, so validateAll walks shared dependency chains once
        // per quest.
        Set<String> visited = new HashSet<>();
        Set<String> recursionStack = new HashSet<>();
        
        // A quest is flagged when a cycle is reachable through its dependencies, not only when it
        // sits on the cycle. Example: A needs B, B needs C, C needs B; the search from A reaches B
        // again while B is on the path, so A is flagged too.
        if (hasCircularDependency(quest.getId(), allQuests, visited, recursionStack)) {
            result.addError("Quest has circular dependency");
        }
    }
    
    /**
     * Recursive helper for circular dependency detection
     */
    private static boolean hasCircularDependency(String questId, Map<String, Quest> allQuests, 
                                                 Set<String> visited, Set<String> recursionStack) {
        // An id already on the current path means the walk came back to it, which is a cycle.
        if (recursionStack.contains(questId)) {
            return true; // Circular dependency found
        }
        
        // An id finished earlier in this search has no cycle below it, so it is not explored
        // again.
        if (visited.contains(questId)) {
            return false; // Already checked
        }
        
        visited.add(questId);
        recursionStack.add(questId);
        
        // Ids missing from the map, already reported as errors, are treated as having no
        // dependencies.
        Quest quest = allQuests.get(questId);
        if (quest != null) {
            for (String depId : quest.getDependencies()) {
                if (hasCircularDependency(depId, allQuests, visited, recursionStack)) {
                    return true;
                }
            }
        }
        
        // Taking the id off the path on the way back keeps shared dependencies from counting as
        // cycles. Example: A needs B and C, both need D; D is finished after B, so reaching it
        // from C hits the visited check and returns false.
        recursionStack.remove(questId);
        return false;
    }
}
