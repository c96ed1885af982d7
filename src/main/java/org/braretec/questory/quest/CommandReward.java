/*
 * Runs a stored server command as a quest reward. On grant, the raw command has its player
 * placeholders replaced, then OPAC placeholders when config allows. It is then dispatched through
 * the server's command manager with a source built at permission level 4 around the player. The
 * command text is kept unsubstituted, so each grant substitutes fresh values. fromJson and toJson
 * carry the command and optional display name to and from JSON.
 */
package org.braretec.questory.quest;

import com.google.gson.JsonObject;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.integration.OPACPlaceholders;

public class CommandReward extends Reward {
    private String command;
    private String displayName;
    
    public CommandReward(String command, String displayName) {
        super("command");
        this.command = command;
        this.displayName = displayName;
    }
    
    public String getCommand() {
        return command;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    @Override
    public void grant(class_3222 player) {
        // Replace placeholders in command
        String processedCommand = command
            .replace("{player}", player.method_7334().getName())
            .replace("{uuid}", player.method_5845())
            .replace("{x}", String.valueOf((int) player.method_23317()))
            .replace("{y}", String.valueOf((int) player.method_23318()))
            .replace("{z}", String.valueOf((int) player.method_23321()));
        
        // Process OPAC placeholders if enabled
        try {
            QuestoryConfig cfg = QuestoryConfig.getInstance();
            // OPAC placeholders are substituted only when both integration and placeholders are
            // enabled. The built-in placeholders above are already replaced by then.
            if (cfg.opacIntegrationEnabled && cfg.opacEnablePlaceholders) {
                processedCommand = OPACPlaceholders.process(processedCommand, player);
            }
        } catch (Throwable ignored) {
            // Config not loaded or OPAC integration not available
        }
        
        // Get command source for operator-level execution
        class_2168 source = new class_2168(
            player,
            player.method_19538(),
            player.method_5802(),
            player.method_51469(),
            4, // Permission level 4 (operator)
            player.method_5477().getString(),
            player.method_5476(),
            player.field_13995,
            player
        );
        
        // Execute command
        try {
            // The dispatch result is ignored, and the player gets no message either way.
            player.field_13995.method_3734().method_44252(source, processedCommand);
        } catch (Exception e) {
            // A failure is only printed to stderr. grant still returns normally, so its caller
            // cannot tell that the command failed.
            System.err.println("Failed to execute reward command: " + processedCommand);
            e.printStackTrace();
        }
    }
    
    @Override
    public String getDisplayString() {
        // Only null falls back to the generic label; an empty display name is returned as is.
        return displayName != null ? displayName : "Execute Command";
    }
    
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("command", command);
        // The key is left out when the display name is null, so fromJson reads it back as null.
        if (displayName != null) {
            json.addProperty("displayName", displayName);
        }
        return json;
    }
    
    public static CommandReward fromJson(JsonObject json) {
        // "command" is required. If it is missing, json.get returns null and getAsString throws a
        // NullPointerException.
        String command = json.get("command").getAsString();
        String displayName = json.has("displayName") ? json.get("displayName").getAsString() : null;
        return new CommandReward(command, displayName);
    }
}
