/*
 * Reward that awards advancement criteria to a player: one named criterion, or every criterion
 * name the player's progress lists when none is set. grant parses the stored ID, scans every
 * advancement from field_13995 for the first match and awards through method_12878. Any exception
 * inside grant is dropped, so a bad ID or failed lookup never reaches the caller. toJson and
 * fromJson round-trip the ID under "advancement" and an optional "criterion" key.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class AdvancementReward extends Reward {
    private String advancementId;
    private String criterion;

    public AdvancementReward(String advancementId, String criterion) {
        super("advancement");
        this.advancementId = advancementId;
        this.criterion = criterion;
    }

    public String getAdvancementId() {
        return advancementId;
    }

    public String getCriterion() {
        return criterion;
    }

    public void setAdvancementId(String advancementId) {
        this.advancementId = advancementId;
    }

    public void setCriterion(String criterion) {
        this.criterion = criterion;
    }

    @Override
    public void grant(class_3222 player) {
        try {
            if (player.field_13995 == null) {
                return;
            }

            // A null from method_12829 ends grant with nothing awarded.
            class_2960 advId = class_2960.method_12829(advancementId);
            if (advId == null) {
                return;
            }

            // Find the advancement matching the configured ID
            for (class_161 advancement : player.field_13995.method_3851().method_12893()) {
                // Try to get the ID via reflection
                boolean matches = false;
                // The ID accessor is found by name, trying getId and then id; if both fail, the
                // advancement matches whenever its toString text contains the ID.
                try {
                    Object reflectId = advancement.getClass().getMethod("getId").invoke(advancement);
                    matches = advId.equals(reflectId);
                } catch (Exception e) {
                    // Try alternative methods
                    try {
                        Object reflectId = advancement.getClass().getMethod("id").invoke(advancement);
                        matches = advId.equals(reflectId);
                    } catch (Exception e2) {
                        // Fall back to string comparison
                        matches = advancement.toString().contains(advId.toString());
                    }
                }

                if (matches) {
                    class_167 progress = player.method_14236().method_12882(advancement);

                    // An empty criterion string is treated like null, so both cases award every
                    // criterion listed by method_731.
                    if (criterion != null && !criterion.isEmpty()) {
                        // Award specific criterion only
                        player.method_14236().method_12878(advancement, criterion);
                    } else {
                        // Award all criteria to complete the advancement
                        for (String c : progress.method_731()) {
                            player.method_14236().method_12878(advancement, c);
                        }
                    }
                    // Only the first matching advancement is awarded; the scan stops here.
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public String getDisplayString() {
        String desc = "Grant advancement: " + advancementId;
        if (criterion != null && !criterion.isEmpty()) {
            desc += " [" + criterion + "]";
        }
        return desc;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "advancement");
        json.addProperty("advancement", advancementId);
        // The key is left out when the criterion is null or empty, so fromJson reads it back as
        // null, e.g. {"type":"advancement","advancement":"x:y"}.
        if (criterion != null && !criterion.isEmpty()) {
            json.addProperty("criterion", criterion);
        }
        return json;
    }

    public static AdvancementReward fromJson(JsonObject json) {
        // The advancement key is required: if it is missing, json.get returns null and the call
        // throws.
        String advancementId = json.get("advancement").getAsString();
        String criterion = json.has("criterion") ? json.get("criterion").getAsString() : null;
        return new AdvancementReward(advancementId, criterion);
    }
}
