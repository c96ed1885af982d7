/*
 * Suggests tags for a quest by scanning its title and description against keyword patterns and
 * mapping requirement and reward types to tags. It also adds one difficulty tag from a score, plus
 * tags from the optional and repeat settings. The static block fills the shared TAG_PATTERNS map
 * once, and every analysis method adds into one caller-supplied set. getNewSuggestions drops tags
 * the quest already has, applyTags appends to the quest's tag list, and autoApplyTags chains the
 * two and reports how many were added.
 */
package org.braretec.questory.quest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Automatically detects and suggests tags for quests based on their content.
 */
public class TagAutoDetector {
    
    // Tag detection patterns
    private static final Map<String, List<Pattern>> TAG_PATTERNS = new HashMap<>();
    
    static {
        // Combat-related patterns
        addTagPatterns("combat", Arrays.asList(
            "kill", "defeat", "slay", "fight", "battle", "combat", "weapon", "armor",
            "sword", "bow", "arrow", "shield", "enemy", "mob", "boss", "pvp"
        ));
        
        // Mining/resource-related patterns  
        addTagPatterns("mining", Arrays.asList(
            "mine", "ore", "pickaxe", "dig", "cave", "underground", "quarry",
            "coal", "iron", "gold", "diamond", "emerald", "nether"
        ));
        
        // Building-related patterns
        addTagPatterns("building", Arrays.asList(
            "build", "construct", "place", "house", "structure", "base", "home",
            "wall", "floor", "roof", "door", "window", "decoration"
        ));
        
        // Farming-related patterns
        addTagPatterns("farming", Arrays.asList(
            "farm", "crop", "plant", "grow", "harvest", "wheat", "carrot",
            "potato", "seed", "hoe", "till", "water", "animal", "breed"
        ));
        
        // Crafting-related patterns
        addTagPatterns("crafting", Arrays.asList(
            "craft", "create", "make", "recipe", "workbench", "furnace",
            "smelt", "anvil", "enchant", "brew", "potion"
        ));
        
        // Exploration-related patterns
        addTagPatterns("exploration", Arrays.asList(
            "explore", "discover", "find", "visit", "travel", "biome",
            "dimension", "village", "temple", "dungeon", "portal", "end", "nether"
        ));
        
        // Trading-related patterns
        addTagPatterns("trading", Arrays.asList(
            "trade", "buy", "sell", "merchant", "villager", "emerald",
            "shop", "currency", "economy", "market"
        ));
        
        // Magic-related patterns
        addTagPatterns("magic", Arrays.asList(
            "magic", "spell", "enchant", "potion", "brew", "alchemy",
            "wizard", "mana", "arcane", "mystical"
        ));
        
        // Technology-related patterns
        addTagPatterns("technology", Arrays.asList(
            "machine", "automation", "power", "energy", "electric", "tech",
            "generator", "engine", "circuit", "wire", "cable"
        ));
        
        // Collection-related patterns
        addTagPatterns("collection", Arrays.asList(
            "collect", "gather", "obtain", "acquire", "get", "find", "item"
        ));
    }
    
    /**
     * Each keyword is inserted into the regex as is, so keywords must be plain word characters.
     * Calling this again with the same tag replaces that tag's earlier list.
     */
    private static void addTagPatterns(String tag, List<String> keywords) {
        List<Pattern> patterns = new ArrayList<>();
        for (String keyword : keywords) {
            // The pattern matches a whole word that starts with the keyword, ignoring case: "mine"
            // matches "Miners" and "mineral", while "gold" does not match inside "marigold".
            patterns.add(Pattern.compile("\\b" + keyword + "\\w*\\b", Pattern.CASE_INSENSITIVE));
        }
        TAG_PATTERNS.put(tag, patterns);
    }
    
    /**
     * Analyzes a quest and suggests appropriate tags
     */
    public static Set<String> suggestTags(Quest quest) {
        // A HashSet merges the same tag coming from several sources, and its iteration order is
        // not fixed.
        Set<String> suggestedTags = new HashSet<>();
        
        // Analyze quest title and description
        analyzeText(quest.getTitle(), suggestedTags);
        // analyzeText skips a null or empty description, so quests without one are handled here.
        analyzeText(quest.getDescription(), suggestedTags);
        
        // Analyze requirements
        for (Requirement req : quest.getRequirements()) {
            // Only the requirement type is read here. Other requirement fields play no part in the
            // suggestions.
            analyzeRequirement(req, suggestedTags);
        }
        
        // Analyze rewards
        for (Reward reward : quest.getRewards()) {
            analyzeReward(reward, suggestedTags);
        }
        
        // Add difficulty-based tags
        analyzeDifficulty(quest, suggestedTags);
        
        // Add optional tag
        if (quest.isOptional()) {
            suggestedTags.add("optional");
        }
        
        // Add repeatability tags
        if (!"default".equals(quest.getCanRepeat()) && !"false".equals(quest.getCanRepeat())) {
            suggestedTags.add("repeatable");
        }
        
        return suggestedTags;
    }
    
