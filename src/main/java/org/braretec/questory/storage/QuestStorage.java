package org.braretec.questory.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.GroupNode;
import org.braretec.questory.quest.Quest;

/**
 * Handles saving and loading quest definitions to/from JSON files.
 *
 * Storage structure (inside the data directory):
 * - quests/<quest_id>.json
 * - quests/<group>/<quest_id>.json (optional group folders)
 * - chapters/<chapter_title>.json
 * - group_tree.json
 *
 * Each quest is stored in its own file.
 */
public class QuestStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /** Base directory for quest files */
    private final Path questsPath;

    /** Base directory for chapter data files */
    private final Path chaptersPath;

    /** File path for the group tree JSON */
    private final Path groupTreeFile;

    /** The file each loaded or saved quest lives in, by quest id; a quest is saved back to it */
    private final Map<String, Path> loadedQuestFiles = new HashMap<>();

    /**
     * Constructs a QuestStorage instance.
     *
     * @param dataPath The base data directory
     */
    public QuestStorage(Path dataPath) {
        this.questsPath = dataPath.resolve("quests");
        this.chaptersPath = dataPath.resolve("chapters");
        // The group tree file sits directly in the data directory, beside the quests and chapters
        // folders.
        this.groupTreeFile = dataPath.resolve("group_tree.json");
        
        // Ensure directories exist
        try {
            // Failures here are only logged; later saves create parent directories again before
            // writing.
            Files.createDirectories(questsPath);
            Files.createDirectories(chaptersPath);
        } catch (IOException e) {
            System.err.println("Failed to create data directories: " + e.getMessage());
        }
    }

    /**
     * Loads all quests from the quests directory.
     *
     * @return Map of quest ID to loaded quest
     */
    public Map<String, Quest> loadAllQuests() {
        Map<String, Quest> quests = new HashMap<>();
        
        try {
            // Ensure directory exists
            if (!Files.exists(questsPath)) {
                System.out.println("Quests directory does not exist, creating it...");
                Files.createDirectories(questsPath);
                // A freshly created directory cannot hold any files, so scanning it is skipped.
                return quests; // Return empty map if just created
            }

            // Recursively load all .json files
            loadQuestsFromDirectory(questsPath, quests);
            
            System.out.println("Loaded " + quests.size() + " quests");
        } catch (IOException e) {
            System.err.println("Error loading quests: " + e.getMessage());
            e.printStackTrace();
        }
        
        return quests;
    }

    /**
     * Walks subfolders recursively so quests saved under group folders are found. The folder a
     * file sits in is not used; the quest's id and group come from its JSON.
     */
    private void loadQuestsFromDirectory(Path directory, Map<String, Quest> quests) throws IOException {
        if (!Files.exists(directory) || !Files.isDirectory(directory)) {
            return;
        }

        try (Stream<Path> paths = Files.list(directory)) {
            paths.forEach(path -> {
                try {
                    // The lambda cannot throw a checked IOException, so the recursive call's
                    // exception is caught and logged per path, and the scan continues.
                    if (Files.isDirectory(path)) {
                        // Recursively load from subdirectories
                        loadQuestsFromDirectory(path, quests);
                    } else if (path.toString().endsWith(".json")) {
                        Quest quest = loadQuestFromFile(path);
                        if (quest != null) {
                            // Quest ids are keys; if two files hold the same id, whichever is
                            // visited last wins, and Files.list gives no order guarantee.
                            quests.put(quest.getId(), quest);
                            loadedQuestFiles.put(quest.getId(), path);
                        }
                    }
                } catch (IOException e) {
                    System.err.println("Error processing path " + path + ": " + e.getMessage());
                }
            });
        }
    }

    /**
     * Loads a single quest from a JSON file.
     *
     * @param file The path to the quest JSON file
     * @return The loaded quest, or null if loading failed
     */
    public Quest loadQuestFromFile(Path file) {
        try {
            String content = Files.readString(file);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            return Quest.fromJson(json);
        } catch (Exception e) {
            // Catching Exception rather than IOException also covers malformed JSON and fromJson
            // failures, so one bad file never stops loadAllQuests.
            System.err.println("Failed to load quest from " + file + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves a quest to its JSON file.
     *
     * @param quest The quest to save
     * @return True if saved successfully, false otherwise
     */
    public boolean saveQuest(Quest quest) {
        try {
            Path questFile = getQuestFile(quest);
            
            // Ensure parent directory exists
            Files.createDirectories(questFile.getParent());
            
            String json = GSON.toJson(quest.toJson());
            Files.writeString(questFile, json);
            loadedQuestFiles.put(quest.getId(), questFile);
            
            return true;
        } catch (IOException e) {
            System.err.println("Failed to save quest " + quest.getId() + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves multiple quests.
     *
     * @param quests The quests to save
     */
    public void saveAllQuests(Collection<Quest> quests) {
        for (Quest quest : quests) {
            saveQuest(quest);
        }
    }

    /**
     * Loads all chapter metadata files.
     */
    public Map<String, ChapterData> loadAllChapters() {
        Map<String, ChapterData> chapters = new HashMap<>();
        try {
            if (!Files.exists(chaptersPath)) {
                Files.createDirectories(chaptersPath);
                return chapters;
            }

            try (Stream<Path> paths = Files.list(chaptersPath)) {
                paths.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                    try {
                        String content = Files.readString(p);
                        JsonObject json = JsonParser.parseString(content).getAsJsonObject();
                        ChapterData cd = ChapterData.fromJson(json);
                        // Chapters are keyed by their raw title, not the sanitized file name, so
                        // two titles that sanitize to the same file name still load as distinct
                        // keys, but only one file can exist on disk.
                        chapters.put(cd.getTitle(), cd);
                    } catch (Exception e) {
                        System.err.println("Failed to load chapter data from " + p + ": " + e.getMessage());
                    }
                });
            }
        } catch (IOException e) {
            System.err.println("Error loading chapters: " + e.getMessage());
        }
        return chapters;
    }

    /**
     * Saves chapter data to its own file.
     */
    public boolean saveChapter(ChapterData chapter) {
        try {
            Path file = getChapterFile(chapter);
            Files.createDirectories(file.getParent());
            String json = GSON.toJson(chapter.toJson());
            Files.writeString(file, json);
            return true;
        } catch (IOException e) {
            System.err.println("Failed to save chapter " + chapter.getTitle() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Saves all chapters.
     */
    public void saveAllChapters(Collection<ChapterData> chapters) {
        for (ChapterData c : chapters) {
            saveChapter(c);
        }
    }

    /**
     * Saves the group tree JSON file.
     * @param root root node of the group tree
     * @return true if saved successfully
     */
    public boolean saveGroupTree(GroupNode root) {
        try {
            // A null root returns false without writing, leaving any existing group tree file
            // untouched.
            if (root == null) return false;
            Files.createDirectories(groupTreeFile.getParent());
            String json = GSON.toJson(root.toJson());
            Files.writeString(groupTreeFile, json);
            return true;
        } catch (IOException e) {
            System.err.println("Failed to save group tree: " + e.getMessage());
            return false;
        }
    }

    /**
     * Loads the group tree JSON file, if present.
     * @return root GroupNode or null
     */
    public GroupNode loadGroupTree() {
        try {
            // Absence of the file is not an error; callers get null, the same as on a parse
            // failure.
            if (!Files.exists(groupTreeFile)) return null;
            String content = Files.readString(groupTreeFile);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            return GroupNode.fromJson(json);
        } catch (Exception e) {
            System.err.println("Failed to load group tree: " + e.getMessage());
            return null;
        }
    }

    private Path getChapterFile(ChapterData chapter) {
        // Every character outside letters, digits, '-' and '_' becomes '_', so "Chapter 1: Wood"
        // is stored as Chapter_1__Wood.json.
        String name = chapter.getTitle().replaceAll("[^a-zA-Z0-9-_]", "_");
        return chaptersPath.resolve(name + ".json");
    }


    /**
     * Deletes a quest file.
     *
     * @param questId The ID of the quest to delete
     * @return True if deleted successfully
     */
    public boolean deleteQuest(String questId) {
        try {
            // The file the quest was loaded from or saved to is used; otherwise the top-level
            // quests folder is checked.
            Path questFile = loadedQuestFiles.getOrDefault(questId, questsPath.resolve(questId + ".json"));
            if (Files.exists(questFile)) {
                Files.delete(questFile);
                loadedQuestFiles.remove(questId);
                return true;
            }
            return false;
        } catch (IOException e) {
            System.err.println("Failed to delete quest " + questId + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Gets the appropriate file path for a quest.
     * Supports optional group folders.
     *
     * @param quest The quest
     * @return The file path
     */
    private Path getQuestFile(Quest quest) {
        // A quest loaded from a file is saved back to that file, wherever it lies
        Path loaded = loadedQuestFiles.get(quest.getId());
        if (loaded != null) {
            return loaded;
        }

        String group = quest.getGroup();

        // A null group or "default" keeps the quest at the top level; any other value becomes a
        // subfolder name used as given, without sanitizing.
        if (group != null && !group.equals("default")) {
            return questsPath.resolve(group).resolve(quest.getId() + ".json");
        }

        // Default: quests/quest_id.json
        return questsPath.resolve(quest.getId() + ".json");
    }

    /**
     * Creates an example quest for testing/demonstration.
     */
    public void createExampleQuest() {
        // The resulting file goes to quests/quest_get_wood.json only if the new Quest's group is
        // null or "default", and overwrites any existing file with that name.
        Quest exampleQuest = new Quest(
            "quest_get_wood",
            "Getting Started",
            "Punch a tree to collect wood."
        );

        exampleQuest.setIcon("minecraft:oak_log");

        // Add a requirement: gather 1 oak log
        org.braretec.questory.quest.ItemRequirement woodReq =
            new org.braretec.questory.quest.ItemRequirement(
                "minecraft:oak_log", 1);
        exampleQuest.addRequirement(woodReq);

        // Add rewards
        org.braretec.questory.quest.ItemReward axeReward =
            new org.braretec.questory.quest.ItemReward("minecraft:stone_axe", 1);

        org.braretec.questory.quest.XpReward xpReward =
            new org.braretec.questory.quest.XpReward(100);

        exampleQuest.addReward(axeReward);
        exampleQuest.addReward(xpReward);

        saveQuest(exampleQuest);
        System.out.println("Created example quest: quest_get_wood");
    }
}
