/*
 * A requirement met once the stored counter for a statistic reaches a target value. The counter is
 * read from QuestProgress under this requirement's ID; this class only compares and formats it.
 * Statistics whose name contains "_cm" are shown in blocks (value / 100), and the statistic ID is
 * turned into a capitalised display name.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

/**
 * Requirement to complete certain amount of statistics
 */
public class StatisticRequirement extends Requirement {
    private String statistic;
    private int targetValue;
    
    public StatisticRequirement(String statistic, int targetValue) {
        super("statistic");
        this.statistic = statistic;
        this.targetValue = targetValue;
    }
    
    public String getStatistic() {
        return statistic;
    }
    
    public int getTargetValue() {
        return targetValue;
    }
    
    @Override
    public boolean isMet(QuestProgress progress, String questId) {
        // Met when the counter equals or exceeds the target; a never-written counter reads as 0,
        // so a target of 0 or less is met immediately.
        return progress.getRequirementProgress(questId, this) >= targetValue;
    }
    
    @Override
    public String getProgressDisplay(QuestProgress progress, String questId) {
        int current = progress.getRequirementProgress(questId, this);
        
        // Format for distance statistics (convert centimeters to blocks)
        String displayValue;
        // Integer division rounds down per value; e.g. current 1250 and target 10000 show "12/100
        // blocks".
        if (statistic.contains("_cm")) {
            int currentBlocks = current / 100;
            int targetBlocks = targetValue / 100;
            displayValue = currentBlocks + "/" + targetBlocks + " blocks";
        } else {
            displayValue = current + "/" + targetValue;
        }
        
        // Make statistic name more readable
        String friendlyName = getFriendlyName(statistic);
        
        return displayValue + " " + friendlyName;
    }
    
    /**
     * Convert statistic identifier to friendly name
     */
    private String getFriendlyName(String stat) {
        // Extract the actual stat name from minecraft:stat_name format
        String[] parts = stat.split(":");
        // Takes the part after the first colon, or the whole string when there is none; e.g.
        // "minecraft:play_time" gives key "play_time".
        String key = parts.length > 1 ? parts[1] : parts[0];
        
        // Convert underscores to spaces and capitalize
        String[] words = key.split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (result.length() > 0) result.append(" ");
            // Each word is title-cased, so "play_time" becomes "Play Time"; a word equal to "cm"
            // adds no text.
            if (!word.equals("cm")) { // Skip the "cm" unit suffix
                result.append(word.substring(0, 1).toUpperCase())
                      .append(word.substring(1).toLowerCase());
            }
        }
        return result.toString();
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("statistic", statistic);
        // The target is saved under "value", the key fromJson reads it back from.
        json.addProperty("value", targetValue);
        return json;
    }
    
    public static StatisticRequirement fromJson(JsonObject json) {
        String statistic = json.get("statistic").getAsString();
        // Both "statistic" and "value" are required; a missing key makes the chained getter throw.
        int value = json.get("value").getAsInt();
        return new StatisticRequirement(statistic, value);
    }
}
