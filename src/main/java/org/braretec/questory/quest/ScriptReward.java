/*
 * A reward that runs user-written script text for a player. At grant time it fills in player
 * placeholders, optionally runs OPAC placeholder processing, then submits "kubejs run_server" with
 * the quoted text through the server command dispatcher at permission level 4. If that command
 * throws or returns 0 or less, each non-blank, non-"//" line of the processed text is run as a
 * server command instead.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.integration.OPACPlaceholders;

/**
 * Reward that executes a KubeJS script
 */
public class ScriptReward extends Reward {
    private String script;
    private String displayName;
    
    public ScriptReward(String script, String displayName) {
        super("script");
        // Null is stored as "", so grant's blank check and toJson never see a null script.
        this.script = script != null ? script : "";
        this.displayName = displayName;
    }
    
    public String getScript() {
        return script;
    }
    
    public void setScript(String script) {
        this.script = script != null ? script : "";
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    @Override
    public void grant(class_3222 player) {
        // A blank script grants nothing and runs no command.
        if (script == null || script.trim().isEmpty()) {
            return;
        }
        
        // Coordinates are cast to int, truncating toward zero; e.g. x = -3.7 becomes "-3" and y =
        // 64.9 becomes "64".
        String processedScript = script
            .replace("{player}", player.method_7334().getName())
            .replace("{uuid}", player.method_5845())
            .replace("{x}", String.valueOf((int)player.method_23317()))
            .replace("{y}", String.valueOf((int)player.method_23318()))
            .replace("{z}", String.valueOf((int)player.method_23321()));

        // Apply OPAC placeholders if enabled
        try {
            // OPAC processing runs only when both config switches are on; any Throwable is
            // swallowed so the script still runs with just the built-in placeholders.
            QuestoryConfig cfg = QuestoryConfig.getInstance();
            if (cfg.opacIntegrationEnabled && cfg.opacEnablePlaceholders) {
                processedScript = OPACPlaceholders.process(processedScript, player);
            }
        } catch (Throwable ignored) {}
        
        // Execute the KubeJS script
        try {
            // Get the command source for the player
            class_2168 source = new class_2168(
                player,
                player.method_19538(),
                player.method_5802(),
                player.method_51469(),
                4, // Permission level
                player.method_5477().getString(),
                player.method_5476(),
                player.field_13995,
                player
            );
            
            // Execute as: "kubejs run_server <script>"
            String kubeCommand = "kubejs run_server " + escapeForCommand(processedScript);
            
            // A result of 0 or less is turned into an exception so that it and a thrown dispatch
            // error both take the line-by-line path below.
            try {
                // The command reports failure (no KubeJS, or the script failed) as a result of 0.
                if (player.field_13995.method_3734().method_44252(
                    source,
                    kubeCommand
                ) <= 0) {
                    throw new Exception("kubejs run_server failed");
                }
            } catch (Exception e) {
                // If that fails, just execute the script content as server commands
                String[] lines = processedScript.split("\n");
                // E.g. "say hi\n// note\n  give {player} stone" runs "say hi" and the give command
                // with the player's name filled in, skipping the comment line.
                for (String line : lines) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("//")) {
                        try {
                            player.field_13995.method_3734().method_44252(source, line);
                        } catch (Exception ex) {
                            // A failing line is logged and the loop continues with the next one.
                            System.err.println("[Questory] Failed to execute script line: " + line);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the dispatch attempt, such as building the command source.
            System.err.println("[Questory] Failed to execute script reward");
            e.printStackTrace();
        }
    }
    
    /**
     * Backslash-escapes double and single quotes only; e.g. say "hi" becomes say \"hi\". The
     * fallback lines use the unescaped text.
     */
    private String escapeForCommand(String script) {
        // Escape quotes and special characters
        return script.replace("\"", "\\\"").replace("'", "\\'");
    }
    
    @Override
    public String getDisplayString() {
        // A null or blank display name falls back to the fixed label.
        return (displayName != null && !displayName.trim().isEmpty()) ? displayName : "Execute KubeJS Script";
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        // No "id" is written; Quest.fromJson gives the reloaded reward its stable position-based ID.
        json.addProperty("script", script);
        // A blank display name is omitted, and fromJson then reads it back as null.
        if (displayName != null && !displayName.trim().isEmpty()) {
            json.addProperty("displayName", displayName);
        }
        return json;
    }
    
    public static ScriptReward fromJson(JsonObject json) {
        // A missing "script" loads as an empty script, which grant treats as doing nothing.
        String script = json.has("script") ? json.get("script").getAsString() : "";
        String displayName = json.has("displayName") ? json.get("displayName").getAsString() : null;
        return new ScriptReward(script, displayName);
    }
}
