package org.braretec.questory.telemetry;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for quest heatmap data fetched from Supabase.
 *
 * This class stores aggregated analytics per quest and provides
 * helper methods for calculating visual heat intensity.
 */
public class HeatmapData {

    /**
     * Individual quest statistics data.
     */
    public static class QuestHeatData {
        private final int completionCount;
        private final int uniquePlayers;
        private final double avgCompletionTime;

        public QuestHeatData(int completionCount, int uniquePlayers, double avgCompletionTime) {
            this.completionCount = completionCount;
            this.uniquePlayers = uniquePlayers;
            this.avgCompletionTime = avgCompletionTime;
        }

        public int getCompletionCount() {
            return completionCount;
        }

        public int getUniquePlayers() {
            return uniquePlayers;
        }

        public double getAvgCompletionTime() {
            return avgCompletionTime;
        }

        /**
         * Calculates heat intensity (0.0 = cold, 1.0 = hot) based on completion count.
         * Uses logarithmic scaling for better visual distribution of data.
         *
         * @return Heat intensity in range [0.0, 1.0]
         */
        public double getHeatIntensity() {
            // Counts of 0 and 1 both map to 0.0, which also matches log10(1) = 0.
            if (completionCount <= 1) {
                return 0.0; // Cold
            }
            // At 1000 the log formula reaches exactly 1.0, so this check just caps larger counts.
            if (completionCount >= 1000) {
                return 1.0; // Max heat
            }

            // Logarithmic scaling: log10(count) / log10(1000)
            double logValue = Math.log10(completionCount);
            // Dividing by log10(1000) = 3 gives, for example, 10 -> 0.33 and 100 -> 0.67. Each
            // tenfold rise in count adds a third.
            return Math.min(1.0, logValue / 3.0);
        }
    }

    private final Map<String, QuestHeatData> questData;
    private long fetchedAt;

    public HeatmapData() {
        this.questData = new HashMap<>();
        // The timestamp is set at construction, so an object built for an empty fallback is fresh
        // when it is created.
        this.fetchedAt = System.currentTimeMillis();
    }

    /**
     * Adds quest statistics to the heatmap.
     *
     * @param questId Quest ID
     * @param completionCount Total number of completions
     * @param uniquePlayers Number of unique players who completed the quest
     * @param avgCompletionTime Average completion time
     */
    public void addQuestData(String questId, int completionCount, int uniquePlayers, double avgCompletionTime) {
        // Adding the same quest ID again replaces its earlier statistics.
        questData.put(questId, new QuestHeatData(completionCount, uniquePlayers, avgCompletionTime));
    }

    /**
     * Gets heat data for a quest.
     *
     * @param questId Quest ID
     * @return QuestHeatData, or null if quest not in dataset
     */
    public QuestHeatData getQuestData(String questId) {
        return questData.get(questId);
    }

    /**
     * Checks if heatmap has data for a quest.
     *
     * @param questId Quest ID
     * @return true if quest is in the dataset
     */
    public boolean hasQuestData(String questId) {
        return questData.containsKey(questId);
    }

    /**
     * Gets total number of quests with data.
     */
    public int getQuestCount() {
        return questData.size();
    }

    /**
     * Gets timestamp when this data was fetched.
     */
    public long getFetchedAt() {
        return fetchedAt;
    }

    /**
     * Checks if this data is stale based on TTL.
     *
     * @param ttlSeconds Time-to-live in seconds
     * @return true if data is older than TTL
     */
    public boolean isStale(int ttlSeconds) {
        // Integer division truncates the age to whole seconds, and the data is stale only once
        // that age is strictly greater than the TTL.
        long ageSeconds = (System.currentTimeMillis() - fetchedAt) / 1000;
        return ageSeconds > ttlSeconds;
    }

    /**
     * Gets heat intensity for a quest (0.0 = cold, 1.0 = hot).
     *
     * @param questId Quest ID
     * @return Heat intensity, or 0.0 if quest not in dataset
     */
    public double getIntensity(String questId) {
        QuestHeatData data = questData.get(questId);
        // Both a missing quest and a count of 1 or less give 0.0, so the result alone cannot tell
        // them apart.
        return data != null ? data.getHeatIntensity() : 0.0;
    }

    /**
     * Gets raw completion count for a quest.
     *
     * @param questId Quest ID
     * @return Completion count, or 0 if quest not in dataset
     */
    public int getCompletionCount(String questId) {
        QuestHeatData data = questData.get(questId);
        return data != null ? data.getCompletionCount() : 0;
    }

    /**
     * Gets number of unique players for a quest.
     *
     * @param questId Quest ID
     * @return Unique players, or 0 if quest not in dataset
     */
    public int getUniquePlayers(String questId) {
        QuestHeatData data = questData.get(questId);
        return data != null ? data.getUniquePlayers() : 0;
    }

    /**
     * Gets average completion time for a quest.
     *
     * @param questId Quest ID
     * @return Average time, or 0.0 if quest not in dataset
     */
    public double getAvgCompletionTime(String questId) {
        QuestHeatData data = questData.get(questId);
        return data != null ? data.getAvgCompletionTime() : 0.0;
    }
}
