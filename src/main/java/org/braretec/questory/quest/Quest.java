/*
 * Quest holds one quest's definition: its text and icon, the ids of the quests it depends on,
 * ordered Requirement and Reward lists, layout values and many option strings that use "default"
 * as their unset value. areDependenciesMet and areRequirementsMet test the quest against a
 * QuestProgress; canComplete combines them, and isVisible can also call areDependenciesMet. toJson
 * always writes the core keys and the three lists, and writes each option only when it differs
 * from its initial value. fromJson restores a quest through the constructor and setters, and
 * renames requirement ids to the form questId_req_index. List getters return the live lists, so
 * changes made through them change the quest.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.braretec.questory.Questory;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.team.TeamQuestSettings;

public class Quest {
    private String id;
    private String title;
    private String description;
    private String icon;
    private List<String> dependencies;
    private List<Requirement> requirements;
    private List<Reward> rewards;
    private boolean hidden;
    /**
     * toJson treats zero or any negative value as unset and writes the deletedTimestamp key only
     * when the value is positive.
     */
    private long deletedTimestamp = 0;
    private String group;
    
    // Layout fields
    private String chapterId; // Reference to parent chapter
    private int x; // X position in chapter view
    private int y; // Y position in chapter view
    private boolean hideDependencyLines;
    private boolean hideDependentLines;
    private double iconScale;
    private String lineStyle;
    
    // Enhanced properties
    private List<String> tags;
    /**
     * This must stay non-null, because toJson calls shape.isEmpty(). The same holds for guidePage.
     */
    private String shape = "";
    private double size = 1.0;
    private boolean optional = false;
    private int minWidth = 0;
    /**
     * This is a three-state string. canRepeat() returns true only for the exact value "true", so
     * "default" and "false" both read as not repeatable.
     */
    private String canRepeat = "default";
    /**
     * areDependenciesMet lowercases this value before matching, so "ONE_COMPLETED" also works. Any
     * value it does not recognise falls back to the all_completed rule. A null value would throw
     * at toLowerCase.
     */
    private String dependencyRequirement = "all_completed"; // "one_completed", "one_started", "all_started", "all_completed"
    /**
     * A value of zero turns this check off. A positive value sets the lowest number of completed
     * dependencies that areDependenciesMet accepts, whatever dependencyRequirement says.
     */
    private int minRequiredDependencies = 0;
    /**
     * A value of zero turns this check off. A positive value makes areDependenciesMet fail once
     * more dependencies than this are completed.
     */
    private int maxCompletableDeps = 0;
    private String progressionMode = "default";
    /**
     * Only the exact, case-sensitive string "true" selects sequential checking in
     * areRequirementsMet. Any other value checks the requirements in parallel.
     */
    private String requireSequentialTasks = "default";
    private boolean invisibleUntilCompleted = false;
    /**
     * This is the number of requirements that must be met before isVisible returns true. Zero
     * turns the check off. A value larger than the requirement count can never be reached.
     */
    private int invisibleUntilTasks = 0;
    /**
     * Of the "default"-valued hide strings, this class reads only hideUntilDepsVisible and
     * hideUntilDepsComplete, and only for the exact value "true". The rest are stored and
     * serialized.
     */
    private String hideTextUntilComplete = "default";
    private String hideDetailsUntilStartable = "default";
    private String hideUntilDepsVisible = "default";
    private String hideUntilDepsComplete = "default";
    private String disableJEI = "default";
    private boolean hideLockIcon = false;
    private String guidePage = "";
    private boolean ignoreRewardBlocking = false;
    private boolean disableToast = false;
    private String subtitle = "";
    
    // Team quest settings
    private TeamQuestSettings teamSettings;

    /**
     * Each default set here matches the value that toJson leaves out: iconScale 1.0, lineStyle
     * "solid", and the empty lists. A key missing from the JSON therefore loads back to the same
     * state. chapterId starts as null.
     */
    public Quest(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = "minecraft:writable_book";
        this.dependencies = new ArrayList<>();
        this.requirements = new ArrayList<>();
        this.rewards = new ArrayList<>();
        this.hidden = false;
        this.group = "default";
        this.chapterId = null;
        this.x = 0;
        this.y = 0;
        this.hideDependencyLines = false;
        this.hideDependentLines = false;
        this.iconScale = 1.0;
        this.lineStyle = "solid";
        this.tags = new ArrayList<>();
        // toJson writes teamSettings only when team play is enabled. A quest loaded without that
        // key keeps this fresh instance.
        this.teamSettings = new TeamQuestSettings(); // Default team settings
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }


    /**
     * This returns the live list. Adding to it directly skips the duplicate check in
     * addDependency, and the "all_started" and "all_completed" rules compare against the list
     * size.
     */
    public List<String> getDependencies() {
        return dependencies;
    }

    /**
     * This returns the live list. Its order decides sequential checking and the positional ids
     * that fromJson assigns.
     */
    public List<Requirement> getRequirements() {
        return requirements;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getDeletedTimestamp() {
        return deletedTimestamp;
    }
    
    public String getGroup() {
        return group;
    }
    
    public String getChapterId() {
        return chapterId;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public boolean isHideDependencyLines() {
        return hideDependencyLines;
    }
    
    public boolean isHideDependentLines() {
        return hideDependentLines;
    }
    
    public double getIconScale() {
        return iconScale;
    }
    
    public String getLineStyle() {
        return lineStyle;
    }
    
    public List<String> getTags() {
        return tags;
    }
    
    // Enhanced property getters
    public String getShape() {
        return shape;
    }
    
    public double getSize() {
        return size;
    }
    
    public boolean isOptional() {
        return optional;
    }
    
    public int getMinWidth() {
        return minWidth;
    }
    
    public String getCanRepeat() {
        return canRepeat;
    }
    
    public String getDependencyRequirement() {
        return dependencyRequirement;
    }
    
    public int getMinRequiredDependencies() {
        return minRequiredDependencies;
    }
    
    public int getMaxCompletableDeps() {
        return maxCompletableDeps;
    }
    
    public String getProgressionMode() {
        return progressionMode;
    }
    
    public String getRequireSequentialTasks() {
        return requireSequentialTasks;
    }
    
    public boolean isInvisibleUntilCompleted() {
        return invisibleUntilCompleted;
    }
    
    public int getInvisibleUntilTasks() {
        return invisibleUntilTasks;
    }
    
    public String getHideTextUntilComplete() {
        return hideTextUntilComplete;
    }
    
    public String getHideDetailsUntilStartable() {
        return hideDetailsUntilStartable;
    }
    
    public String getHideUntilDepsVisible() {
        return hideUntilDepsVisible;
    }
    
    public String getHideUntilDepsComplete() {
        return hideUntilDepsComplete;
    }
    
    public String getDisableJEI() {
        return disableJEI;
    }
    
    public boolean isHideLockIcon() {
        return hideLockIcon;
    }
    
    public String getGuidePage() {
        return guidePage;
    }
    
    public boolean isIgnoreRewardBlocking() {
        return ignoreRewardBlocking;
    }
    
    /**
     * This can be null after setTeamSettings(null). toJson checks for null before using it.
     */
    public TeamQuestSettings getTeamSettings() {
        return teamSettings;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDeletedTimestamp(long deletedTimestamp) {
        this.deletedTimestamp = deletedTimestamp;
    }
    
    public void setGroup(String group) {
        this.group = group;
    }
    
    public void setChapterId(String v) {
        this.chapterId = v;
    }
    
    public void setX(int x) {
        this.x = x;
    }
    
    public void setY(int y) {
        this.y = y;
    }
    
    public void setHideDependencyLines(boolean v) {
        this.hideDependencyLines = v;
    }
    
    public void setHideDependentLines(boolean v) {
        this.hideDependentLines = v;
    }
    
    public void setIconScale(double v) {
        this.iconScale = v;
    }
    
    public void setLineStyle(String v) {
        this.lineStyle = v;
    }
    
    // Enhanced property setters
    public void setShape(String v) {
        this.shape = v;
    }
    
    public void setSize(double v) {
        this.size = v;
    }
    
    public void setOptional(boolean v) {
        this.optional = v;
    }
    
    public void setMinWidth(int v) {
        this.minWidth = v;
    }
    
    public void setCanRepeat(String v) {
        this.canRepeat = v;
    }
    
    public void setDependencyRequirement(String v) {
        this.dependencyRequirement = v;
    }
    
    public void setMinRequiredDependencies(int v) {
        this.minRequiredDependencies = v;
    }
    
    public void setMaxCompletableDeps(int v) {
        this.maxCompletableDeps = v;
    }
    
    public void setProgressionMode(String v) {
        this.progressionMode = v;
    }
    
    public void setRequireSequentialTasks(String v) {
        this.requireSequentialTasks = v;
    }
    
    public void setInvisibleUntilCompleted(boolean v) {
        this.invisibleUntilCompleted = v;
    }
    
    public void setInvisibleUntilTasks(int v) {
        this.invisibleUntilTasks = v;
    }
    
    public void setHideTextUntilComplete(String v) {
        this.hideTextUntilComplete = v;
    }
    
    public void setHideDetailsUntilStartable(String v) {
        this.hideDetailsUntilStartable = v;
    }
    
    public void setHideUntilDepsVisible(String v) {
        this.hideUntilDepsVisible = v;
    }
    
    public void setHideUntilDepsComplete(String v) {
        this.hideUntilDepsComplete = v;
    }
    
    public void setDisableJEI(String v) {
        this.disableJEI = v;
    }
    
    public void setHideLockIcon(boolean v) {
        this.hideLockIcon = v;
    }
    
    public void setGuidePage(String v) {
        this.guidePage = v;
    }
    
    public void setIgnoreRewardBlocking(boolean v) {
        this.ignoreRewardBlocking = v;
    }
    
    public boolean isDisableToast() {
        return disableToast;
    }
    
    public void setDisableToast(boolean v) {
        this.disableToast = v;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setSubtitle(String v) {
        // A null subtitle is stored as "" so that toJson can call isEmpty() on it.
        this.subtitle = v != null ? v : "";
    }
    
    public void setTeamSettings(TeamQuestSettings settings) {
        this.teamSettings = settings;
    }

    /**
     * The duplicate check uses String equals and scans the list. fromJson uses this method, so
     * duplicate ids in saved JSON collapse into one entry.
     */
    public void addDependency(String questId) {
        if (!dependencies.contains(questId)) {
            dependencies.add(questId);
        }
    }

    /**
     * This removes only the first equal entry. If every insert went through addDependency, that is
     * the only one.
     */
    public void removeDependency(String questId) {
        dependencies.remove(questId);
    }

    /**
     * No duplicate check is made here. Position matters, because fromJson names each requirement
     * questId_req_index by its index in the saved array.
     */
    public void addRequirement(Requirement requirement) {
        requirements.add(requirement);
    }

    /**
     * This removes by equals and moves every later requirement one place up. For example, after
     * removing index 0 of quest "q1", the former q1_req_1 sits at index 0. On the next load it is
     * renamed q1_req_0 and a mismatch warning is logged.
     */
    public void removeRequirement(Requirement requirement) {
        requirements.remove(requirement);
    }

    public void addReward(Reward reward) {
        rewards.add(reward);
    }

    public void removeReward(Reward reward) {
        rewards.remove(reward);
    }
    
    /**
     * Tags are compared by exact, case-sensitive String equals, and duplicates are ignored.
     */
    public void addTag(String tag) {
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }
    
    public void removeTag(String tag) {
        tags.remove(tag);
    }
    
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * The counters feed both the limits and the mode switch. Take dependencies [a,b,c], where a is
     * completed, b has a completion time but is not completed, and c has neither. That gives
     * completedCount 1 and startedCount 2. Then one_completed and one_started pass, all_started
     * fails because 2 is not 3, and all_completed fails. With minRequiredDependencies set to 2,
     * the method returns false before the switch is reached.
     */
    public boolean areDependenciesMet(QuestProgress progress) {
        // Check if quest has no dependencies
        if (dependencies.isEmpty()) return true;
        
        int completedCount = 0;
        int startedCount = 0;
        
        // Count completed and started dependencies
        for (String depId : dependencies) {
            // A completed dependency also counts as started, so startedCount is never below
            // completedCount.
            if (progress.isQuestCompleted(depId)) {
                completedCount++;
                startedCount++;
            } else if (hasQuestStarted(progress, depId)) {
                startedCount++;
            }
        }
        
        // Check min_required_dependencies
        if (minRequiredDependencies > 0 && completedCount < minRequiredDependencies) {
            return false;
        }
        
        // Check max_completable_deps - if set, quest only completable if within limit
        if (maxCompletableDeps > 0 && completedCount > maxCompletableDeps) {
            return false;
        }
        
        // Check dependency_requirement
        boolean requirementMet = false;
        // Unknown strings reach the default branch with "all_completed", so every dependency must
        // be completed.
        switch (dependencyRequirement.toLowerCase()) {
            case "one_completed":
                requirementMet = completedCount >= 1;
                break;
            case "one_started":
                requirementMet = startedCount >= 1;
                break;
            case "all_started":
                requirementMet = startedCount == dependencies.size();
                break;
            case "all_completed":
            default:
                requirementMet = completedCount == dependencies.size();
                break;
        }
        
        return requirementMet;
    }
    
    /**
     * Inside areDependenciesMet this is reached only for a dependency that is not completed. There
     * the answer depends on getCompletionTime returning a value above zero.
     */
    private boolean hasQuestStarted(QuestProgress progress, String questId) {
        // A quest is considered "started" if it's completed or has a recorded timestamp
        if (progress.isQuestCompleted(questId)) {
            return true;
        }
        
        // Check if quest has any completion timestamp
        long completionTime = progress.getCompletionTime(questId);
        return completionTime > 0;
    }

    /**
     * With an empty list the method returns true. In both branches it returns true only when every
     * Requirement.isMet call returns true, and it returns false at the first unmet one. For
     * [r0,r1,r2] in sequential mode with r1 unmet, it calls isMet on r0, then r1, then r0 again,
     * and returns false without ever calling isMet on r2.
     */
    public boolean areRequirementsMet(QuestProgress progress) {
        // Check requirements based on require_sequential_tasks setting
        if (requirements.isEmpty()) return true;
        
        // "default", "false" and any other string all choose the parallel branch.
        boolean sequential = "true".equals(requireSequentialTasks);
        
        if (sequential) {
            // Sequential requirements: check them in order
            for (int i = 0; i < requirements.size(); i++) {
                Requirement req = requirements.get(i);
                if (!req.isMet(progress, id)) {
                    // Stop at the first unmet requirement
                    if (i > 0) {
                        // Re-check the earlier requirements
                        for (int j = 0; j < i; j++) {
                            if (!requirements.get(j).isMet(progress, id)) {
                                return false;
                            }
                        }
                    }
                    return false;
                }
            }
            // All requirements met in sequence
            return true;
        } else {
            // Parallel requirements: all must be met
            for (Requirement req : requirements) {
                if (!req.isMet(progress, id)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The && short-circuits, so the requirements are not checked when the dependencies fail.
     */
    public boolean canComplete(QuestProgress progress) {
        return areDependenciesMet(progress) && areRequirementsMet(progress);
    }

    /**
     * The checks run from cheapest to most expensive, and the first failing one hides the quest.
     * The hidden flag wins over everything else.
     */
    public boolean isVisible(QuestProgress progress) {
        if (hidden) return false;
        
        // Check invisible_until_completed
        if (invisibleUntilCompleted && !progress.isQuestCompleted(id)) {
            return false;
        }
        
        // Check invisible_until_tasks - quest only visible after X tasks complete
        if (invisibleUntilTasks > 0) {
            // This counts requirements that are met now. For example, with three requirements, two
            // of them met, and invisibleUntilTasks of 3, the quest stays hidden.
            int completedTasks = 0;
            for (Requirement req : requirements) {
                if (req.isMet(progress, id)) {
                    completedTasks++;
                }
            }
            if (completedTasks < invisibleUntilTasks) {
                return false;
            }
        }
        
        // Check hide_until_deps_visible
        if ("true".equals(hideUntilDepsVisible)) {
            for (String depId : dependencies) {
                if (!progress.isQuestCompleted(depId)) {
                    return false;
                }
            }
        }
        
        // Check hide_until_deps_complete
        if ("true".equals(hideUntilDepsComplete)) {
            if (!areDependenciesMet(progress)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Check if this quest can be repeated after completion
     */
    public boolean canRepeat() {
        return "true".equals(canRepeat);
    }

    /**
     * Keys for id, title, description, icon, hidden, group, x and y and the three lists are always
     * written. Each other key is written only when its field differs from the initial value that
     * fromJson would otherwise leave in place.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", title);
        json.addProperty("description", description);
        json.addProperty("icon", icon);
        json.addProperty("hidden", hidden);
        if (deletedTimestamp > 0) {
            json.addProperty("deletedTimestamp", deletedTimestamp);
        }
        json.addProperty("group", group);
        json.addProperty("x", x);
        json.addProperty("y", y);
        
        // Layout fields (only save non-defaults)
        if (hideDependencyLines) json.addProperty("hide_dependency_lines", true);
        if (hideDependentLines) json.addProperty("hide_dependent_lines", true);
        // This compares doubles exactly, so only a scale of exactly 1.0 is left out.
        if (iconScale != 1.0) json.addProperty("icon_scale", iconScale);
        if (!"solid".equals(lineStyle)) json.addProperty("line_style", lineStyle);
        
        // Enhanced property save fields (only save non-defaults)
        if (!shape.isEmpty()) json.addProperty("shape", shape);
        if (size != 1.0) json.addProperty("size", size);
        if (optional) json.addProperty("optional", true);
        if (minWidth > 0) json.addProperty("min_width", minWidth);
        if (!"default".equals(canRepeat)) json.addProperty("can_repeat", canRepeat);
        if (!"all_completed".equals(dependencyRequirement)) json.addProperty("dependency_requirement", dependencyRequirement);
        if (minRequiredDependencies > 0) json.addProperty("min_required_dependencies", minRequiredDependencies);
        if (maxCompletableDeps > 0) json.addProperty("max_completable_deps", maxCompletableDeps);
        if (!"default".equals(progressionMode)) json.addProperty("progression_mode", progressionMode);
        if (!"default".equals(requireSequentialTasks)) json.addProperty("require_sequential_tasks", requireSequentialTasks);
        if (invisibleUntilCompleted) json.addProperty("invisible_until_completed", true);
        if (invisibleUntilTasks > 0) json.addProperty("invisible_until_tasks", invisibleUntilTasks);
        if (!"default".equals(hideTextUntilComplete)) json.addProperty("hide_text_until_complete", hideTextUntilComplete);
        if (!"default".equals(hideDetailsUntilStartable)) json.addProperty("hide_details_until_startable", hideDetailsUntilStartable);
        if (!"default".equals(hideUntilDepsVisible)) json.addProperty("hide_until_deps_visible", hideUntilDepsVisible);
        if (!"default".equals(hideUntilDepsComplete)) json.addProperty("hide_until_deps_complete", hideUntilDepsComplete);
        if (!"default".equals(disableJEI)) json.addProperty("disable_jei", disableJEI);
        if (hideLockIcon) json.addProperty("hide_lock_icon", true);
        if (!guidePage.isEmpty()) json.addProperty("guide_page", guidePage);
        if (ignoreRewardBlocking) json.addProperty("ignore_reward_blocking", true);
        if (disableToast) json.addProperty("disable_toast", true);
        if (!subtitle.isEmpty()) json.addProperty("subtitle", subtitle);
        
        // Team quest settings (only save if team is enabled)
        if (teamSettings != null && teamSettings.isTeamEnabled()) {
            json.add("teamSettings", teamSettings.toJson());
        }
        
        if (!tags.isEmpty()) {
            JsonArray tagsArray = new JsonArray();
            for (String tag : tags) {
                tagsArray.add(tag);
            }
            json.add("tags", tagsArray);
        }

        JsonArray depsArray = new JsonArray();
        for (String dep : dependencies) {
            depsArray.add(dep);
        }
        json.add("dependencies", depsArray);

        JsonArray reqsArray = new JsonArray();
        // reqJson is built from the requirement before the id check below runs.
        for (int i = 0; i < requirements.size(); i++) {
            Requirement req = requirements.get(i);
            JsonObject reqJson = req.toJson();
            
            // CRITICAL: Ensure every requirement has a stable ID
            if (req.getId() == null || req.getId().isEmpty() || req.getId().contains("randomUUID")) {
                String stableId = id + "_req_" + i;
                req.setId(stableId);
                Questory.LOGGER.warn("[Questory] Requirement missing stable ID during save, assigned: {} for quest {}", 
                    stableId, id);
            }
            
            reqsArray.add(reqJson);
        }
        json.add("requirements", reqsArray);

        JsonArray rewardsArray = new JsonArray();
        for (Reward reward : rewards) {
            rewardsArray.add(reward.toJson());
        }
        json.add("rewards", rewardsArray);

        return json;
    }

    /**
     * id, title and description are required. Gson's get returns null for a missing key, so
     * getAsString then throws. Every other key is optional and is applied through its setter. Tags
     * and dependencies go through the add methods, so duplicates are dropped.
     */
    public static Quest fromJson(JsonObject json) {
        String id = json.get("id").getAsString();
        String title = json.get("title").getAsString();
        String description = json.get("description").getAsString();

        Quest quest = new Quest(id, title, description);

        if (json.has("icon")) {
            quest.setIcon(json.get("icon").getAsString());
        }
        if (json.has("hidden")) {
            quest.setHidden(json.get("hidden").getAsBoolean());
        }
        if (json.has("deletedTimestamp")) {
            quest.setDeletedTimestamp(json.get("deletedTimestamp").getAsLong());
        }
        if (json.has("group")) {
            quest.setGroup(json.get("group").getAsString());
        }
        if (json.has("x")) {
            quest.setX(json.get("x").getAsInt());
        }
        if (json.has("y")) {
            quest.setY(json.get("y").getAsInt());
        }
        if (json.has("hide_dependency_lines")) {
            quest.setHideDependencyLines(json.get("hide_dependency_lines").getAsBoolean());
        }
        if (json.has("hide_dependent_lines")) {
            quest.setHideDependentLines(json.get("hide_dependent_lines").getAsBoolean());
        }
        if (json.has("icon_scale")) {
            // Only icon_scale is guarded. A value that cannot be read as a double leaves the
            // default 1.0. A malformed value for any other key throws out of fromJson.
            try {
                quest.setIconScale(json.get("icon_scale").getAsDouble());
            } catch (Exception ignored) {}
        }
        if (json.has("line_style")) {
            quest.setLineStyle(json.get("line_style").getAsString());
        }
        // Enhanced property loading
        if (json.has("shape")) {
            quest.setShape(json.get("shape").getAsString());
        }
        if (json.has("size")) {
            quest.setSize(json.get("size").getAsDouble());
        }
        if (json.has("optional")) {
            quest.setOptional(json.get("optional").getAsBoolean());
        }
        if (json.has("min_width")) {
            quest.setMinWidth(json.get("min_width").getAsInt());
        }
        if (json.has("can_repeat")) {
            quest.setCanRepeat(json.get("can_repeat").getAsString());
        }
        if (json.has("dependency_requirement")) {
            quest.setDependencyRequirement(json.get("dependency_requirement").getAsString());
        }
        if (json.has("min_required_dependencies")) {
            quest.setMinRequiredDependencies(json.get("min_required_dependencies").getAsInt());
        }
        if (json.has("max_completable_deps")) {
            quest.setMaxCompletableDeps(json.get("max_completable_deps").getAsInt());
        }
        if (json.has("progression_mode")) {
            quest.setProgressionMode(json.get("progression_mode").getAsString());
        }
        if (json.has("require_sequential_tasks")) {
            quest.setRequireSequentialTasks(json.get("require_sequential_tasks").getAsString());
        }
        if (json.has("invisible_until_completed")) {
            quest.setInvisibleUntilCompleted(json.get("invisible_until_completed").getAsBoolean());
        }
        if (json.has("invisible_until_tasks")) {
            quest.setInvisibleUntilTasks(json.get("invisible_until_tasks").getAsInt());
        }
        if (json.has("hide_text_until_complete")) {
            quest.setHideTextUntilComplete(json.get("hide_text_until_complete").getAsString());
        }
        if (json.has("hide_details_until_startable")) {
            quest.setHideDetailsUntilStartable(json.get("hide_details_until_startable").getAsString());
        }
        if (json.has("hide_until_deps_visible")) {
            quest.setHideUntilDepsVisible(json.get("hide_until_deps_visible").getAsString());
        }
        if (json.has("hide_until_deps_complete")) {
            quest.setHideUntilDepsComplete(json.get("hide_until_deps_complete").getAsString());
        }
        if (json.has("disable_jei")) {
            quest.setDisableJEI(json.get("disable_jei").getAsString());
        }
        if (json.has("hide_lock_icon")) {
            quest.setHideLockIcon(json.get("hide_lock_icon").getAsBoolean());
        }
        if (json.has("guide_page")) {
            quest.setGuidePage(json.get("guide_page").getAsString());
        }
        if (json.has("ignore_reward_blocking")) {
            quest.setIgnoreRewardBlocking(json.get("ignore_reward_blocking").getAsBoolean());
        }
        if (json.has("disable_toast")) {
            quest.setDisableToast(json.get("disable_toast").getAsBoolean());
        }
        if (json.has("subtitle")) {
            quest.setSubtitle(json.get("subtitle").getAsString());
        }
        if (json.has("teamSettings")) {
            // This replaces the default settings object that the constructor created.
            quest.setTeamSettings(TeamQuestSettings.fromJson(json.getAsJsonObject("teamSettings")));
        }

        if (json.has("tags")) {
            JsonArray tagsArray = json.getAsJsonArray("tags");
            for (JsonElement element : tagsArray) {
                quest.addTag(element.getAsString());
            }
        }
        
        if (json.has("dependencies")) {
            JsonArray depsArray = json.getAsJsonArray("dependencies");
            for (JsonElement element : depsArray) {
                quest.addDependency(element.getAsString());
            }
        }

        if (json.has("requirements")) {
            JsonArray reqsArray = json.getAsJsonArray("requirements");
            // i is the index in the JSON array, not in the list being built. If element 1 fails to
            // load, element 2 is still named q1_req_2 while it sits at list index 1.
            for (int i = 0; i < reqsArray.size(); i++) {
                try {
                    JsonObject reqJson = reqsArray.get(i).getAsJsonObject();
                    Requirement req = Requirement.fromJson(reqJson);
                    
                    // CRITICAL: Ensure requirement has a stable ID based on quest ID and position
                    String expectedStableId = id + "_req_" + i;
                    if (!reqJson.has("id")) {
                        // No ID in JSON - use stable ID based on quest + position
                        req.setId(expectedStableId);
                        
                    // Debug output depends on the global QuestoryConfig singleton's debugMode
                    // flag.
                    if (QuestoryConfig.getInstance().debugMode) {
                        Questory.LOGGER.debug("[Questory Debug] Assigned stable ID to requirement: {} (type: {})", expectedStableId, req.getType());
                    }
                    } else {
                        // ID exists in JSON - verify it matches expected stable ID
                        String loadedId = req.getId();
                        // A null loadedId skips the override, so the requirement keeps whatever
                        // Requirement.fromJson produced.
                        if (loadedId != null && !loadedId.equals(expectedStableId)) {
                            // Override with stable ID
                            Questory.LOGGER.warn("[Questory] Requirement ID mismatch for quest {}: loaded={}, expected={}. Using expected ID.", 
                                id, loadedId, expectedStableId);
                            req.setId(expectedStableId);
                        }
                    }
                    
                    quest.addRequirement(req);
                } catch (Exception e) {
                    // A bad requirement is logged with its message and dropped, and loading goes
                    // on with the next element.
                    Questory.LOGGER.error("Failed to load requirement for quest {}: {}", id, e.getMessage());
                }
            }
        }

        if (json.has("rewards")) {
            JsonArray rewardsArray = json.getAsJsonArray("rewards");
            for (int i = 0; i < rewardsArray.size(); i++) {
                try {
                    JsonObject rewardJson = rewardsArray.get(i).getAsJsonObject();
                    Reward reward = Reward.fromJson(rewardJson);
                    
                    // CRITICAL: Ensure reward has a stable ID based on quest ID and position
                    if (!rewardJson.has("id")) {
                        String stableId = id + "_reward_" + i;
                        reward.setId(stableId);
                        
                    if (QuestoryConfig.getInstance().debugMode) {
                        Questory.LOGGER.debug("[Questory Debug] Assigned stable ID to reward: {} (type: {})", stableId, reward.getType());
                    }
                    }
                    
                    quest.addReward(reward);
                } catch (Exception e) {
                    // A bad reward is logged and skipped, so the rewards list can be shorter than
                    // the JSON array.
                    Questory.LOGGER.error("Failed to load reward for quest {}: {}", id, e.getMessage());
                }
            }
        }

        return quest;
    }
}
