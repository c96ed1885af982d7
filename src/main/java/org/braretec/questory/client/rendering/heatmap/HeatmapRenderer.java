package org.braretec.questory.client.rendering.heatmap;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.braretec.questory.telemetry.HeatmapData;

/**
 * Renders heatmap visualization on the quest tree.
 * Applies color gradient based on completion intensity:
 * - Cool (blue): Rarely completed
 * - Warm (yellow): Moderately completed
 * - Hot (red): Frequently completed
 */
public class HeatmapRenderer {
    /**
     * Keys are intensities rounded to two decimals, so the cache holds at most about 101 entries
     * for inputs in [0,1]. It is a plain HashMap with no locking, so it assumes calls come from
     * one thread.
     */
    private static final Map<Double, Integer> colorCache = new HashMap<>();

    /**
     * Gets the color for a quest node based on its heatmap intensity.
     * Returns -1 if no heatmap data is available.
     */
    public static int getColorForQuest(String questId, HeatmapData heatmapData) {
        // A null data set and a quest with no data give the same -1 sentinel, so callers must
        // check for -1 before using the value as a color.
        if (heatmapData == null || !heatmapData.hasQuestData(questId)) {
            return -1; // No heatmap data
        }

        double intensity = heatmapData.getIntensity(questId);
        return getColorFromIntensity(intensity);
    }

    /**
     * Converts intensity (0.0-1.0) to RGB color using logarithmic scaling
     * and a heatmap gradient (blue → cyan → green → yellow → red)
     */
    public static int getColorFromIntensity(double intensity) {
        // Cache colors for performance
        double cacheKey = Math.round(intensity * 100) / 100.0; // Round to 2 decimals
        // Rounding happens before the lookup, so intensities 0.504 and 0.496 both map to key 0.5
        // and share one cached color. The color is built from the rounded value, not the raw one.
        return colorCache.computeIfAbsent(cacheKey, HeatmapRenderer::calculateColor);
    }

    /**
     * Calculates the actual color from intensity value
     */
    private static int calculateColor(double intensity) {
        // Clamp intensity
        intensity = Math.max(0.0, Math.min(1.0, intensity));

        // Apply logarithmic scaling for better perceptual distribution
        // log(1 + intensity * 9) / log(10) maps [0,1] to [0,1] logarithmically
        double scaled = Math.log1p(intensity * 9.0) / Math.log(10.0);

        // Create gradient: blue (cold) → cyan → green → yellow → red (hot)
        float r, g, b;

        // Worked example: intensity 0.5 gives log10(1 + 4.5), about 0.74, which lands in the
        // green-to-yellow band. Intensity 0.1 gives log10(1.9), about 0.28, which lands in the
        // blue-to-cyan band. The low end is stretched out.
        if (scaled < 0.2) {
            // Dark blue to blue (0.0 - 0.2)
            float t = (float) (scaled / 0.2);
            // Each band's end color matches the next band's start color. Dark blue (0, 0, 0.5)
            // rises to (0.1, 0.1, 1.0), and the next band keeps r=0.1 and b=1.0, so there is no
            // visible step at 0.2.
            r = 0.0f + (0.1f * t);
            g = 0.0f + (0.1f * t);
            b = 0.5f + (0.5f * t);
        } else if (scaled < 0.4) {
            // Blue to cyan (0.2 - 0.4)
            float t = (float) ((scaled - 0.2) / 0.2);
            r = 0.1f;
            g = 0.1f + (0.9f * t);
            b = 1.0f;
        } else if (scaled < 0.6) {
            // Cyan to green (0.4 - 0.6)
            float t = (float) ((scaled - 0.4) / 0.2);
            r = 0.1f;
            g = 1.0f;
            b = 1.0f - (1.0f * t);
        } else if (scaled < 0.8) {
            // Green to yellow (0.6 - 0.8)
            float t = (float) ((scaled - 0.6) / 0.2);
            r = 0.1f + (0.9f * t);
            g = 1.0f;
            b = 0.0f;
        } else {
            // Yellow to red (0.8 - 1.0)
            float t = (float) ((scaled - 0.8) / 0.2);
            // A scaled value of exactly 1.0 gives t=1, which is pure red (1, 0, 0). The clamp
            // above keeps t from going past 1.
            r = 1.0f;
            g = 1.0f - (1.0f * t);
            b = 0.0f;
        }

        // Convert to ARGB format (0xAARRGGBB)
        return 0xFF000000 | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | ((int)(b * 255));
    }

    /**
     * Generates tooltip text for a quest based on heatmap data
     */
    public static String formatTooltip(String questId, HeatmapData heatmapData) {
        // This uses the same no-data test as getColorForQuest, so a quest with no color also gets
        // this placeholder tooltip.
        if (heatmapData == null || !heatmapData.hasQuestData(questId)) {
            return "§7No analytics data available";
        }

        int completions = heatmapData.getCompletionCount(questId);
        int uniquePlayers = heatmapData.getUniquePlayers(questId);
        // The value is treated as epoch seconds (see formatDate), not as a duration. It is cast to
        // long, which drops any fractional seconds.
        double avgTimestamp = heatmapData.getAvgCompletionTime(questId);

        StringBuilder tooltip = new StringBuilder();
        tooltip.append("§6§lQuest Analytics\n");
        tooltip.append("§7Completions: §f").append(completions).append("\n");
        tooltip.append("§7Unique Players: §f").append(uniquePlayers).append("\n");

        // Zero or negative means there is no average, so the date line is left out and the tooltip
        // ends after the player count line.
        if (avgTimestamp > 0) {
            tooltip.append("§7Avg Date: §f").append(formatDate((long)avgTimestamp));
        }

        return tooltip.toString();
    }

    /**
     * Formats epoch timestamp to readable date
     */
    private static String formatDate(long epochSeconds) {
        try {
            Instant instant = Instant.ofEpochSecond(epochSeconds);
            // The date is shown in the JVM default time zone, so the same timestamp can print as a
            // different day on different machines.
            ZonedDateTime zdt = instant.atZone(ZoneId.systemDefault());
            return DateTimeFormatter.ofPattern("yyyy-MM-dd").format(zdt);
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Clears the color cache (useful when heatmap data changes)
     */
    public static void clearCache() {
        // Call this if the color mapping changes. Entries are keyed only by intensity, so the
        // cache alone does not go stale when data changes.
        colorCache.clear();
    }
}