    private static void analyzeText(String text, Set<String> tags) {
        if (text == null || text.isEmpty()) return;
        
        // Keywords such as "nether", "emerald", "enchant" and "find" appear under two tags, so one
        // word in the text can add both tags.
        for (Map.Entry<String, List<Pattern>> entry : TAG_PATTERNS.entrySet()) {
            String tag = entry.getKey();
            List<Pattern> patterns = entry.getValue();
            
            for (Pattern pattern : patterns) {
                // find() searches anywhere in the text. The break stops at the first matching
                // keyword, because one hit is enough to add the tag.
                if (pattern.matcher(text).find()) {
                    tags.add(tag);
                    break; // Found match for this tag, no need to check other patterns
                }
            }
        }
    }
    
    private static void analyzeRequirement(Requirement req, Set<String> tags) {
        // The type is lowercased, so "KILL" and "Kill_Entity" reach the same case. Types not
        // listed in the switch add no tag.
        String type = req.getType().toLowerCase();
        
        switch (type) {
            case "kill", "kill_entity", "entity_kill" -> {
                tags.add("combat");
            }
            case "mine", "break_block" -> {
                tags.add("mining");
            }
            case "place", "place_block" -> {
                tags.add("building");
            }
            case "craft", "craft_item", "item_craft" -> {
                tags.add("crafting");
            }
            case "collect", "item", "item_obtain" -> {
                tags.add("collection");
            }
            case "visit", "location", "dimension", "biome" -> {
                tags.add("exploration");
            }
            case "trade" -> {
                tags.add("trading");
            }
        }
    }
    
    private static void analyzeReward(Reward reward, Set<String> tags) {
        // equalsIgnoreCase returns false for a null type, so a reward without a type adds nothing.
        if ("command".equalsIgnoreCase(reward.getType())) {
            tags.add("special");
        }
        
        if ("xp".equalsIgnoreCase(reward.getType()) || "xp_levels".equalsIgnoreCase(reward.getType())) {
            tags.add("progression");
        }
    }
    
    /**
     * Each quest gets exactly one of hard, medium, easy or tutorial. For example, 2 dependencies
     * and 3 requirements give 2*2 + 3*3 = 13, which is medium. With 6 rewards the score rises by 2
     * to 15, which is still medium. A quest with no dependencies, no requirements and at most 5
     * rewards scores 0 and gets "tutorial".
     */
    private static void analyzeDifficulty(Quest quest, Set<String> tags) {
        // Simple heuristics for difficulty
        int difficultyScore = 0;
        
        // More dependencies = harder
        difficultyScore += quest.getDependencies().size() * 2;
        
        // More requirements = harder
        difficultyScore += quest.getRequirements().size() * 3;
        
        // Many rewards might indicate difficulty
        if (quest.getRewards().size() > 5) {
            difficultyScore += 2;
        }
        
        // Apply difficulty tags
        if (difficultyScore >= 20) {
            tags.add("hard");
        } else if (difficultyScore >= 10) {
            tags.add("medium");
        } else if (difficultyScore > 0) {
            tags.add("easy");
        } else {
            tags.add("tutorial");
        }
    }
    
    /**
     * Gets only the newly suggested tags that don't already exist on the quest
     */
    public static Set<String> getNewSuggestions(Quest quest) {
        Set<String> suggested = suggestTags(quest);
        Set<String> existing = getAppliedTags(quest);
        
        // removeAll changes only the new set built by suggestTags. The comparison is exact, so an
        // existing "Combat" does not remove a suggested "combat".
        suggested.removeAll(existing);
        return suggested;
    }
    
    /**
     * Gets the tags currently applied to a quest
     */
    public static Set<String> getAppliedTags(Quest quest) {
        // Returns a copy, so removing from the result in getNewSuggestions leaves the quest's tag
        // list unchanged.
        return new HashSet<>(quest.getTags());
    }
    
    /**
     * Applies suggested tags to a quest
     */
    public static void applyTags(Quest quest, Set<String> tagsToApply) {
        // Tags are added directly to the list that getTags returns. The contains check skips tags
        // that list already holds.
        List<String> currentTags = quest.getTags();
        
        for (String tag : tagsToApply) {
            if (!currentTags.contains(tag)) {
                currentTags.add(tag);
            }
        }
    }
    
    /**
     * Auto-applies all suggested tags to a quest
     */
    public static int autoApplyTags(Quest quest) {
        Set<String> suggestions = getNewSuggestions(quest);
        applyTags(quest, suggestions);
        // The count covers only tags that were not already on the quest, because getNewSuggestions
        // removed the others before applying.
        return suggestions.size();
    }
    
    /**
     * Gets all available tag categories
     */
    public static Set<String> getAllTagCategories() {
        // Only the ten keyword categories are returned. Tags such as "optional", "hard", "special"
        // and "progression" come from other rules and are not included. The returned copy keeps
        // callers from changing the map's keys.
        return new HashSet<>(TAG_PATTERNS.keySet());
    }
}
