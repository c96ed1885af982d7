/*
 * Converts an FTB Quests folder of SNBT files into Questory quests, chapter metadata, a chapter
 * group tree and a theme, and hands them to QuestStorage, QuestManager and QuestTheme.
 * importFromFTBQuests drives one run: it loads lang translations, converts every quest file under
 * quests/ (strict SNBT parsing first, with regex and brace-balancing fallbacks when parsing
 * fails), resolves dependencies and lays out unplaced quests, then reads chapter files and
 * chapter_groups.snbt, remaps group keys, saves, and finally applies the theme. The instance maps
 * are the state these steps share. The translation maps must be filled before quests are
 * converted. idMapping must be filled before dependencies, chapter images, quest links and the
 * theme are remapped, and the chapter-to-group maps must be filled before the group tree is
 * populated. On most paths FTB grid positions are multiplied by 45 to get GUI units, and § or &
 * formatting codes are rewritten as tag pairs such as <red>…</red>.
 */
package org.braretec.questory.importer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.braretec.questory.client.gui.TextFormatter;
import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.AdvancementRequirement;
import org.braretec.questory.quest.AdvancementReward;
import org.braretec.questory.quest.BiomeRequirement;
import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.ChapterImage;
import org.braretec.questory.quest.CheckmarkRequirement;
import org.braretec.questory.quest.ChoiceReward;
import org.braretec.questory.quest.CommandReward;
import org.braretec.questory.quest.CraftingRequirement;
import org.braretec.questory.quest.CurrencyReward;
import org.braretec.questory.quest.CustomRequirement;
import org.braretec.questory.quest.DimensionRequirement;
import org.braretec.questory.quest.EnergyRequirement;
import org.braretec.questory.quest.EntityKillRequirement;
import org.braretec.questory.quest.FluidRequirement;
import org.braretec.questory.quest.GroupNode;
import org.braretec.questory.quest.ItemRequirement;
import org.braretec.questory.quest.ItemReward;
import org.braretec.questory.quest.ItemTagRequirement;
import org.braretec.questory.quest.LocationRequirement;
import org.braretec.questory.quest.LootReward;
import org.braretec.questory.quest.ObservationRequirement;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestLink;
import org.braretec.questory.quest.RandomReward;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.StageRequirement;
import org.braretec.questory.quest.StageReward;
import org.braretec.questory.quest.StatisticRequirement;
import org.braretec.questory.quest.StructureRequirement;
import org.braretec.questory.quest.ToastReward;
import org.braretec.questory.quest.XpRequirement;
import org.braretec.questory.quest.XpReward;
import org.braretec.questory.storage.QuestStorage;
import org.braretec.questory.theme.QuestTheme;
import org.braretec.questory.theme.ThemeLoader;

/**
 * Importer for FTB Quests mod data
 * FTB Quests stores quests in SNBT (SNBT - stringified NBT)
 */
public class FTBQuestImporter {
    /**
     * Root folder of the FTB data. The chapters/ and quests/ folders and chapter_groups.snbt are
     * resolved against it, and both theme loaders receive it unchanged.
     */
    private final Path ftbQuestsPath;
    /**
     * Destination for the chapter group tree and the chapter metadata. It is written near the end
     * of a run, after all quests are converted.
     */
    private final QuestStorage questStorage;
    /**
     * Converted quests keyed by Questory id, which is "ftb_" plus the sanitized or numeric FTB id.
     * A later quest with the same id replaces the earlier one. resolveDependencies accepts only
     * targets present here, and the default All Groups section is built from the groups found
     * here.
     */
    private final Map<String, Quest> convertedQuests;
    /**
     * Messages collected by log() during the current run. It is cleared at the start of
     * importFromFTBQuests, and each ImportResult takes its own copy.
     */
    private final List<String> conversionLog;
    /**
     * Maps a raw FTB quest id to its Questory id. Numeric ids are stored twice, plain and with a
     * trailing L, so a reference written as 42L resolves the same as 42. Dependencies, image
     * dependencies, quest links and the theme are remapped through it, so a lookup only succeeds
     * for quests converted before that lookup runs.
     */
    private final Map<String, String> idMapping = new HashMap<>();
    /**
     * Questory quest id to the raw FTB ids it depends on. Conversion fills it, and
     * resolveDependencies turns it into links once every quest file has been read, so forward
     * references to files later in the walk still resolve.
     */
    private final Map<String, List<String>> pendingDependencies = new HashMap<>();
    // Minimal translations index: questId -> title/desc lines
    private String fallbackLocale = "en_us";
    /**
     * Translated quest titles keyed by raw FTB id, read from the lang files. readLangFile stores
     * entries with putIfAbsent, so the first lang file that names an id wins and later files only
     * fill gaps.
     */
    private final Map<String, String> tQuestTitle = new HashMap<>();
    /**
     * Translated description lines keyed by raw FTB id. A quest_subtitle entry may occupy this
     * slot as a single line when no quest_desc was stored for the id before it.
     */
    private final Map<String, java.util.List<String>> tQuestDesc = new HashMap<>();
    /**
     * Translated chapter titles keyed by chapter id. Both chapter importers prefer them over file
     * names when naming a quest group.
     */
    private final Map<String, String> tChapterTitle = new HashMap<>();

    // Chapter metadata and image overlays
    private final Map<String, ChapterData> chapterDataMap = new HashMap<>();
    /**
     * Chapter id to the display name used as the quest group key. remapChapterGroup and the group
     * remap in importFromFTBQuests read it, so chapter ids found in chapter_groups lists and in
     * quest data become readable names. It only knows chapters already read.
     */
    private final Map<String, String> chapterIdToGroupName = new HashMap<>();

    // Mapping from FTB chapter_group id -> list of chapter group names
    private final Map<String, java.util.List<String>> chapterGroupIdToQuestGroups = new HashMap<>();

    /**
     * Only stores the folder and the storage. Nothing is read from disk until importFromFTBQuests
     * runs.
     */
    public FTBQuestImporter(Path ftbQuestsPath, QuestStorage questStorage) {
        this.ftbQuestsPath = ftbQuestsPath;
        this.questStorage = questStorage;
        this.convertedQuests = new HashMap<>();
        this.conversionLog = new ArrayList<>();
    }

    /**
     * Reads chapter_groups.snbt and saves the resulting group tree.
     */
    private void importChapterGroups(java.nio.file.Path chaptersPath) {
        try {
            // Search order for the group file: the given folder, then the FTB root, then
            // root/quests. The first path that exists is used and the others are not looked at.
            java.nio.file.Path cg = chaptersPath.resolve("chapter_groups.snbt");
            if (!Files.exists(cg)) {
                cg = ftbQuestsPath.resolve("chapter_groups.snbt");
            }
            if (!Files.exists(cg)) {
                cg = ftbQuestsPath.resolve("quests").resolve("chapter_groups.snbt");
            }
            if (!Files.exists(cg)) {
                log("No chapter_groups.snbt found");
                return;
            }
            log("Reading chapter_groups from: " + cg);
            String text = Files.readString(cg);
            // Synthetic root whose children are the top-level sections. This node is what gets
            // saved, and its own id "root" is never taken from the file.
            org.braretec.questory.quest.GroupNode root = new org.braretec.questory.quest.GroupNode("root", "Root");
            // Try strict parsing first
            net.minecraft.class_2487 nbt = parseSNBT(text);
            if (!nbt.method_33133()) {
                net.minecraft.class_2499 arr = null;
                // The list may be stored under either key, with "groups" checked first. As
                // elsewhere in this file, 10 requests compound elements, and each compound becomes
                // one top-level section.
                if (nbt.method_10545("groups")) arr = nbt.method_10554("groups", 10);
                else if (nbt.method_10545("chapter_groups")) arr = nbt.method_10554("chapter_groups", 10);
                if (arr != null) {
                    for (net.minecraft.class_2520 t : arr) {
                        if (t instanceof net.minecraft.class_2487 ct) {
                            org.braretec.questory.quest.GroupNode child = parseGroupNodeStrict(ct);
                            if (child != null) root.getChildren().add(child);
                        }
                    }
                }
            }
            // Lenient path if nothing parsed
            if (root.getChildren().isEmpty()) {
                // Reached both when strict parsing failed and when it succeeded but yielded no
                // section. The lenient scan works again from the raw text, not from the parsed
                // compound.
                parseGroupTreeLenient(text, root);
            }
            // If still empty, create default tree with "All Groups" filter over discovered groups
            if (root.getChildren().isEmpty()) {
                // Fallback tree: one "All Groups" section listing every distinct group name of the
                // quests converted so far, sorted alphabetically by the TreeSet. With no quests it
                // is an All Groups section with an empty list.
                Set<String> groups = new TreeSet<>();
                for (Quest q : convertedQuests.values()) {
                    if (q.getGroup() != null) groups.add(q.getGroup());
                }
                org.braretec.questory.quest.GroupNode all = new org.braretec.questory.quest.GroupNode("all_groups", "All Groups");
                for (String g : groups) all.getGroups().add(g);
                root.getChildren().add(all);
            }
            
            // Now populate group nodes with the chapters they contain
            log("Populating group tree sections with " + chapterGroupIdToQuestGroups.size() + " chapter_group mappings");
            // Logs each chapter_group id with the chapter names that importQuestFromSNBT and
            // importChapterLenient tracked under it, for example "chapter_group[abc] -> 2
            // chapters: Start, Mining".
            for (Map.Entry<String, java.util.List<String>> entry : chapterGroupIdToQuestGroups.entrySet()) {
                log("  chapter_group[" + entry.getKey() + "] -> " + entry.getValue().size() + " chapters: " + String.join(", ", entry.getValue()));
            }
            // Replaces a section's group list with the tracked chapter names when the section id
            // equals a chapter_group id. Lists read from the file's own chapters key survive only
            // for sections without such a match.
            populateGroupTreeSections(root);
            
            // Runs on every call that reaches this point. Two calls in one run can each find a
            // file, and each one saves a tree.
            questStorage.saveGroupTree(root);
            log("Saved chapter group tree with " + root.getChildren().size() + " top-level sections");
        } catch (Exception e) {
            // Any read or parse error is logged and not rethrown, so the import carries on without
            // a saved group tree.
            log("Warning: failed to import chapter groups: " + e.getMessage());
        }
    }

    /**
     * Builds one section from a compound and recurses into its children key. The id falls back to
     * a slug of the title, and the title falls back to the id and then to "Unnamed". For example,
     * a node with only title "Main Story" gets id "main_story". Chapter entries are strings mapped
     * from chapter ids to display names. It never returns null, so the null checks at the call
     * sites never fire.
     */
    private org.braretec.questory.quest.GroupNode parseGroupNodeStrict(net.minecraft.class_2487 ct) {
        String id = ct.method_10545("id") ? ct.method_10558("id") : null;
        String title = ct.method_10545("title") ? ct.method_10558("title") : (id != null ? id : "");
        if (title.isEmpty()) title = "Unnamed";
        org.braretec.questory.quest.GroupNode node = new org.braretec.questory.quest.GroupNode(id != null ? id : slugify(title), title);
        if (ct.method_10545("icon")) node.setIcon(ct.method_10558("icon"));
        if (ct.method_10545("color")) node.setColor(ct.method_10558("color"));
        if (ct.method_10545("order")) node.setOrder(ct.method_10550("order"));
        if (ct.method_10545("chapters")) {
            net.minecraft.class_2520 tag = ct.method_10580("chapters");
            if (tag instanceof net.minecraft.class_2499 list) {
                for (net.minecraft.class_2520 tt : list) if (tt instanceof net.minecraft.class_2519 st) node.getGroups().add(remapChapterGroup(st.method_10714()));
            }
        }
        if (ct.method_10545("children")) {
            net.minecraft.class_2520 tag = ct.method_10580("children");
            if (tag instanceof net.minecraft.class_2499 list) {
                for (net.minecraft.class_2520 tt : list) if (tt instanceof net.minecraft.class_2487 cct) {
                    var ch = parseGroupNodeStrict(cct);
                    if (ch != null) node.getChildren().add(ch);
                }
            }
        }
        return node;
    }

    /**
     * Fallback for group files the strict parser could not read. Everything between the first [
     * and the last ] in the text is scanned for top-level { } objects by brace counting. Each
     * object becomes one flat section in order of appearance, and nested children are not turned
     * into subsections.
     */
    private void parseGroupTreeLenient(String text, org.braretec.questory.quest.GroupNode root) {
        // Extract the outer [...] array
        int i = text.indexOf('[');
        int j = text.lastIndexOf(']');
        // Without a bracketed array the root stays empty, and importChapterGroups then builds the
        // default All Groups section.
        if (i < 0 || j <= i) return; // give up
        String arr = text.substring(i+1, j);
        int pos = 0;
        int order = 0;
        while (pos < arr.length()) {
            // Find next object start
            int open = arr.indexOf('{', pos);
            if (open < 0) break;
            // Balance braces to find the end of this object
            int depth = 0; int end = -1; boolean inStr=false;
            // Braces are counted only outside double-quoted text. end stays -1 when the object
            // never closes, and that stops the scan, keeping the sections found so far.
            for (int p = open; p < arr.length(); p++) {
                char c = arr.charAt(p);
                if (c=='"') {
                    // naive string skip (SNBT strings are quoted); ignore escaped quotes for simplicity
                    inStr = !inStr;
                }
                if (!inStr) {
                    if (c=='{') depth++;
                    else if (c=='}') {
                        depth--;
                        if (depth==0) { end = p; break; }
                    }
                }
            }
            if (end < 0) break; // malformed
            String obj = arr.substring(open, end+1);
            // Extract fields via regex within this object
            String id = matchGroup(obj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
            String title = matchGroup(obj, "(?i)\\btitle\\s*:\\s*\"([^\\\"]+)\"");
            if (title == null) title = matchGroup(obj, "(?i)\\bname\\s*:\\s*\"([^\\\"]+)\"");
            // Untitled objects are named from the running counter before it is incremented, so the
            // first one is "Section 1" and the third is "Section 3".
            if (title == null) title = "Section " + (order+1);
            org.braretec.questory.quest.GroupNode node = new org.braretec.questory.quest.GroupNode(id != null ? id : slugify(title), title);
            String icon = matchGroup(obj, "(?i)\\bicon\\s*:\\s*\"([^\\\"]+)\"");
            if (icon != null) node.setIcon(icon);
            // Only hexadecimal colors written as #RRGGBB or 0xRRGGBB, with 6 to 8 digits, are
            // picked up. Decimal color values are ignored in this path.
            String color = matchGroup(obj, "(?i)\\bcolor\\s*:\\s*(#[0-9A-Fa-f]{6,8}|0x[0-9A-Fa-f]{6,8})");
            if (color != null) node.setColor(color);
            // Order is the position among parsed objects, starting at 0. Any order key in the file
            // is not read here.
            node.setOrder(order++);
            // chapters: [ "id1", "id2" ]
            String chBlock = matchGroup(obj, "(?is)\\bchapters\\s*:\\s*\\[(.*?)\\]");
            if (chBlock != null) {
                Matcher m = Pattern.compile("\"([^\\\"]+)\"").matcher(chBlock);
                while (m.find()) node.getGroups().add(remapChapterGroup(m.group(1)));
            }
            // Note: we ignore deep children in lenient mode for simplicity
            root.getChildren().add(node);
            pos = end+1;
        }
    }

    /**
     * Turns a chapter id into the display name recorded by a chapter importer. Unknown keys pass
     * through unchanged and null stays null. The lookup only works for chapters already read,
     * which is why group files are processed after the quest and chapter files.
     */
    private String remapChapterGroup(String key) {
        if (key == null) return null;
        java.lang.String mapped = chapterIdToGroupName.get(key);
        return mapped != null ? mapped : key;
    }

    /**
     * Walks the whole tree from the synthetic root. The root itself is checked too, but its id
     * "root" only matches if some chapter names that chapter_group id.
     */
    private void populateGroupTreeSections(GroupNode root) {
        populateGroupTreeSectionsRec(root);
    }

    /** Replace a section's groups with the chapters tracked under its chapter_group id. */
    private void populateGroupTreeSectionsRec(GroupNode node) {
        if (node == null) return;
        // An empty or missing tracked list leaves the section's existing groups in place, so
        // groups read from the file stay when nothing better is known.
        if (node.getId() != null && chapterGroupIdToQuestGroups.containsKey(node.getId())) {
            java.util.List<String> chapters = chapterGroupIdToQuestGroups.get(node.getId());
            if (chapters != null && !chapters.isEmpty()) {
                node.getGroups().clear();
                node.getGroups().addAll(chapters);
                log("  Populated section '" + node.getTitle() + "' (id=" + node.getId() + ") with " + chapters.size() + " chapters");
            }
        }
        // Children are visited whether or not the parent was filled, so each nested section is
        // replaced independently by its own id.
        for (GroupNode child : node.getChildren()) populateGroupTreeSectionsRec(child);
    }

    /**
     * Lowercases the text and turns every run of characters outside a-z and 0-9 into one
     * underscore, then trims one underscore at each end. "Main Story!" becomes "main_story". Null
     * gives the empty string.
     */
    private static String slugify(String s) {
        return s == null ? "" : s.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    /** Fill chapter metadata/images from ftbquests/chapters/*.snbt */
    private void importChaptersFromSNBT(java.nio.file.Path chaptersPath) throws java.io.IOException {
        // Walks chapters/ recursively, so every .snbt below it, chapter_groups.snbt included,
        // passes through this loop. A file with no id and no images adds nothing. An IOException
        // from the walk itself reaches the caller, but errors in single files do not.
        try (Stream<Path> paths = Files.walk(chaptersPath)) {
            paths.filter(p -> p.toString().endsWith(".snbt"))
                 .forEach(file -> {
                     try {
                         // Try strict parse; on failure, do lenient extraction
                         String text = Files.readString(file);
                         net.minecraft.class_2487 nbt = parseSNBT(text);
                         String chapterId = null;
                         // The default group name is the file name without .snbt. A non-blank
                         // translated chapter title replaces it when one is known for the id.
                         String groupName = file.getFileName().toString().replace(".snbt", "");
                         if (!nbt.method_33133()) {
                             chapterId = nbt.method_10545("id") ? nbt.method_10558("id") : null;
                             if (chapterId != null) {
                                 String translated = tChapterTitle.getOrDefault(chapterId, null);
                                 if (translated != null && !translated.isBlank()) groupName = translated;
                             }
                             // Returns null when chapterId is null, which sends the file on to the
                             // image-only path below even though it parsed.
                             ChapterData cd = parseChapterData(nbt, chapterId, groupName);
                             if (cd != null && chapterId != null) {
                                 // If the chapter is already recorded, for example by
                                 // importQuestFromSNBT, only this file's images are appended to
                                 // the existing entry, which keeps its other fields. The return
                                 // ends this file's lambda only, not the walk.
                                 chapterDataMap.merge(chapterId, cd, (a,b) -> { a.getImages().addAll(b.getImages()); return a; });
                                 return;
                             }
                         }
                         // Lenient path: extract images[] manually
                         List<ChapterImage> imgs = parseImagesLenient(text);
                         if (!imgs.isEmpty()) {
                             String cid = chapterId;
                             if (cid == null) {
                                 // Try header id quickly
                                 String header = text.substring(0, Math.max(0, Math.min(text.length(), 512)));
                                 cid = matchGroup(header, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                 if (cid == null) cid = file.getFileName().toString().replace(".snbt", "");
                             }
                             String groupNameFinal = groupName;
                             // Images are appended to any entry already stored for the id rather
                             // than replacing it. A new entry uses the group name chosen above as
                             // its title.
                             ChapterData cd = chapterDataMap.computeIfAbsent(cid, k -> new ChapterData(k, groupNameFinal));
                             for (ChapterImage img : imgs) cd.addImage(img);
                         }
                     } catch (Exception ex) {
                         // A failure in one file is logged with its name and the walk continues
                         // with the next file.
                         log("  Warning: Failed reading chapter file " + file.getFileName() + ": " + ex.getMessage());
                     }
                 });
        }
    }

    /**
     * Minimal lenient quest conversion using regex/brace balancing.
     */
    private Quest convertQuestLenient(String text, String filename) {
        // Basic id
        String ftbId = filename.replace(".snbt", "");
        // The id always comes from the file name in this path. For example "Iron Tools.snbt" gives
        // the FTB id "Iron Tools" and the Questory id "ftb_iron_tools".
        String questoryId = "ftb_" + sanitizeId(ftbId);
        idMapping.put(ftbId, questoryId);
        // Numeric file names are also registered with an L suffix, so a dependency written as 42L
        // resolves like 42.
        if (ftbId.matches("[0-9]+")) idMapping.put(ftbId + "L", questoryId);

        // Title
        String title = matchGroup(text, "(?i)\\btitle\\s*:\\s*\"([^\"]*)\"");
        // toTitle builds a readable fallback from the raw id, so "iron_tools" becomes "Iron
        // Tools".
        if (title == null || title.isBlank()) title = toTitle(ftbId);

        // Description: handle both array form [ "a", "b" ] and simple "..."
        String description = null;
        // The array form is captured only up to the first ], and each quoted string inside it
        // becomes one line of the description.
        String descBlock = matchGroup(text, "(?is)\\bdescription\\s*:\\s*\\[(.*?)\\]");
        if (descBlock != null) {
            java.util.List<String> lines = new java.util.ArrayList<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"").matcher(descBlock);
            while (m.find()) lines.add(m.group(1));
            description = String.join("\n", lines);
        }
        if (description == null) {
            // The single-string form is tried only when no description array was found at all.
            description = matchGroup(text, "(?is)\\bdescription\\s*:\\s*\"([^\"]*)\"");
        }
        if (description == null) description = "";

        // Apply translations if present
        String tTitle = tQuestTitle.get(ftbId);
        // Lang entries keyed by the raw FTB id override whatever the file text gave, but only when
        // they are non-blank.
        if (tTitle != null && !tTitle.isBlank()) title = tTitle;
        java.util.List<String> tDesc = tQuestDesc.get(ftbId);
        if (tDesc != null && !tDesc.isEmpty()) description = String.join("\n", tDesc);
        
        // Convert formatting codes
        title = convertFormattingCodes(title);
        // Codes are converted after translations are applied, so translated text gets tags as
        // well.
        description = convertFormattingCodes(description);

        Quest quest = new Quest(questoryId, title, description);

        // Icon: prefer icon.item/id
        String iconId = matchGroup(text, "(?is)\\bicon\\s*:\\s*\\{[^}]*?(?:id|item)\\s*:\\s*\"([^\"]+)\"[^}]*} ");
        if (iconId == null) iconId = matchGroup(text, "(?i)(?:id|item)\\s*:\\s*\"([^\"]+)\"");
        if (iconId == null) {
            // Support entity icons leniently from icon block
            String iconObj = matchGroup(text, "(?is)\\bicon\\s*:\\s*\\{(.*?)\\}");
            if (iconObj != null) {
                String ent = matchGroup(iconObj, "(?i)\\bentity\\s*:\\s*\"([^\"]+)\"");
                // An icon block typed "entity" without an entity key takes its id value as the
                // entity id.
                if (ent == null && matchGroup(iconObj, "(?i)\\btype\\s*:\\s*\"entity\"") != null) {
                    ent = matchGroup(iconObj, "(?i)\\bid\\s*:\\s*\"([^\"]+)\"");
                }
                if (ent != null) quest.setIcon("entity:" + ent);
            } else {
                String ent2 = matchGroup(text, "(?i)\\bicon\\s*:\\s*\"entity:([^\\\"]+)\\\"");
                if (ent2 != null) quest.setIcon("entity:" + ent2);
            }
        }
        if (iconId != null) quest.setIcon(iconId);

        // Position
        String xStr = matchGroup(text, "(?i)\\bx\\s*:\\s*([-\\d.]+)");
        String yStr = matchGroup(text, "(?i)\\by\\s*:\\s*([-\\d.]+)");
        if (xStr != null) quest.setX((int) Math.round(Double.parseDouble(xStr)));
        if (yStr != null) quest.setY((int) Math.round(Double.parseDouble(yStr)));

        // Chapter/group
        String chapter = matchGroup(text, "(?i)\\bchapter\\s*:\\s*\"([^\"]+)\"");
        // The chapter string becomes both the group key and the chapter id. importFromFTBQuests
        // later replaces the group with the chapter's display name when that chapter is known.
        if (chapter != null) {
            quest.setGroup(chapter);
            quest.setChapterId(chapter);
        }

        // Dependency rendering flags
        String hideDeps = matchGroup(text, "(?i)\\bhide_dependency_lines\\s*:\\s*(true|false)");
        if (hideDeps != null) quest.setHideDependencyLines(Boolean.parseBoolean(hideDeps));
        String hideDependents = matchGroup(text, "(?i)\\bhide_dependent_lines\\s*:\\s*(true|false)");
        if (hideDependents != null) quest.setHideDependentLines(Boolean.parseBoolean(hideDependents));

        // Icon scale and shape/size
        String iconScale = matchGroup(text, "(?i)\\bicon_scale\\s*:\\s*([-\\d.]+)");
        if (iconScale != null) {
            try { quest.setIconScale(Double.parseDouble(iconScale)); } catch (Exception ignored) {}
        }
        String shape = matchGroup(text, "(?i)\\bshape\\s*:\\s*\"([^\"]+)\"");
        if (shape != null) quest.setShape(convertQuestShape(shape));
        String size = matchGroup(text, "(?i)\\bsize\\s*:\\s*([-\\d.]+)");
        if (size != null) {
            try { quest.setSize(Double.parseDouble(size)); } catch (Exception ignored) {}
        }

        // Dependencies
        String depsBlock = matchGroup(text, "(?is)\\bdependencies\\s*:\\s*\\[(.*?)\\]");
        if (depsBlock != null) {
            java.util.List<String> depIds = new java.util.ArrayList<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]+)\"").matcher(depsBlock);
            while (m.find()) depIds.add(m.group(1));
            if (!depIds.isEmpty()) pendingDependencies.put(quest.getId(), depIds);
        }

        return quest;
    }

    /**
     * Returns capture group 1 of the first match, or null when nothing matches. The pattern is
     * compiled again on every call. Most regex field extraction in this class goes through it.
     */
    private static String matchGroup(String text, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Splits on - and _, capitalizes the first letter of each part and lowercases the rest. Empty
     * parts from doubled separators are skipped, so "IRON--sword" becomes "Iron Sword".
     */
    private static String toTitle(String id) {
        String[] parts = id.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1).toLowerCase());
        }
        return sb.toString();
    }
    
    /**
     * Convert Minecraft formatting codes (§ or &) to HTML tags
     * Handles tag stacking of colors and formatting codes, resetting on &r
     */
    private static String convertFormattingCodes(String text) {
        // Null and empty input are returned unchanged.
        if (text == null || text.isEmpty()) return text;
        
        // First replace any § codes with &
        text = text.replace('§', '&');
        
        // openTags holds the tags still open, innermost last. Every pushed tag is closed exactly
        // once: by &r, when a later color closes it, or at the end of the text. For example
        // "&cHi&r!" becomes "<red>Hi</red>!".
        StringBuilder result = new StringBuilder();
        java.util.Stack<String> openTags = new java.util.Stack<>();
        int i = 0;
        
        while (i < text.length()) {
            // A code needs a following character. A trailing & and unknown codes such as &z are
            // copied through as plain text one character at a time.
            if (i < text.length() - 1 && text.charAt(i) == '&') {
                char code = Character.toLowerCase(text.charAt(i + 1));
                String tag = getTagForCode(code);
                
                if (tag != null) {
                    if (tag.equals("reset")) {
                        // Close all open tags
                        while (!openTags.isEmpty()) {
                            String openTag = openTags.pop();
                            result.append("</").append(openTag).append(">");
                        }
                    } else if (isColorCode(code)) {
                        // Colors can't be nested, so close any colors but keep formatting
                        java.util.Stack<String> formatTags = new java.util.Stack<>();
                        // Formatting tags are lifted off without being closed and pushed back
                        // above the new color. "&lA&cB" therefore gives
                        // "<bold>A<red>B</bold></red>": bold stays open across the color change.
                        while (!openTags.isEmpty()) {
                            String openTag = openTags.peek();
                            if (isFormattingTag(openTag)) {
                                formatTags.push(openTags.pop());
                            } else {
                                result.append("</").append(openTags.pop()).append(">");
                            }
                        }
                        // Open the new color tag
                        result.append("<").append(tag).append(">");
                        openTags.push(tag);
                        // Restore formatting tags
                        while (!formatTags.isEmpty()) {
                            String fmt = formatTags.pop();
                            openTags.push(fmt);
                        }
                    } else {
                        // Formatting code - can stack
                        result.append("<").append(tag).append(">");
                        openTags.push(tag);
                    }
                    // Skips both characters of the code so neither reaches the output.
                    i += 2;
                    continue;
                }
            }
            
            result.append(text.charAt(i));
            i++;
        }
        
        // Close any remaining open tags
        while (!openTags.isEmpty()) {
            String tag = openTags.pop();
            result.append("</").append(tag).append(">");
        }
        
        return result.toString();
    }
    
    /**
     * Get the HTML tag name for a Minecraft formatting code
     */
    private static String getTagForCode(char code) {
        // Takes the already lowercased code character. "reset" is a marker the caller handles and
        // never writes as a tag, and any character not listed returns null so the caller prints it
        // literally.
        return switch (code) {
            case 'r' -> "reset";
            case 'l' -> "bold";
            case 'o' -> "italic";
            case 'n' -> "underline";
            case 'm' -> "strikethrough";
            case 'k' -> "obfuscated";
            case '0' -> "black";
            case '1' -> "dark_blue";
            case '2' -> "dark_green";
            case '3' -> "dark_aqua";
            case '4' -> "dark_red";
            case '5' -> "dark_purple";
            case '6' -> "gold";
            case '7' -> "gray";
            case '8' -> "dark_gray";
            case '9' -> "blue";
            case 'a' -> "green";
            case 'b' -> "aqua";
            case 'c' -> "red";
            case 'd' -> "light_purple";
            case 'e' -> "yellow";
            case 'f' -> "white";
            default -> null;
        };
    }
    
    /**
     * Check if a code is a color code (0-9, a-f)
     */
    private static boolean isColorCode(char code) {
        // Hex digits 0-9 and a-f are the color codes. The caller lowercases the code first, so
        // uppercase letters never arrive here.
        return "0123456789abcdef".indexOf(code) >= 0;
    }
    
    /**
     * Check if a tag is a formatting tag (not a color)
     */
    private static boolean isFormattingTag(String tag) {
        // Matches the five tag names for codes l, o, n, m and k. A color change keeps these open
        // and closes every other tag.
        return tag.equals("bold") || tag.equals("italic") || 
               tag.equals("underline") || tag.equals("strikethrough") || 
               tag.equals("obfuscated");
    }

    /**
     * Main import method - reads quests/ and chapters/ SNBT files
     */
    public ImportResult importFromFTBQuests() {
        // Resets the per-run quest state only. The translation maps, chapter data and both chapter
        // group maps are not cleared here, so on a reused instance they keep entries from earlier
        // runs.
        conversionLog.clear();
        convertedQuests.clear();
        idMapping.clear();
        pendingDependencies.clear();
        
        log("Starting FTB Quests import from: " + ftbQuestsPath);

        // A missing root returns a failed result with zero quests, carrying the log collected so
        // far.
        if (!Files.exists(ftbQuestsPath)) {
            log("ERROR: FTB Quests path does not exist!");
            return new ImportResult(false, 0, conversionLog);
        }

        try {
            // Load and apply FTB Quests theme (colors) if present
            log("Reading FTB Quests theme lines...");
            // Theme text is read now but parsed at the end, once idMapping holds the Questory id
            // of every converted quest.
            java.util.List<String> themeLines = ThemeLoader.loadThemeLinesFromFTBQuests(ftbQuestsPath);
            if (themeLines == null) {
                log("No theme file found at standard locations; will use default theme unless a resource-pack provides one");
            } else {
                log("Theme lines loaded (" + themeLines.size() + ") - will apply after import with ID remapping");
            }

            // Try to find the right format
            Path chaptersPath = ftbQuestsPath.resolve("chapters");
            Path questsPath = ftbQuestsPath.resolve("quests");
            
            // Either folder alone is enough to continue. With neither, the run fails before any
            // quest is read.
            if (!Files.exists(chaptersPath) && !Files.exists(questsPath)) {
                log("ERROR: No chapters or quests folder found!");
                return new ImportResult(false, 0, conversionLog);
            }

            // Import quests/ first, then chapter metadata and groups from chapters/
            if (Files.exists(questsPath)) {
                // Quests go first so that idMapping, convertedQuests, the translations and
                // chapterIdToGroupName are filled before chapter images, quest links and group
                // lists are resolved against them.
                importFromSNBT(questsPath);
            }
            if (Files.exists(chaptersPath)) {
                importChaptersFromSNBT(chaptersPath);
                // Group import follows the chapter files because section chapter lists are
                // remapped through names recorded while reading quest and chapter files.
                importChapterGroups(chaptersPath);
            }

            // If chapter_groups.snbt didn't exist inside chapters, try at root of ftbquests folder
            if (!Files.exists(chaptersPath) || !Files.exists(chaptersPath.resolve("chapter_groups.snbt"))) {
                // Also runs when chapters/ exists but lacks the file. The first call already
                // searches the root and root/quests, so in that case both calls can find and save
                // a tree.
                importChapterGroups(ftbQuestsPath);
            }

            // Remap quest.group to chapter display names if metadata exists
            int remapped = 0;
            // Quests whose chapter id has a recorded, non-blank display name get that name as
            // their group. remapped counts only quests whose group actually changed.
            for (Quest q : convertedQuests.values()) {
                String cid = q.getChapterId();
                if (cid != null && chapterIdToGroupName.containsKey(cid)) {
                    String ng = chapterIdToGroupName.get(cid);
                    if (ng != null && !ng.isBlank() && (q.getGroup() == null || !q.getGroup().equals(ng))) {
                        q.setGroup(ng);
                        remapped++;
                    }
                }
            }
            if (remapped > 0) log("Remapped quest group keys from chapter ids: " + remapped);

            // Register converted quests with QuestManager
            QuestManager questManager = QuestManager.getInstance();
            // Registration comes after the remap so the manager receives the final group names.
            for (Quest quest : convertedQuests.values()) {
                questManager.registerQuest(quest);
            }
            log("Registered " + convertedQuests.size() + " quests with QuestManager");

            // Save chapter metadata (images and links)
            if (!chapterDataMap.isEmpty()) {
                // Storage receives the whole collection in one call. The manager is then updated
                // one chapter at a time with the same objects.
                questStorage.saveAllChapters(chapterDataMap.values());
                // Also update QuestManager with the chapter data
                for (ChapterData chapter : chapterDataMap.values()) {
                    questManager.updateChapterData(chapter);
                }
                int chapters = chapterDataMap.size();
                // Total image count across all chapters, used only for the log line.
                int totalImages = chapterDataMap.values().stream().mapToInt(cd -> cd.getImages().size()).sum();
                log("Saved chapter metadata: " + chapters + " chapters, " + totalImages + " images");
            } else {
                log("No chapter metadata detected (images/links)");
            }

            // Now apply theme with ID remapping so it targets Questory IDs
            if (themeLines != null && !themeLines.isEmpty()) {
                log("Applying FTB Quests theme with ID remapping...");
                // Theme selectors may name chapters known only from chapter files or only from
                // quest data, so both id sources are merged into one set.
                java.util.Set<String> chapterIds = new java.util.HashSet<>(chapterDataMap.keySet());
                for (Quest q : convertedQuests.values()) {
                    if (q.getChapterId() != null) chapterIds.add(q.getChapterId());
                }
                // The parsed theme is stored in QuestTheme.instance, the same way the fallback
                // theme is.
                QuestTheme remappedTheme = ThemeLoader.parseTheme(themeLines, idMapping, chapterIds);
                QuestTheme.instance = remappedTheme;
                log("Theme applied: selectors=" + remappedTheme.selectors.size());
            } else {
                log("No external theme to apply, attempting classpath fallback...");
                // Also used when a theme file was found but had no lines. This loader is given the
                // same root folder.
                QuestTheme fallback = ThemeLoader.loadFromFTBQuests(ftbQuestsPath);
                QuestTheme.instance = fallback;
                log("Fallback theme active");
            }

            log("Import completed successfully!");
            log("Converted " + convertedQuests.size() + " quests");

            // questCount is the size of convertedQuests after every path ran, whether or not each
            // quest's dependencies resolved.
            return new ImportResult(true, convertedQuests.size(), conversionLog);

        } catch (Exception e) {
            // Any exception thrown by the steps above ends the run as a failure with zero quests,
            // even if some data was already registered or saved.
            log("ERROR: " + e.getMessage());
            e.printStackTrace();
            return new ImportResult(false, 0, conversionLog);
        }
    }

    /**
     * Gives quests still at (0,0) a place on an 8-column grid with 45-unit spacing, separately for
     * each group. The index counts every quest in the group, placed or not, so the tenth quest
     * (index 9) lands at column 1, row 1, that is (45, 45). Quests with a null group share one
     * bucket, and order within a group follows the HashMap iteration of convertedQuests.
     */
    private void autoLayoutMissingPositions() {
        java.util.Map<String, java.util.List<Quest>> byGroup = new java.util.HashMap<>();
        for (Quest q : convertedQuests.values()) {
            byGroup.computeIfAbsent(q.getGroup(), k -> new java.util.ArrayList<>()).add(q);
        }
        int spacing = 45;
        int cols = 8;
        for (java.util.Map.Entry<String, java.util.List<Quest>> entry : byGroup.entrySet()) {
            java.util.List<Quest> list = entry.getValue();
            int i = 0;
            for (Quest q : list) {
                if (q.getX() == 0 && q.getY() == 0) {
                    int row = i / cols;
                    int col = i % cols;
                    q.setX(col * spacing);
                    q.setY(row * spacing);
                }
                i++;
            }
        }
        // Counts every quest not at the origin afterwards, including quests that already had
        // positions.
        log("Auto-laid out " + convertedQuests.values().stream().filter(q -> q.getX() != 0 || q.getY() != 0).count() + " quests with positions");
    }

    /**
     * Import from modern FTB Quests SNBT format
     */
    private void importFromSNBT(java.nio.file.Path questsPath) throws java.io.IOException {
        log("Importing from SNBT files...");

        // Load translations (optional) before parsing quests
        loadTranslations(questsPath);

        // Every .snbt file at any depth under quests/ goes through importQuestFromSNBT. Its
        // keyword guard skips files without quest-like keys.
        try (Stream<Path> paths = Files.walk(questsPath)) {
            paths.filter(path -> path.toString().endsWith(".snbt"))
                 .forEach(this::importQuestFromSNBT);
        }

        // Runs after the whole walk so dependencies can point at quests in files read later.
        resolveDependencies();
        // Runs after conversion so it only moves quests that no file gave a position.
        autoLayoutMissingPositions();
    }

    /**
     * Converts one file through a strict chapter path, a lenient chapter path or a single-quest
     * path, and puts the results in convertedQuests. Exceptions are logged per file, so one broken
     * file does not stop the walk.
     */
    private void importQuestFromSNBT(java.nio.file.Path file) {
        try {
            log("Processing: " + file.getFileName());

            String content = Files.readString(file);
            // Guard: only process files that look like FTB chapter quest containers
            String lower = content.toLowerCase();
            // Substring test on the lowercased text. Any one of these keys is enough, so a file
            // with only "x:" in it passes the guard.
            boolean looksLikeQuest = lower.contains("quests:") || lower.contains("tasks:") || lower.contains("rewards:") || lower.contains("x:") || lower.contains("chapter:");
            if (!looksLikeQuest) {
                log("    Skipping non-quest file");
                return;
            }
            net.minecraft.class_2487 nbt = parseSNBT(content);
            
            // Handle chapter containers with quests: [ { ... }, ... ]
            if (!nbt.method_33133() && nbt.method_10545("quests")) {
                // Strict chapter container: the text parsed and holds a quests key. The chapter id
                // comes from the top-level id.
                String chapterId = nbt.method_10545("id") ? nbt.method_10558("id") : null;
                String groupName = null;
                // Prefer lang translations if available
                if (chapterId != null) {
                    groupName = tChapterTitle.getOrDefault(chapterId, null);
                }
                // The file name without .snbt is used when no translation exists or the
                // translation is blank.
                if (groupName == null || groupName.isBlank()) {
                    groupName = file.getFileName().toString().replace(".snbt", "");
                }
                // Formatting codes are converted to tags and then stripped, leaving plain text as
                // the group key. The same normalized name is recorded for the chapter id and under
                // its chapter_group.
                String normalizedGroup = TextFormatter.stripTags(TextFormatter.convertMinecraftCodesToTags(groupName));
                if (chapterId != null) {
                    chapterIdToGroupName.put(chapterId, normalizedGroup);
                }
                
                // Capture chapter metadata
                ChapterData chapterData = parseChapterData(nbt, chapterId, groupName);
                // This put replaces any earlier entry for the chapter id. importChaptersFromSNBT
                // later merges extra images into it.
                if (chapterData != null && chapterId != null) {
                    chapterDataMap.put(chapterId, chapterData);
                }
                
                // The group key holds the chapter_group id that ties this chapter to a section of
                // chapter_groups.snbt.
                if (nbt.method_10545("group")) {
                    // Extract the chapter_group ID from the chapter file
                    String chapterGroupId = nbt.method_10558("group");
                    // Store this chapter in the map: chapter_group_id -> [group names]
                    chapterGroupIdToQuestGroups.computeIfAbsent(chapterGroupId, k -> new java.util.ArrayList<>()).add(normalizedGroup);
                    log("  Tracked chapter '" + normalizedGroup + "' under chapter_group '" + chapterGroupId + "'");
                }
                // As elsewhere, 10 requests compound entries, one per quest.
                net.minecraft.class_2499 list = nbt.method_10554("quests", 10);
                // An empty list skips the return below, so the file falls through to the lenient
                // chapter importer, which reads the same text again.
                if (!list.isEmpty()) {
                    for (net.minecraft.class_2520 tag : list) {
                        if (tag instanceof net.minecraft.class_2487 qt) {
                        // convertQuest receives the chapter file name, which becomes the FTB id of
                        // any quest in the list that has no id key.
                        Quest q = convertQuest(qt, file.getFileName().toString());
                            if (q != null) {
                                // The chapter's group and id override any chapter key the quest
                                // carried itself.
                                q.setGroup(normalizedGroup);
                                if (chapterId != null) q.setChapterId(chapterId);
                                
                                // Apply chapter defaults if no quest-specific settings
                                if (chapterData != null) {
                                    // Chapter defaults only fill values the quest left at their
                                    // plain defaults.
                                    applyChapterDefaults(q, chapterData);
                                }
                                
                                convertedQuests.put(q.getId(), q);
                            }
                        }
                    }
                log("  Converted chapter with " + list.size() + " quests");
                    return;
                }
            }
            // Lenient chapter container fallback
            if (lower.contains("quests:")) {
                // Reached when strict parsing failed, or succeeded with no quests, but the text
                // still names a quests list.
                int converted = importChapterLenient(content, file.getFileName().toString());
                log("  Converted chapter(lenient) with " + converted + " quests");
            } else {
                // Treat as individual quest file (or lenient fallback)
                Quest quest;
                // Single-quest file: the lenient converter when parsing failed, the strict one
                // otherwise.
                if (nbt.method_33133()) {
                    quest = convertQuestLenient(content, file.getFileName().toString());
                    if (quest != null) log("    Used lenient parser for " + file.getFileName());
                } else {
                    quest = convertQuest(nbt, file.getFileName().toString());
                }
                if (quest != null) {
                convertedQuests.put(quest.getId(), quest);
                log("  Converted: " + quest.getTitle() + " (" + quest.getId() + ")");
                }
            }

        } catch (Exception e) {
            log("  ERROR processing " + file.getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * Lenient importer for chapter files that contain a quests: [ {...}, ... ] array.
     * Extracts each { ... } object via brace balancing and converts fields via regex.
     */
    private int importChapterLenient(String text, String filename) {
        // Number of quests converted. The caller only uses it for the log line.
        int converted = 0;
        // Extract chapter id and title for group naming (prefer lang translations)
        String chapterIdHeader = null;
        // idx is the first "quests:" in any case. lb is the first [ after it, and rb is its
        // matching ], found by bracket counting that does not skip quoted text.
        int idx = text.toLowerCase().indexOf("quests:");
        int lb = text.indexOf('[', idx);
        int depth = 0; int i = lb; int rb = -1;
        for (; i >= 0 && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c=='[') depth++;
            else if (c==']') { depth--; if (depth==0) { rb = i; break; } }
        }
        String group;
        // A header before quests: is needed for the chapter id and title. When quests: starts the
        // text, the file name is used as the group.
        if (idx > 0) {
            String chapterHeader = text.substring(0, idx);
            // Prefer translations by chapter id
            String chId = matchGroup(chapterHeader, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
            chapterIdHeader = chId;
            // A translated title is used as it stands, while a title found in the file is first
            // run through convertFormattingCodes.
            String translated = chId != null ? tChapterTitle.getOrDefault(chId, null) : null;
            if (translated != null && !translated.isBlank()) {
                group = translated;
            } else {
            String chTitle = matchGroup(chapterHeader, "(?i)\\btitle\\s*:\\s*\"([^\\\"]+)\"");
            // FTB Quests writes the keys in alphabetical order, which puts the title after the
            // quests list.
            if (chTitle == null && rb >= 0) chTitle = matchGroup(text.substring(rb), "(?i)\\btitle\\s*:\\s*\"([^\\\"]+)\"");
            if (chTitle != null) { chTitle = convertFormattingCodes(chTitle); group = chTitle; }
            else group = filename.replace(".snbt", "");
            }
        } else {
            group = filename.replace(".snbt", "");
        }
        // Register mapping chapter id -> group name for later remapping of chapter_group lists
        if (chapterIdHeader != null) {
            // This name is what chapter_groups lists are remapped to later. It is not normalized
            // here, unlike the names stored under the chapter_group.
            chapterIdToGroupName.put(chapterIdHeader, group);
        }
        
        // Check for chapter_group and track it
        String chapterGroupId = matchGroup(text, "(?i)\\bgroup\\s*:\\s*\"([^\\\"]+)\"");
        if (chapterGroupId != null) {
            String normalizedGroup = TextFormatter.stripTags(TextFormatter.convertMinecraftCodesToTags(group));
            chapterGroupIdToQuestGroups.computeIfAbsent(chapterGroupId, k -> new java.util.ArrayList<>()).add(normalizedGroup);
            log("  Tracked chapter(lenient) '" + normalizedGroup + "' under chapter_group '" + chapterGroupId + "'");
        }

        // Extract chapter images and icon leniently
        try {
            // Images come from the first images: list in the whole file.
            List<ChapterImage> images = parseImagesLenient(text);
            String chIdForMap = chapterIdHeader != null ? chapterIdHeader : filename.replace(".snbt", "");
            String iconStr = null;
            try {
                // The chapter icon is the first string-valued icon: key in the file, wherever it
                // sits.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\bicon\\s*:\\s*\"([^\\\"]+)\"").matcher(text);
                if (m.find()) iconStr = m.group(1);
            } catch (Throwable ignored) {}
            // An entry is created only when there is at least one image or a non-blank icon. It
            // replaces any earlier entry for the same id.
            if (!images.isEmpty() || (iconStr != null && !iconStr.isBlank())) {
                ChapterData cd = new ChapterData(chIdForMap, group);
                if (iconStr != null && !iconStr.isBlank()) cd.setIcon(normalizeImagePath(iconStr));
                for (ChapterImage img : images) cd.addImage(img);
                chapterDataMap.put(chIdForMap, cd);
            }
        } catch (Exception ex) {
            log("    Warning: Failed to parse chapter images leniently: " + ex.getMessage());
        }
        // Without a complete quests list nothing is converted, though the group, chapter_group and
        // image data above are kept.
        if (idx < 0 || lb < 0 || rb < 0) return 0;
        String list = text.substring(lb+1, rb);
        // Iterate through objects inside list
        int pos = 0; int questIndex = 0;
        // Walks the list one { } object at a time using quote-aware brace counting, like the other
        // lenient scanners. Each object becomes one quest.
        while (pos < list.length()) {
            int open = list.indexOf('{', pos);
            if (open < 0) break;
            int brace = 0; int end = -1; boolean inStr=false;
            for (i = open; i < list.length(); i++) {
                char c = list.charAt(i);
                if (c=='"') inStr = !inStr;
                if (!inStr) {
                    if (c=='{') brace++;
                    else if (c=='}') { brace--; if (brace==0) { end = i; break; } }
                }
            }
            if (end < 0) break;
            String block = list.substring(open, end+1);
            // Create Quest from block
            String rawId = matchGroup(block, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
            if (rawId == null) {
                rawId = matchGroup(block, "(?i)\\bid\\s*:\\s*([0-9]+)L?");
            }
            String questoryId;
            // Numeric ids keep their digits, other ids are sanitized, and with no id the group
            // name and index are used. For example, group "Getting Started" and index 3 give
            // "ftb_getting_started_3".
            if (rawId != null && rawId.matches("[0-9]+")) questoryId = "ftb_" + rawId;
            else if (rawId != null) questoryId = "ftb_" + sanitizeId(rawId);
            else questoryId = "ftb_" + sanitizeId(group) + "_" + questIndex;
            String title = null;
            // Look for quest title AFTER tasks/rewards arrays (FTB puts main title at end)
            int lastArrayClose = Math.max(block.lastIndexOf("tasks:"), block.lastIndexOf("rewards:"));
            if (lastArrayClose > 0) {
                // Find matching closing bracket for the last array
                int bracketDepth = 0;
                int searchStart = lastArrayClose;
                int arrayEnd = -1;
                // Counts brackets from that key to the array's closing ]. Quotes are not taken
                // into account here.
                for (int i2 = searchStart; i2 < block.length(); i2++) {
                    char c2 = block.charAt(i2);
                    if (c2 == '[') bracketDepth++;
                    else if (c2 == ']') {
                        bracketDepth--;
                        if (bracketDepth == 0) {
                            arrayEnd = i2;
                            break;
                        }
                    }
                }
                // Look for title in the text after the array ends
                if (arrayEnd > 0) {
                    String afterArrays = block.substring(arrayEnd);
                    title = matchGroup(afterArrays, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
                }
            }
            
            // Fallback 1: Try any title in the block
            if (title == null || title.isBlank()) {
                title = matchGroup(block, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
            }
            
            // Fallback 2: Try subtitle
            if (title == null || title.isBlank()) {
                // A subtitle is used as the title only if it is 50 characters or fewer and is not
                // a prompt such as "Click to read" or "Read the description".
                String subtitle = matchGroup(block, "(?i)\\bsubtitle\\s*:\\s*\"([^\\\"]*)\"");
                if (subtitle != null && !subtitle.isBlank() && 
                    !subtitle.matches("(?i).*click to read.*") && 
                    !subtitle.matches("(?i).*read (the )?description.*") &&
                    subtitle.length() <= 50) {
                    title = subtitle;
                }
            }
            
            // Fallback 3: Use item name if available
            if (title == null || title.isBlank()) {
                String itemMatch = matchGroup(block, "(?i)\\bitem\\s*:\\s*\"([^\\\"]+)\"");
                if (itemMatch != null) {
                    // The part after the first colon is kept, so minecraft:iron_ingot gives "Iron
                    // Ingot".
                    String itemName = itemMatch.contains(":") ? itemMatch.split(":")[1] : itemMatch;
                    title = toTitle(itemName);
                }
            }
            
            if (title == null || title.isBlank()) {
                // Last-resort title built from the Questory id, so ftb_abc_3 gives "Ftb Abc 3".
                title = toTitle(questoryId);
            }
            String description = null;
            // Try array-style descriptions first
            String descBlk = matchGroup(block, "(?is)\\bdescription\\s*:\\s*\\[(.*?)\\]");
            if (descBlk != null) {
                java.util.List<String> lines = new java.util.ArrayList<>();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\\\"]*)\"").matcher(descBlk);
                while (m.find()) lines.add(m.group(1));
                description = String.join("\n", lines);
            }
            // Try simple string description
            if (description == null) {
                description = matchGroup(block, "(?is)\\bdescription\\s*:\\s*\"([^\\\"]*)\"");
            }
            // Fallback: use subtitle as description if nothing else found
            String subtitle = matchGroup(block, "(?is)\\bsubtitle\\s*:\\s*\"([^\\\"]*)\"");
            // The subtitle becomes the description when there is none, and it is appended after a
            // newline when both exist.
            if (description == null) {
                // If no description found, use subtitle
                description = subtitle;
            } else if (subtitle != null && !subtitle.isBlank()) {
                // If we have both description and subtitle, append subtitle
                description = description + "\n" + subtitle;
            }
            if (description == null) description = "";
            // Apply quest-level translations if available for the raw id
            if (rawId != null) {
                // Translations are looked up by the raw id, so a quest without an id never gets
                // translated text.
                String tt = tQuestTitle.get(rawId);
                if (tt != null && !tt.isBlank()) title = tt;
                java.util.List<String> dl = tQuestDesc.get(rawId);
                if (dl != null && !dl.isEmpty()) description = String.join("\n", dl);
            }
            
            // Convert formatting codes
            title = convertFormattingCodes(title);
            description = convertFormattingCodes(description);

            Quest q = new Quest(questoryId, title, description);
            q.setGroup(group);
            if (chapterIdHeader != null) q.setChapterId(chapterIdHeader);
            // Icon order: a string icon, then id or item inside an icon block, then the first id
            // in a tags items list there, then an entity icon from the block, then a flat entity:
            // string, and last an icon derived from the tasks.
            String iconId = matchGroup(block, "(?i)\\bicon\\s*:\\s*\"([^\\\"]+)\"");
            if (iconId == null) {
                String iconObj = matchGroup(block, "(?is)\\bicon\\s*:\\s*\\{(.*?)\\}");
                if (iconObj != null) {
                    iconId = matchGroup(iconObj, "(?i)(?:id|item)\\s*:\\s*\"([^\\\"]+)\"");
                    if (iconId == null) {
                        // Handle FTB Quests item tag icons (items: [ { id: "..." }, ...])
                        String tagItems = matchGroup(iconObj, "(?is)\\btags?\\s*:\\s*\\{.*?items\\s*:\\s*\\[(.*?)\\]");
                        if (tagItems != null) {
                            String first = matchGroup(tagItems, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                            if (first != null) iconId = first;
                        }
                        if (iconId == null) {
                            // Handle inline entity icons { entity: "minecraft:..." } or { type: "entity", id: "minecraft:..." }
                            String ent = matchGroup(iconObj, "(?i)\\bentity\\s*:\\s*\"([^\\\"]+)\\\"");
                            if (ent == null && matchGroup(iconObj, "(?i)\\btype\\s*:\\s*\"entity\"") != null) {
                                ent = matchGroup(iconObj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\\\"");
                            }
                            if (ent != null) iconId = "entity:" + ent;
                        }
                    }
                }
            }
            if (iconId == null) {
                // Global fallback for flat entity icon representation
                String ent2 = matchGroup(block, "(?i)\\bicon\\s*:\\s*\"entity:([^\\\"]+)\\\"");
                if (ent2 != null) iconId = "entity:" + ent2;
            }
            // Secondary fallback: derive from tasks
            if ((iconId == null || iconId.isBlank())) {
                String fromTasks = deriveIconFromTasksLenient(block);
                if (fromTasks != null && !fromTasks.isBlank()) iconId = fromTasks;
            }
            if (iconId != null) q.setIcon(iconId);

            // Positions and flags
            String xStr = matchGroup(block, "(?i)\\bx\\s*:\\s*([-\\d.]+)");
            String yStr = matchGroup(block, "(?i)\\by\\s*:\\s*([-\\d.]+)");
            if (xStr != null) {
                // Grid positions are scaled by 45 to GUI units, so 2.5 gives 112.5, rounded to
                // 113. A parse failure leaves the coordinate unset.
                try { double vx = Double.parseDouble(xStr); q.setX((int) Math.round(vx * 45)); } catch (Exception ignored) {}
            }
            if (yStr != null) {
                try { double vy = Double.parseDouble(yStr); q.setY((int) Math.round(vy * 45)); } catch (Exception ignored) {}
            }
            String hideDeps = matchGroup(block, "(?i)\\bhide_dependency_lines\\s*:\\s*(true|false)");
            if (hideDeps != null) q.setHideDependencyLines(Boolean.parseBoolean(hideDeps));
            String hideDependents = matchGroup(block, "(?i)\\bhide_dependent_lines\\s*:\\s*(true|false)");
            if (hideDependents != null) q.setHideDependentLines(Boolean.parseBoolean(hideDependents));
            String iconScale = matchGroup(block, "(?i)\\bicon_scale\\s*:\\s*([-\\d.]+)");
            if (iconScale != null) { try { q.setIconScale(Double.parseDouble(iconScale)); } catch (Exception ignored) {} }
            String shape = matchGroup(block, "(?i)\\bshape\\s*:\\s*\"([^\"]+)\"");
            if (shape != null) q.setShape(convertQuestShape(shape));
            String sizeStr = matchGroup(block, "(?i)\\bsize\\s*:\\s*([-\\d.]+)");
            if (sizeStr != null) { try { q.setSize(Double.parseDouble(sizeStr)); } catch (Exception ignored) {} }

            // The quest is stored before its dependencies, tags, tasks and rewards are parsed. The
            // same object is filled in by the code below.
            convertedQuests.put(q.getId(), q);
            // Register id mapping for dependency resolution
            if (rawId != null) {
                // Registered so that resolveDependencies and later image or link lookups can map
                // the raw id, with an L-suffixed alias for numeric ids.
                idMapping.put(rawId, q.getId());
                if (rawId.matches("[0-9]+")) idMapping.put(rawId + "L", q.getId());
            }

            // Dependencies
            String depsBlk = matchGroup(block, "(?is)\\bdependencies\\s*:\\s*\\[(.*?)\\]");
            if (depsBlk != null) {
                java.util.List<String> depIds = new java.util.ArrayList<>();
                // Accepts quoted ids and bare numbers with an optional L. For ["abc", 42L] the
                // list is abc, 42.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\\\"]+)\"|([0-9]+)L?").matcher(depsBlk);
                while (m.find()) {
                    String s = m.group(1) != null ? m.group(1) : m.group(2);
                    depIds.add(s);
                }
                if (!depIds.isEmpty()) pendingDependencies.put(q.getId(), depIds);
            }

            // Tags
            String tagsBlk = matchGroup(block, "(?is)\\btags\\s*:\\s*\\[(.*?)\\]");
            // The first tags list in the block. Each quoted entry in it becomes a quest tag.
            if (tagsBlk != null) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\\\"]+)\"").matcher(tagsBlk);
                while (m.find()) q.addTag(m.group(1));
            }

            // Requirements from tasks[]
            String tasksList = matchGroup(block, "(?is)\\btasks\\s*:\\s*\\[(.*?)\\]");
            // The tasks text runs up to its first ] and is split into { } objects. Each object's
            // type picks the requirement that is built.
            if (tasksList != null) {
                int tp = 0;
                while (tp < tasksList.length()) {
                    int to = tasksList.indexOf('{', tp);
                    if (to < 0) break;
                    int b = 0; int te = -1; boolean ins = false;
                    for (i = to; i < tasksList.length(); i++) {
                        char c = tasksList.charAt(i);
                        if (c=='"') ins = !ins;
                        if (!ins) {
                            if (c=='{') b++;
                            else if (c=='}') { b--; if (b==0) { te = i; break; } }
                        }
                    }
                    if (te < 0) break;
                    String task = tasksList.substring(to, te+1);
                    String type = matchGroup(task, "(?i)\\btype\\s*:\\s*\"([^\\\"]+)\"");
                    // Types are compared lowercased, with or without the ftbquests: prefix. An
                    // unknown or missing type adds nothing.
                    if (type != null) switch (type.toLowerCase()) {
                        case "item": case "ftbquests:item": {
                            // The item id is a plain string, else the id inside an item { } block,
                            // else the first id in an items list there.
                            String itemStr = matchGroup(task, "(?i)\\bitem\\s*:\\s*\"([^\\\"]+)\"");
                            if (itemStr == null) {
                                // Support FTB object-style item or items arrays
                                String itemObj = matchGroup(task, "(?is)\\bitem\\s*:\\s*\\{(.*?)\\}");
                                if (itemObj != null) {
                                    itemStr = matchGroup(itemObj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                    if (itemStr == null) {
                                        String itemsArr = matchGroup(itemObj, "(?is)\\bitems\\s*:\\s*\\[(.*?)\\]");
                                        if (itemsArr != null) {
                                            String first = matchGroup(itemsArr, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                            if (first != null) itemStr = first;
                                        }
                                    }
                                }
                            }
                            String countStr = matchGroup(task, "(?i)\\bcount\\s*:\\s*([0-9]+)");
                            // count is the first count key in the task text and defaults to 1.
                            // Without an item id no requirement is added.
                            int count = countStr != null ? Integer.parseInt(countStr) : 1;
                            if (itemStr != null) {
                                ItemRequirement req = new ItemRequirement(itemStr, count);
                                q.addRequirement(req);
                            }
                            break;
                        }
                        case "checkmark": case "ftbquests:checkmark": {
                            String t = matchGroup(task, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
                            // The checkmark id is the sanitized title, or the quest id plus _check
                            // when the title is missing or blank, so "Read Me" gives "read_me".
                            // With no title key the label is "Manual".
                            String rid = sanitizeId(t != null && !t.isBlank() ? t : q.getId() + "_check");
                            CheckmarkRequirement req = new CheckmarkRequirement(rid, t == null ? "Manual" : t);
                            q.addRequirement(req);
                            break;
                        }
                        case "advancement": case "ftbquests:advancement": {
                            String adv = matchGroup(task, "(?i)\\badvancement\\s*:\\s*\"([^\\\"]+)\"");
                            if (adv != null) {
                                AdvancementRequirement req = new AdvancementRequirement(adv);
                                q.addRequirement(req);
                            }
                            break;
                        }
                        case "kill": case "ftbquests:kill": {
                            // FTB uses 'entity' for single or 'entityTypeTag' for hashtag-prefixed tag (e.g., minecraft:zombies)
                            String ent = matchGroup(task, "(?i)\\bentity\\s*:\\s*\"([^\\\"]+)\"");
                            String entTag = matchGroup(task, "(?i)\\bentityTypeTag\\s*:\\s*\"([^\\\"]+)\"");
                            String valStr = matchGroup(task, "(?i)\\bvalue\\s*:\\s*([0-9]+)");
                            int val = valStr != null ? Integer.parseInt(valStr) : 1;
                            
                            // Prefer tag over single entity - add # prefix for proper tag format
                            String entityId = entTag != null ? (entTag.startsWith("#") ? entTag : "#" + entTag) : ent;
                            if (entityId != null) {
                                q.addRequirement(new EntityKillRequirement(entityId, val));
                            }
                            break;
                        }
                        case "dimension": case "ftbquests:dimension": {
                            String dim = matchGroup(task, "(?i)\\bdimension\\s*:\\s*\"([^\\\"]+)\"");
                            if (dim != null) q.addRequirement(new DimensionRequirement(dim));
                            break;
                        }
                        case "biome": case "ftbquests:biome": {
                            String biome = matchGroup(task, "(?i)\\bbiome\\s*:\\s*\"([^\\\"]+)\"");
                            if (biome != null) q.addRequirement(new BiomeRequirement(biome));
                            break;
                        }
                        case "location": case "ftbquests:location": {
                            String locXStr = matchGroup(task, "(?i)\\bx\\s*:\\s*([-0-9]+)");
                            String locYStr = matchGroup(task, "(?i)\\by\\s*:\\s*([-0-9]+)");
                            String locZStr = matchGroup(task, "(?i)\\bz\\s*:\\s*([-0-9]+)");
                            String rangeStr = matchGroup(task, "(?i)\\brange\\s*:\\s*([0-9]+)");
                            String dim = matchGroup(task, "(?i)\\bdimension\\s*:\\s*\"([^\\\"]+)\"");
                            // Missing coordinates default to 0, 64, 0 with range 5 in the
                            // overworld. Only integer values match the patterns.
                            int locX = locXStr != null ? Integer.parseInt(locXStr) : 0;
                            int locY = locYStr != null ? Integer.parseInt(locYStr) : 64;
                            int locZ = locZStr != null ? Integer.parseInt(locZStr) : 0;
                            int range = rangeStr != null ? Integer.parseInt(rangeStr) : 5;
                            q.addRequirement(new LocationRequirement(locX, locY, locZ, range, dim != null ? dim : "minecraft:overworld"));
                            break;
                        }
                        case "xp": case "ftbquests:xp": {
                            String valStr = matchGroup(task, "(?i)\\bvalue\\s*:\\s*([0-9]+)");
                            // Defaults to 100 when no value is given. Lenient xp tasks are always
                            // counted as points, never levels.
                            long val = valStr != null ? Long.parseLong(valStr) : 100;
                            q.addRequirement(new XpRequirement(val, false));
                            break;
                        }
                        case "gamestage": case "ftbquests:gamestage": case "stage": case "ftbquests:stage": {
                            String stage = matchGroup(task, "(?i)\\bstage\\s*:\\s*\"([^\\\"]+)\"");
                            if (stage != null) {
                                q.addRequirement(new StageRequirement(stage));
                            }
                            break;
                        }
                        case "fluid": case "ftbquests:fluid": {
                            String fluidStr = matchGroup(task, "(?i)\\bfluid\\s*:\\s*\"([^\\\"]+)\"");
                            if (fluidStr == null) {
                                // Support FTB object-style fluid
                                String fluidObj = matchGroup(task, "(?is)\\bfluid\\s*:\\s*\\{(.*?)\\}");
                                if (fluidObj != null) {
                                    fluidStr = matchGroup(fluidObj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                }
                            }
                            String amtStr = matchGroup(task, "(?i)\\bamount\\s*:\\s*([0-9]+)");
                            // Defaults to 1000 when no amount is given. A fluid id is still
                            // required.
                            long amt = amtStr != null ? Long.parseLong(amtStr) : 1000;
                            if (fluidStr != null) {
                                q.addRequirement(new FluidRequirement(fluidStr, amt));
                            }
                            break;
                        }
                        case "structure": case "ftbquests:structure": {
                            String struct = matchGroup(task, "(?i)\\bstructure\\s*:\\s*\"([^\\\"]+)\"");
                            if (struct != null) {
                                q.addRequirement(new StructureRequirement(struct));
                            }
                            break;
                        }
                        case "stat": case "ftbquests:stat": {
                            String stat = matchGroup(task, "(?i)\\bstat\\s*:\\s*\"([^\\\"]+)\"");
                            String valStr = matchGroup(task, "(?i)\\bvalue\\s*:\\s*([0-9]+)");
                            int val = valStr != null ? Integer.parseInt(valStr) : 1;
                            if (stat != null) {
                                q.addRequirement(new StatisticRequirement(stat, val));
                            }
                            break;
                        }
                        case "observation": case "ftbquests:observation": {
                            String ent = matchGroup(task, "(?i)\\bentity\\s*:\\s*\"([^\\\"]+)\"");
                            String blk = matchGroup(task, "(?i)\\bblock\\s*:\\s*\"([^\\\"]+)\"");
                            String timerStr = matchGroup(task, "(?i)\\btimer\\s*:\\s*([0-9]+)");
                            int timer = timerStr != null ? Integer.parseInt(timerStr) : 100;
                            // Entity targets win over block targets, and with neither nothing is
                            // added. The timer defaults to 100.
                            if (ent != null) {
                                q.addRequirement(new ObservationRequirement(ent, "entity", timer));
                            } else if (blk != null) {
                                q.addRequirement(new ObservationRequirement(blk, "block", timer));
                            }
                            break;
                        }
                        case "energy": case "ftbquests:energy": {
                            String valStr = matchGroup(task, "(?i)\\bvalue\\s*:\\s*([0-9]+)");
                            long val = valStr != null ? Long.parseLong(valStr) : 1000;
                            q.addRequirement(new EnergyRequirement(val));
                            break;
                        }
                        case "custom": case "ftbquests:custom": {
                            String taskId = matchGroup(task, "(?i)\\btask\\s*:\\s*\"([^\\\"]+)\"");
                            String t = matchGroup(task, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
                            String maxStr = matchGroup(task, "(?i)\\bmax_progress\\s*:\\s*([0-9]+)");
                            long max = maxStr != null ? Long.parseLong(maxStr) : 1;
                            // Without a task key the id "custom" is used, and max progress
                            // defaults to 1.
                            q.addRequirement(new CustomRequirement(taskId != null ? taskId : "custom", t, max));
                            break;
                        }
                        default: break; // other types not supported yet
                    }
                    tp = te+1;
                }
            }

            // Rewards from rewards[]
            String rewardsList = matchGroup(block, "(?is)\\brewards\\s*:\\s*\\[(.*?)\\]");
            if (rewardsList != null) {
                int rp = 0;
                while (rp < rewardsList.length()) {
                    int ro = rewardsList.indexOf('{', rp);
                    if (ro < 0) break;
                    int b = 0; int re = -1; boolean ins=false;
                    for (i = ro; i < rewardsList.length(); i++) {
                        char c = rewardsList.charAt(i);
                        if (c=='"') ins = !ins;
                        if (!ins) {
                            if (c=='{') b++;
                            else if (c=='}') { b--; if (b==0) { re = i; break; } }
                        }
                    }
                    if (re < 0) break;
                    String reward = rewardsList.substring(ro, re+1);
                    // Same object walk as for tasks, over the first rewards list up to its first
                    // ].
                    String type = matchGroup(reward, "(?i)\\btype\\s*:\\s*\"([^\\\"]+)\"");
                    if (type != null) switch (type.toLowerCase()) {
                        case "xp": case "ftbquests:xp": {
                            String xp = matchGroup(reward, "(?i)\\bxp\\s*:\\s*([0-9]+)");
                            // Missing xp gives an XpReward of 0 points.
                            int amt = xp != null ? Integer.parseInt(xp) : 0;
                            q.addReward(new XpReward(amt, false));
                            break;
                        }
                        case "xp_levels": case "ftbquests:xp_levels": {
                            String lv = matchGroup(reward, "(?i)\\bxp_levels\\s*:\\s*([0-9]+)");
                            int amt = lv != null ? Integer.parseInt(lv) : 1;
                            q.addReward(new XpReward(amt, true));
                            break;
                        }
                        case "item": case "ftbquests:item": {
                            String itemStr = matchGroup(reward, "(?i)\\bitem\\s*:\\s*\"([^\\\"]+)\"");
                            if (itemStr == null) {
                                String itemObj = matchGroup(reward, "(?is)\\bitem\\s*:\\s*\\{(.*?)\\}");
                                if (itemObj != null) {
                                    itemStr = matchGroup(itemObj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                }
                            }
                            String countStr = matchGroup(reward, "(?i)\\bcount\\s*:\\s*([0-9]+)");
                            int count = countStr != null ? Integer.parseInt(countStr) : 1;
                            if (itemStr != null) {
                                q.addReward(new ItemReward(itemStr, count));
                            }
                            break;
                        }
                        case "command": case "ftbquests:command": {
                            String cmd = matchGroup(reward, "(?i)\\bcommand\\s*:\\s*\"([^\\\"]+)\"");
                            String t = matchGroup(reward, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
                            if (cmd != null) {
                                q.addReward(new CommandReward(cmd, t));
                            }
                            break;
                        }
                        case "loot": case "ftbquests:loot": {
                            String lootTable = matchGroup(reward, "(?i)\\bloot_table\\s*:\\s*\"([^\\\"]+)\"");
                            if (lootTable != null) {
                                q.addReward(new LootReward(lootTable));
                            }
                            break;
                        }
                        case "gamestage": case "ftbquests:gamestage": case "stage": case "ftbquests:stage": {
                            String stage = matchGroup(reward, "(?i)\\bstage\\s*:\\s*\"([^\\\"]+)\"");
                            String removeStr = matchGroup(reward, "(?i)\\bremove\\s*:\\s*(true|false)");
                            // remove counts only for a literal true in any case, and anything else
                            // means add.
                            boolean remove = "true".equalsIgnoreCase(removeStr);
                            if (stage != null) {
                                q.addReward(new StageReward(stage, remove));
                            }
                            break;
                        }
                        case "toast": case "ftbquests:toast": {
                            String t = matchGroup(reward, "(?i)\\btitle\\s*:\\s*\"([^\\\"]*)\"");
                            String desc = matchGroup(reward, "(?i)\\bdescription\\s*:\\s*\"([^\\\"]*)\"");
                            q.addReward(new ToastReward(t != null ? t : "Reward", desc != null ? desc : ""));
                            break;
                        }
                        case "advancement": case "ftbquests:advancement": {
                            String adv = matchGroup(reward, "(?i)\\badvancement\\s*:\\s*\"([^\\\"]+)\"");
                            String crit = matchGroup(reward, "(?i)\\bcriterion\\s*:\\s*\"([^\\\"]+)\"");
                            if (adv != null) {
                                q.addReward(new AdvancementReward(adv, crit));
                            }
                            break;
                        }
                        case "currency": case "ftbquests:currency": {
                            String amtStr = matchGroup(reward, "(?i)\\bamount\\s*:\\s*([0-9]+)");
                            long amt = amtStr != null ? Long.parseLong(amtStr) : 1;
                            // Currency always goes to the "default" currency, with amount 1 when
                            // not stated.
                            q.addReward(new CurrencyReward("default", amt));
                            break;
                        }
                        case "random": case "ftbquests:random": {
                            // table_id is taken as its decimal digits, and "0" is used when it is
                            // absent.
                            String tableStr = matchGroup(reward, "(?i)\\btable_id\\s*:\\s*([0-9]+)");
                            String countStr = matchGroup(reward, "(?i)\\bcount\\s*:\\s*([0-9]+)");
                            int count = countStr != null ? Integer.parseInt(countStr) : 1;
                            q.addReward(new RandomReward(tableStr != null ? tableStr : "0", count));
                            break;
                        }
                        case "choice": case "ftbquests:choice": {
                            String tableStr = matchGroup(reward, "(?i)\\btable_id\\s*:\\s*([0-9]+)");
                            q.addReward(new ChoiceReward(tableStr != null ? tableStr : "0"));
                            break;
                        }
                        default: break;
                    }
                    rp = re+1;
                }
            }

            // questIndex feeds the id fallback for quests without an id, and converted is the
            // return value.
            questIndex++;
            converted++;
            pos = end+1;
        }
        return converted;
    }

    /**
     * Lenient extractor for chapter_image NBTs inside a chapter file.
     * Scans for images: [ { ... }, ... ] and parses common fields.
     */
    private List<ChapterImage> parseImagesLenient(String text) {
        List<ChapterImage> out = new ArrayList<>();
        // The first "images:" anywhere in the text, in any case, starts the list. Its matching ]
        // is found with quote-aware bracket counting, and an unclosed list gives no images.
        int i = text.toLowerCase().indexOf("images:");
        if (i < 0) return out;
        int lb = text.indexOf('[', i);
        if (lb < 0) return out;
        int depth = 0; int rb = -1; boolean inStr = false;
        for (int p = lb; p < text.length(); p++) {
            char c = text.charAt(p);
            if (c=='"') inStr = !inStr;
            if (!inStr) {
                if (c=='[') depth++;
                else if (c==']') { depth--; if (depth==0) { rb = p; break; } }
            }
        }
        if (rb < 0) return out;
        String list = text.substring(lb+1, rb);
        int pos = 0;
        while (pos < list.length()) {
            int open = list.indexOf('{', pos);
            if (open < 0) break;
            int depth2 = 0; int end = -1; boolean inS = false;
            for (int p = open; p < list.length(); p++) {
                char c = list.charAt(p);
                if (c=='"') inS = !inS;
                if (!inS) {
                    if (c=='{') depth2++;
                    else if (c=='}') { depth2--; if (depth2==0) { end = p; break; } }
                }
            }
            if (end < 0) break;
            String obj = list.substring(open, end+1);
            // Primary key
            String imageUrl = matchGroup(obj, "(?i)\\bimage\\s*:\\s*\"([^\\\"]+)\"");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\bimage\\s*:\\s*'([^']+)'");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\btexture\\s*:\\s*\"([^\\\"]+)\"");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\btexture\\s*:\\s*'([^']+)'");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\burl\\s*:\\s*\"([^\\\"]+)\"");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\burl\\s*:\\s*'([^']+)'");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\bfile\\s*:\\s*\"([^\\\"]+)\"");
            if (imageUrl == null) imageUrl = matchGroup(obj, "(?i)\\bfile\\s*:\\s*'([^']+)'");
            // Numbers accept an optional sign and at most one decimal part, such as -1.5 or 3.
            String xStr = matchGroup(obj, "(?i)\\bx\\s*:\\s*([+-]?(?:\\d+\\.\\d+|\\d+))");
            String yStr = matchGroup(obj, "(?i)\\by\\s*:\\s*([+-]?(?:\\d+\\.\\d+|\\d+))");
            String wStr = matchGroup(obj, "(?i)\\bwidth\\s*:\\s*([+-]?(?:\\d+\\.\\d+|\\d+))");
            String hStr = matchGroup(obj, "(?i)\\bheight\\s*:\\s*([+-]?(?:\\d+\\.\\d+|\\d+))");
            String rotStr = matchGroup(obj, "(?i)\\brotation\\s*:\\s*([+-]?(?:\\d+\\.\\d+|\\d+))");
            // A color may be a #hex value, a 0x hex value or a decimal integer.
            String colorStr = matchGroup(obj, "(?i)\\bcolor\\s*:\\s*(#[0-9A-Fa-f]{6,8}|0x[0-9A-Fa-f]{6,8}|[0-9]+)");
            String alphaStr = matchGroup(obj, "(?i)\\balpha\\s*:\\s*([0-9]{1,3})");
            String orderStr = matchGroup(obj, "(?i)\\border\\s*:\\s*([0-9]+)");
            String cornerStr = matchGroup(obj, "(?i)\\bcorner\\s*:\\s*(true|false)");
            String depStr = matchGroup(obj, "(?i)\\bdependency\\s*:\\s*\"([^\\\"]+)\"");
            if (depStr == null) depStr = matchGroup(obj, "(?i)\\bdependency\\s*:\\s*'([^']+)'");
            if (imageUrl != null) {
                imageUrl = normalizeImagePath(imageUrl);
                double x = xStr != null ? Double.parseDouble(xStr) : 0.0;
                double y = yStr != null ? Double.parseDouble(yStr) : 0.0;
                double w = wStr != null ? Double.parseDouble(wStr) : 1.0;
                double h = hStr != null ? Double.parseDouble(hStr) : 1.0;
                // Position is converted to GUI units, so x -1.5 gives -67.5, rounded to -67. Width
                // and height stay in grid units and default to 1.0.
                int px = (int)Math.round(x * 45.0);
                int py = (int)Math.round(y * 45.0);
                ChapterImage img = new ChapterImage(px, py, w, h, imageUrl);
                if (rotStr != null) img.setRotation(Double.parseDouble(rotStr));
                if (colorStr != null) {
                    if (colorStr.startsWith("#")) img.setColor(colorStr);
                    else if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) img.setColor("#" + colorStr.substring(2));
                    else {
                        try {
                            int ci = Integer.parseInt(colorStr);
                            // Decimal colors keep only the low 24 bits, so 255 becomes #0000FF.
                            img.setColor(String.format("#%06X", (ci & 0xFFFFFF)));
                        } catch (Exception ignored) {}
                    }
                }
                if (alphaStr != null) { try { img.setAlpha(Integer.parseInt(alphaStr)); } catch (Exception ignored) {} }
                if (orderStr != null) { try { img.setOrder(Integer.parseInt(orderStr)); } catch (Exception ignored) {} }
                if (cornerStr != null) img.setAlignToCorner(Boolean.parseBoolean(cornerStr));
                if (depStr != null) {
                    // Dependency ids are mapped through idMapping as it stands now. Ids not yet
                    // registered are stored raw.
                    String mapped = idMapping.getOrDefault(depStr, depStr);
                    img.setDependencyQuestId(mapped);
                }
                out.add(img);
            }
            pos = end+1;
        }
        return out;
    }

    /**
     * Convert an FTB Quests SNBT quest (NBT) to Questory Quest
     */
    private Quest convertQuest(net.minecraft.class_2487 nbt, String filename) {
        // Extract quest ID from filename or NBT
        String ftbId = nbt.method_10545("id") ? nbt.method_10558("id") : filename.replace(".snbt", "");
        // The FTB id comes from the id key, else from the file name. It is also the key for
        // translations and for the placeholder title.
        String questoryId = "ftb_" + sanitizeId(ftbId);
        // Save id mapping for later cross-references
        idMapping.put(ftbId, questoryId);
        if (ftbId.matches("[0-9]+")) {
            idMapping.put(ftbId + "L", questoryId);
        }

        // Extract title
        String title = nbt.method_10545("title") ? nbt.method_10558("title") : "Untitled Quest";

        // Extract description
        String description = "";
        // A list description is joined with newlines and trimmed. Any other tag is read as a
        // single string.
        if (nbt.method_10545("description")) {
            if (nbt.method_10580("description") instanceof net.minecraft.class_2499 descList) {
                StringBuilder sb = new StringBuilder();
                for (net.minecraft.class_2520 tag : descList) {
                    sb.append(tag.method_10714()).append("\n");
                }
                description = sb.toString().trim();
            } else {
                description = nbt.method_10558("description");
            }
        }

        // Apply translations if available
        String tTitle = tQuestTitle.get(ftbId);
        if (tTitle != null && !tTitle.isBlank()) title = tTitle;
        java.util.List<String> tDesc = tQuestDesc.get(ftbId);
        if (tDesc != null && !tDesc.isEmpty()) {
            description = String.join("\n", tDesc);
        }
        
        // Convert formatting codes to HTML tags
        title = convertFormattingCodes(title);
        description = convertFormattingCodes(description);
        
        // Clean up translation keys from title and description
        title = cleanupTranslationKeys(title, ftbId, "title");
        // Key cleanup runs after code conversion. A title made only of {ftbquests...} keys becomes
        // a "Quest XXXXXX" placeholder, and such a description becomes empty.
        description = cleanupTranslationKeys(description, ftbId, "description");

        Quest quest = new Quest(questoryId, title, description);

        // Extract quest icon (prefer 'icon'). If icon is a left-over placeholder or missing,
        // try deriving an icon from tasks (item / kill entity / etc.).
        String questIcon = null;
        // The icon tag may be a string, a list of frames or a compound.
        if (nbt.method_10545("icon")) {
            net.minecraft.class_2520 iconTag = nbt.method_10580("icon");
            if (iconTag instanceof net.minecraft.class_2519 st) {
                questIcon = st.method_10714();
            } else if (iconTag instanceof net.minecraft.class_2499 lt) {
                // List of strings (ids) or compounds; build rotate pattern
                java.util.List<String> frames = new java.util.ArrayList<>();
                for (net.minecraft.class_2520 t : lt) {
                    if (t instanceof net.minecraft.class_2519 s) {
                        String v = s.method_10714();
                        if (!v.isBlank()) frames.add(v);
                    } else if (t instanceof net.minecraft.class_2487 ct) {
                        String v = extractSingleIconFromFrame(ct);
                        if (v != null && !v.isBlank()) frames.add(v);
                    }
                }
                if (!frames.isEmpty()) {
                    final int defaultInterval = 20;
                    // A list becomes an animated icon string with a fixed interval of 20. For
                    // example, frames minecraft:apple and minecraft:bread give
                    // "rotate:20|minecraft:apple|minecraft:bread".
                    StringBuilder sb = new StringBuilder("rotate:").append(defaultInterval).append('|');
                    for (int i = 0; i < frames.size(); i++) { if (i > 0) sb.append('|'); sb.append(frames.get(i)); }
                    questIcon = sb.toString();
                }
            } else if (iconTag instanceof net.minecraft.class_2487 ic) {
                questIcon = extractIcon(ic);
            }
        }
        // If missing or placeholder, attempt derivation from first task icon / type
        if (questIcon == null || questIcon.isBlank() || "minecraft:writable_book".equals(questIcon)) {
            String fromTasks = deriveIconFromTasks(nbt);
            if (fromTasks != null && !fromTasks.isBlank()) questIcon = fromTasks;
        }
        if (questIcon == null || questIcon.isBlank()) questIcon = "minecraft:writable_book";
        quest.setIcon(questIcon);

        // Extract position
        if (nbt.method_10545("x")) {
            double vx = nbt.method_10574("x");
            quest.setX((int)Math.round(vx * 45)); // scale normalized to GUI units
        }
        if (nbt.method_10545("y")) {
            double vy = nbt.method_10574("y");
            quest.setY((int)Math.round(vy * 45)); // scale normalized to GUI units
        }

        // Callers that import chapter containers overwrite this group afterwards with the
        // chapter's own name.
        if (nbt.method_10545("chapter")) {
            String ch = nbt.method_10558("chapter");
            quest.setGroup(ch);
            quest.setChapterId(ch);
        }
        
        // Extract hidden status from FTB visibility fields
        // If hide_until_deps_complete or hide_until_deps_visible is set, this indicates
        // the quest should be hidden until dependencies are met
        if (nbt.method_10545("hide_until_deps_complete") || nbt.method_10545("hide_until_deps_visible")) {
            // The presence of either key marks the quest hidden, whatever its value.
            quest.setHidden(true);
        }
        
        // Extract dependency rendering flags
        if (nbt.method_10545("hide_dependency_lines")) {
            quest.setHideDependencyLines(nbt.method_10577("hide_dependency_lines"));
        }
        if (nbt.method_10545("hide_dependent_lines")) {
            quest.setHideDependentLines(nbt.method_10577("hide_dependent_lines"));
        }
        
        // Extract additional quest settings
        if (nbt.method_10545("icon_scale")) {
            try {
                quest.setIconScale(nbt.method_10574("icon_scale"));
            } catch (Exception ignored) {}
        }
        if (nbt.method_10545("shape")) {
            quest.setShape(convertQuestShape(nbt.method_10558("shape")));
        }
        if (nbt.method_10545("size")) {
            quest.setSize(nbt.method_10574("size"));
        }
        if (nbt.method_10545("optional")) {
            quest.setOptional(nbt.method_10577("optional"));
        }
        if (nbt.method_10545("min_width")) {
            quest.setMinWidth(nbt.method_10550("min_width"));
        }
        if (nbt.method_10545("can_repeat")) {
            quest.setCanRepeat(parseTristate(nbt.method_10580("can_repeat")));
        }
        
        // Extract logic mode and dependency settings
        if (nbt.method_10545("dependency_requirement")) {
            quest.setDependencyRequirement(nbt.method_10558("dependency_requirement"));
        }
        if (nbt.method_10545("min_required_dependencies")) {
            quest.setMinRequiredDependencies(nbt.method_10550("min_required_dependencies"));
        }
        // max_completable_dependents wins over max_completable_deps when both keys exist.
        if (nbt.method_10545("max_completable_dependents")) {
            quest.setMaxCompletableDeps(nbt.method_10550("max_completable_dependents"));
        } else if (nbt.method_10545("max_completable_deps")) {
            quest.setMaxCompletableDeps(nbt.method_10550("max_completable_deps"));
        }
        
        // Extract progression settings
        if (nbt.method_10545("progression_mode")) {
            quest.setProgressionMode(nbt.method_10558("progression_mode"));
        }
        if (nbt.method_10545("require_sequential_tasks")) {
            quest.setRequireSequentialTasks(parseTristate(nbt.method_10580("require_sequential_tasks")));
        }
        
        // Extract visibility settings
        if (nbt.method_10545("invisible")) {
            // invisible wins over invisible_until_completed when both keys exist.
            quest.setInvisibleUntilCompleted(nbt.method_10577("invisible"));
        } else if (nbt.method_10545("invisible_until_completed")) {
            quest.setInvisibleUntilCompleted(nbt.method_10577("invisible_until_completed"));
        }
        if (nbt.method_10545("invisible_until_tasks")) {
            quest.setInvisibleUntilTasks(nbt.method_10550("invisible_until_tasks"));
        }
        if (nbt.method_10545("hide_text_until_complete")) {
            quest.setHideTextUntilComplete(parseTristate(nbt.method_10580("hide_text_until_complete")));
        }
        if (nbt.method_10545("hide_details_until_startable")) {
            quest.setHideDetailsUntilStartable(parseTristate(nbt.method_10580("hide_details_until_startable")));
        }
        if (nbt.method_10545("hide_until_deps_visible")) {
            quest.setHideUntilDepsVisible(parseTristate(nbt.method_10580("hide_until_deps_visible")));
        }
        if (nbt.method_10545("hide_until_deps_complete")) {
            quest.setHideUntilDepsComplete(parseTristate(nbt.method_10580("hide_until_deps_complete")));
        }
        
        // Extract JEI/recipe integration
        if (nbt.method_10545("disable_recipe_mod")) {
            // disable_recipe_mod wins over disable_jei when both keys exist.
            quest.setDisableJEI(parseTristate(nbt.method_10580("disable_recipe_mod")));
        } else if (nbt.method_10545("disable_jei")) {
            quest.setDisableJEI(parseTristate(nbt.method_10580("disable_jei")));
        }
        
        // Extract other settings
        if (nbt.method_10545("hide_lock_icon")) {
            quest.setHideLockIcon(nbt.method_10577("hide_lock_icon"));
        }
        if (nbt.method_10545("guide_page")) {
            quest.setGuidePage(nbt.method_10558("guide_page"));
        }
        if (nbt.method_10545("ignore_reward_blocking")) {
            quest.setIgnoreRewardBlocking(nbt.method_10577("ignore_reward_blocking"));
        }
        if (nbt.method_10545("disable_toast")) {
            quest.setDisableToast(nbt.method_10577("disable_toast"));
        }
        
        // Extract subtitle
        if (nbt.method_10545("subtitle")) {
            String subtitle = nbt.method_10558("subtitle");
            if (subtitle != null && !subtitle.isBlank()) {
                // Convert formatting codes in subtitle
                quest.setSubtitle(convertFormattingCodes(subtitle));
            }
        }

        // Extract tags
        if (nbt.method_10545("tags")) {
            net.minecraft.class_2499 tagsList = nbt.method_10554("tags", 8); // 8 = String tag
            for (net.minecraft.class_2520 tagTag : tagsList) {
                quest.addTag(tagTag.method_10714());
            }
        }

        // Extract tasks (requirements)
        if (nbt.method_10545("tasks")) {
            // Each element is cast to a compound. A task that cannot be converted is logged with
            // its type and skipped, and the quest is kept.
            net.minecraft.class_2499 tasks = nbt.method_10554("tasks", 10); // 10 = Compound tag
            for (net.minecraft.class_2520 taskTag : tasks) {
                net.minecraft.class_2487 taskNbt = (net.minecraft.class_2487) taskTag;
                
                Requirement req = convertTask(taskNbt);
                if (req != null) {
                    quest.addRequirement(req);
                } else {
                    log("    Warning: Could not convert task type: " + taskNbt.method_10558("type"));
                }
            }
        }

        // Extract rewards
        if (nbt.method_10545("rewards")) {
            net.minecraft.class_2499 rewards = nbt.method_10554("rewards", 10); // 10 = Compound tag
            for (net.minecraft.class_2520 rewardTag : rewards) {
                net.minecraft.class_2487 rewardNbt = (net.minecraft.class_2487) rewardTag;
                
                Reward reward = convertReward(rewardNbt);
                if (reward != null) {
                    quest.addReward(reward);
                } else {
                    log("    Warning: Could not convert reward type: " + rewardNbt.method_10558("type"));
                }
            }
        }

        // Extract dependencies (defer resolution to second pass)
        if (nbt.method_10545("dependencies")) {
            // Entries are requested as strings (8). The ids are stored raw and resolved only after
            // all files are read.
            net.minecraft.class_2499 deps = nbt.method_10554("dependencies", 8); // 8 = String tag
            java.util.List<String> depIds = new java.util.ArrayList<>();
            for (net.minecraft.class_2520 depTag : deps) {
                String ftbDepId = depTag.method_10714();
                depIds.add(ftbDepId);
            }
            if (!depIds.isEmpty()) {
                pendingDependencies.put(quest.getId(), depIds);
            }
        }

        return quest;
    }

    /**
     * Convert FTB task to Questory requirement
     */
    private Requirement convertTask(net.minecraft.class_2487 taskNbt) {
        // The type string is matched case-sensitively against both the prefixed and the bare name.
        // Unknown types return null, and convertQuest logs them.
        String type = taskNbt.method_10558("type");
        
        return switch (type) {
            case "ftbquests:item", "item" -> convertItemTask(taskNbt);
            case "ftbquests:craft", "craft" -> convertCraftTask(taskNbt);
            case "ftbquests:kill", "kill" -> convertKillTask(taskNbt);
            case "ftbquests:advancement", "advancement" -> convertAdvancementTask(taskNbt);
            case "ftbquests:checkmark", "checkmark" -> convertCheckmarkTask(taskNbt);
            case "ftbquests:fluid", "fluid" -> convertFluidTask(taskNbt);
            case "ftbquests:biome", "biome" -> convertBiomeTask(taskNbt);
            case "ftbquests:dimension", "dimension" -> convertDimensionTask(taskNbt);
            case "ftbquests:location", "location" -> convertLocationTask(taskNbt);
            case "ftbquests:energy", "energy" -> convertEnergyTask(taskNbt);
            case "ftbquests:structure", "structure" -> convertStructureTask(taskNbt);
            case "ftbquests:observation", "observation" -> convertObservationTask(taskNbt);
            case "ftbquests:xp", "xp" -> convertXpTask(taskNbt);
            case "ftbquests:stat", "stat" -> convertStatTask(taskNbt);
            case "ftbquests:gamestage", "gamestage", "ftbquests:stage", "stage" -> convertStageTask(taskNbt);
            case "ftbquests:custom", "custom" -> convertCustomTask(taskNbt);
            default -> null;
        };
    }

    /**
     * Returns null when there is no item key or when item is neither a string nor a compound.
     */
    private Requirement convertItemTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("item")) return null;
        
        // Support multiple FTB formats:
        // - item: "minecraft:diamond" (string)
        // - item: { id: "minecraft:diamond" }
        // - item: { id: "minecraft:diamond", tag: {...} }
        // - item: { tag: "ftbquests:gems" } (tag-based)
        net.minecraft.class_2520 itemTag = nbt.method_10580("item");
        
        String itemId;
        net.minecraft.class_2487 itemNbt = null;
        
        if (itemTag instanceof net.minecraft.class_2519 st) {
            itemId = st.method_10714();
        } else if (itemTag instanceof net.minecraft.class_2487 ct) {
            itemNbt = ct;
            // A compound item uses its id key, else its item key.
            itemId = ct.method_10545("id") ? ct.method_10558("id") : ct.method_10558("item");
        } else {
            return null;
        }
        
        // The count is read as a long and cast to int, defaulting to 1.
        int count = nbt.method_10545("count") ? (int) nbt.method_10537("count") : 1;
        
        // Check if this requires a tag instead of specific item ('use_tag' + embedded string tag)
        if (nbt.method_10545("use_tag") && nbt.method_10577("use_tag") && itemNbt != null && itemNbt.method_10573("tag", 8)) {
            String tagId = itemNbt.method_10558("tag");
            String normalized = tagId.startsWith("#") ? tagId : "#" + tagId;
            ItemTagRequirement tr = new ItemTagRequirement(normalized, count);
            if (nbt.method_10545("consume_items")) {
                tr.setConsume(nbt.method_10577("consume_items"));
            }
            return tr;
        }
        
        ItemRequirement req = new ItemRequirement(itemId, count);
        
        if (nbt.method_10545("consume_items")) {
            net.minecraft.class_2520 consumeTag = nbt.method_10580("consume_items");
            // A byte tag counts as true only when it equals 1. Other tag types go through the
            // boolean reader.
            if (consumeTag instanceof net.minecraft.class_2481 bt) {
                req.setConsume(bt.method_10698() == 1);
            } else {
                req.setConsume(nbt.method_10577("consume_items"));
            }
        }
        
        // Store NBT if present (from component-style or legacy tag-style)
        if (itemNbt != null) {
            // Legacy format: item: { id: "...", tag: {...} }
            if (itemNbt.method_10545("tag") && itemNbt.method_10580("tag") instanceof net.minecraft.class_2487 || itemNbt.method_10545("nbt")) {
                // The nbt key is preferred over tag. The condition above groups as (tag present
                // and a compound) or nbt present.
                net.minecraft.class_2487 tag = itemNbt.method_10545("nbt") ? 
                    itemNbt.method_10562("nbt") : itemNbt.method_10562("tag");
                req.setNbt(tag);
            }
            // Component format: item: { components: {...} }
            if (itemNbt.method_10545("components")) {
                // Set after the legacy tag, so components wins when both exist.
                req.setNbt(itemNbt.method_10562("components"));
            }
        }
        
        if (nbt.method_10545("only_from_crafting")) {
            net.minecraft.class_2520 craftTag = nbt.method_10580("only_from_crafting");
            if (craftTag instanceof net.minecraft.class_2481 bt) {
                req.setOnlyFromCrafting(bt.method_10698() == 1);
            } else {
                req.setOnlyFromCrafting(nbt.method_10577("only_from_crafting"));
            }
        }
        
        if (nbt.method_10545("task_screen_only")) {
            req.setTaskScreenOnly(nbt.method_10577("task_screen_only"));
        }
        
        if (nbt.method_10545("match_components")) {
            req.setMatchComponents(nbt.method_10558("match_components"));
        }
        
        return req;
    }

    /**
     * Accepts the same item forms as item tasks but reads no tag, NBT or consume flag. The count
     * defaults to 1.
     */
    private Requirement convertCraftTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("item")) return null;
        
        net.minecraft.class_2520 itemTag = nbt.method_10580("item");
        String itemId;
        
        if (itemTag instanceof net.minecraft.class_2519 st) {
            itemId = st.method_10714();
        } else if (itemTag instanceof net.minecraft.class_2487 ct) {
            itemId = ct.method_10545("id") ? ct.method_10558("id") : ct.method_10558("item");
        } else {
            return null;
        }
        
        int count = nbt.method_10545("count") ? (int) nbt.method_10537("count") : 1;
        
        return new CraftingRequirement(itemId, count);
    }

    private Requirement convertKillTask(net.minecraft.class_2487 nbt) {
        String entityId = null;
        
        // Try entityTypeTag first (FTB's preferred method for entity type tags)
        if (nbt.method_10545("entityTypeTag")) {
            String tag = nbt.method_10558("entityTypeTag");
            if (tag != null && !tag.isEmpty()) {
                entityId = tag.startsWith("#") ? tag : "#" + tag;
            }
        }
        
        // Fall back to regular entity field
        if (entityId == null && nbt.method_10545("entity")) {
            entityId = nbt.method_10558("entity");
        }
        
        if (entityId == null || entityId.isEmpty()) {
            return null;
        }
        
        // value is the kill count and defaults to 1. A missing or empty entity, and an empty tag,
        // give null.
        int count = nbt.method_10545("value") ? (int) nbt.method_10537("value") : 1;
        
        EntityKillRequirement req = new EntityKillRequirement(entityId, count);
        
        // Set custom name if provided
        if (nbt.method_10545("custom_name")) {
            String customName = nbt.method_10558("custom_name");
            if (customName != null && !customName.isEmpty()) {
                req.setCustomName(customName);
            }
        }
        
        return req;
    }

    private Requirement convertAdvancementTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("advancement")) return null;
        
        String advancementId = nbt.method_10558("advancement");
        
        return new AdvancementRequirement(advancementId);
    }

    /**
     * The title serves as both the id, after sanitizing, and the description. Without a title the
     * id is manual_complete and the text is "Manual Completion".
     */
    private Requirement convertCheckmarkTask(net.minecraft.class_2487 nbt) {
        String id = nbt.method_10545("title") ? nbt.method_10558("title") : "manual_complete";
        String desc = nbt.method_10545("title") ? nbt.method_10558("title") : "Manual Completion";
        return new CheckmarkRequirement(sanitizeId(id), desc);
    }

    private Requirement convertFluidTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("fluid")) return null;
        
        net.minecraft.class_2520 fluidTag = nbt.method_10580("fluid");
        String fluidId;
        // The amount defaults to 1000. For a compound fluid the compound's own amount wins over
        // the task's.
        long amount = 1000;
        net.minecraft.class_2487 fluidNbt = null;
        
        if (fluidTag instanceof net.minecraft.class_2519 st) {
            fluidId = st.method_10714();
            amount = nbt.method_10545("amount") ? nbt.method_10537("amount") : 1000;
        } else if (fluidTag instanceof net.minecraft.class_2487 ct) {
            fluidNbt = ct;
            fluidId = ct.method_10545("id") ? ct.method_10558("id") : ct.method_10558("fluid");
            if (ct.method_10545("amount")) {
                amount = ct.method_10537("amount");
            } else if (nbt.method_10545("amount")) {
                amount = nbt.method_10537("amount");
            }
        } else {
            return null;
        }
        
        FluidRequirement req = new FluidRequirement(fluidId, amount);
        
        // Store NBT tag if present
        if (fluidNbt != null && (fluidNbt.method_10545("tag") || fluidNbt.method_10545("nbt"))) {
            // The tag key is preferred over nbt here when both exist.
            net.minecraft.class_2487 tag = fluidNbt.method_10545("tag") ? 
                fluidNbt.method_10562("tag") : fluidNbt.method_10562("nbt");
            req.setNbt(tag);
        }
        
        return req;
    }

    private Requirement convertBiomeTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("biome")) return null;
        
        String biomeId = nbt.method_10558("biome");
        
        return new BiomeRequirement(biomeId);
    }

    private Requirement convertDimensionTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("dimension")) return null;
        
        String dimensionId = nbt.method_10558("dimension");
        
        return new DimensionRequirement(dimensionId);
    }

    /**
     * Defaults are 0, 64, 0 with range 5 in the overworld, the same as on the lenient path.
     */
    private Requirement convertLocationTask(net.minecraft.class_2487 nbt) {
        int x = nbt.method_10545("x") ? nbt.method_10550("x") : 0;
        int y = nbt.method_10545("y") ? nbt.method_10550("y") : 64;
        int z = nbt.method_10545("z") ? nbt.method_10550("z") : 0;
        int range = nbt.method_10545("range") ? nbt.method_10550("range") : 5;
        String dimension = nbt.method_10545("dimension") ? nbt.method_10558("dimension") : "minecraft:overworld";
        
        return new LocationRequirement(x, y, z, range, dimension);
    }

    private Requirement convertEnergyTask(net.minecraft.class_2487 nbt) {
        long amount = nbt.method_10545("value") ? nbt.method_10537("value") : 1000;
        return new EnergyRequirement(amount);
    }

    private Requirement convertStructureTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("structure")) return null;
        
        String structureId = nbt.method_10558("structure");
        
        return new StructureRequirement(structureId);
    }

    private Requirement convertObservationTask(net.minecraft.class_2487 nbt) {
        // FTB Quests ObservationTask uses 'to_observe' and 'observe_type' enum
        String targetId = nbt.method_10545("to_observe") ? nbt.method_10558("to_observe") : "";
        String observeType = "block"; // Default
        
        // Map FTB ObserveType enum to string
        // FTB types: BLOCK(0), BLOCK_TAG(1), BLOCK_STATE(2), BLOCK_ENTITY(3), BLOCK_ENTITY_TYPE(4), ENTITY(5), ENTITY_TAG(6)
        if (nbt.method_10545("observe_type")) {
            int typeOrdinal = nbt.method_10550("observe_type");
            observeType = switch (typeOrdinal) {
                case 0 -> "block";           // BLOCK
                case 1 -> "block_tag";       // BLOCK_TAG
                case 2 -> "block_state";     // BLOCK_STATE
                case 3 -> "block_entity";    // BLOCK_ENTITY
                case 4 -> "block_entity_type"; // BLOCK_ENTITY_TYPE
                case 5 -> "entity";          // ENTITY
                case 6 -> "entity_tag";      // ENTITY_TAG
                default -> "block";
            };
        } else {
            // Fallback to old format for compatibility
            if (nbt.method_10545("entity")) {
                targetId = nbt.method_10558("entity");
                observeType = "entity";
            } else if (nbt.method_10545("block")) {
                targetId = nbt.method_10558("block");
                observeType = "block";
            }
        }
        
        // The timer defaults to 0 and is cast to int. The old entity and block keys are read only
        // when observe_type is absent.
        long timer = nbt.method_10545("timer") ? nbt.method_10537("timer") : 0;
        return new ObservationRequirement(targetId, observeType, (int)timer);
    }

    private Requirement convertXpTask(net.minecraft.class_2487 nbt) {
        long amount = nbt.method_10545("value") ? nbt.method_10537("value") : 100;
        // Levels only when a points key exists and is false. A missing key means points, and the
        // amount defaults to 100.
        boolean isLevels = nbt.method_10545("points") && !nbt.method_10577("points");
        return new XpRequirement(amount, isLevels);
    }

    private Requirement convertStatTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("stat")) return null;
        
        String statId = nbt.method_10558("stat");
        int value = nbt.method_10545("value") ? nbt.method_10550("value") : 1;
        
        return new StatisticRequirement(statId, value);
    }

    private Requirement convertStageTask(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("stage")) return null;
        
        String stage = nbt.method_10558("stage");
        
        return new StageRequirement(stage);
    }

    private Requirement convertCustomTask(net.minecraft.class_2487 nbt) {
        // The task id defaults to custom_task and max progress to 1. The description may stay
        // null.
        String taskId = nbt.method_10545("task") ? nbt.method_10558("task") : "custom_task";
        String desc = nbt.method_10545("title") ? nbt.method_10558("title") : null;
        long maxProgress = nbt.method_10545("max_progress") ? nbt.method_10537("max_progress") : 1;
        
        return new CustomRequirement(taskId, desc, maxProgress);
    }

    // ===== REWARD CONVERSION METHODS =====

    /**
     * Convert FTB reward to Questory reward
     */
    private Reward convertReward(net.minecraft.class_2487 rewardNbt) {
        // Exact, case-sensitive match on the type. Unmatched types return null, and convertQuest
        // logs them as unsupported.
        String type = rewardNbt.method_10558("type");

        return switch (type) {
            case "ftbquests:item", "item" -> convertItemReward(rewardNbt);
            case "ftbquests:xp", "xp" -> convertXpReward(rewardNbt);
            case "ftbquests:xp_levels", "xp_levels" -> convertXpLevelsReward(rewardNbt);
            case "ftbquests:command", "command" -> convertCommandReward(rewardNbt);
            case "ftbquests:loot", "loot" -> convertLootReward(rewardNbt);
            case "ftbquests:random", "random" -> convertRandomReward(rewardNbt);
            case "ftbquests:choice", "choice" -> convertChoiceReward(rewardNbt);
            case "ftbquests:advancement", "advancement" -> convertAdvancementReward(rewardNbt);
            case "ftbquests:toast", "toast" -> convertToastReward(rewardNbt);
            case "ftbquests:gamestage", "gamestage", "ftbquests:stage", "stage" -> convertStageReward(rewardNbt);
            case "ftbquests:currency", "currency" -> convertCurrencyReward(rewardNbt);
            case "ftbquests:custom", "custom" -> convertCustomReward(rewardNbt);
            case "ftbquests:all_table", "all_table" -> convertAllTableReward(rewardNbt);
            default -> null; // Unsupported reward type
        };
    }

    private Reward convertItemReward(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("item")) return null;
        
        // Support multiple FTB formats (same as tasks)
        net.minecraft.class_2520 itemTag = nbt.method_10580("item");
        String itemId;
        // The reward count is read as an int and defaults to 1.
        int count = nbt.method_10545("count") ? nbt.method_10550("count") : 1;
        net.minecraft.class_2487 itemNbt = null;
        
        if (itemTag instanceof net.minecraft.class_2519 st) {
            itemId = st.method_10714();
        } else if (itemTag instanceof net.minecraft.class_2487 ct) {
            itemNbt = ct;
            itemId = ct.method_10545("id") ? ct.method_10558("id") : ct.method_10558("item");
        } else {
            return null;
        }
        
        ItemReward reward = new ItemReward(itemId, count);
        
        // Store NBT if present
        if (itemNbt != null && (itemNbt.method_10545("tag") || itemNbt.method_10545("nbt"))) {
            // The tag key is preferred over nbt when both exist.
            net.minecraft.class_2487 tag = itemNbt.method_10545("tag") ? 
                itemNbt.method_10562("tag") : itemNbt.method_10562("nbt");
            reward.setNbt(tag);
        }
        
        return reward;
    }

    private Reward convertXpReward(net.minecraft.class_2487 nbt) {
        // Defaults to 100 points.
        int amount = nbt.method_10545("xp") ? nbt.method_10550("xp") : 100;
        return new XpReward(amount, false);
    }

    private Reward convertXpLevelsReward(net.minecraft.class_2487 nbt) {
        int amount = nbt.method_10545("xp_levels") ? nbt.method_10550("xp_levels") : 1;
        return new XpReward(amount, true);
    }

    private Reward convertCommandReward(net.minecraft.class_2487 nbt) {
        // An empty command string is kept when the key is missing, and the title may be null.
        String command = nbt.method_10545("command") ? nbt.method_10558("command") : "";
        String title = nbt.method_10545("title") ? nbt.method_10558("title") : null;
        return new CommandReward(command, title);
    }

    private Reward convertLootReward(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("loot_table")) return null;
        String lootTable = nbt.method_10558("loot_table");
        return new LootReward(lootTable);
    }

    private Reward convertRandomReward(net.minecraft.class_2487 nbt) {
        long tableId = nbt.method_10545("table_id") ? nbt.method_10537("table_id") : 0;
        // Table ids are stored as lowercase hex of the long value, so 4095 gives "fff". A missing
        // id gives "0".
        String tableIdStr = Long.toHexString(tableId);
        int count = nbt.method_10545("count") ? nbt.method_10550("count") : 1;
        return new RandomReward(tableIdStr, count);
    }

    private Reward convertChoiceReward(net.minecraft.class_2487 nbt) {
        long tableId = nbt.method_10545("table_id") ? nbt.method_10537("table_id") : 0;
        String tableIdStr = Long.toHexString(tableId);
        return new ChoiceReward(tableIdStr);
    }

    private Reward convertAdvancementReward(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("advancement")) return null;
        String advancementId = nbt.method_10558("advancement");
        String criterion = nbt.method_10545("criterion") ? nbt.method_10558("criterion") : null;
        return new AdvancementReward(advancementId, criterion);
    }

    private Reward convertToastReward(net.minecraft.class_2487 nbt) {
        String title = nbt.method_10545("title") ? nbt.method_10558("title") : "Quest Reward";
        String description = nbt.method_10545("description") ? nbt.method_10558("description") : "";
        return new ToastReward(title, description);
    }

    private Reward convertStageReward(net.minecraft.class_2487 nbt) {
        if (!nbt.method_10545("stage")) return null;
        String stage = nbt.method_10558("stage");
        boolean remove = nbt.method_10545("remove") && nbt.method_10577("remove");
        return new StageReward(stage, remove);
    }

    private Reward convertCurrencyReward(net.minecraft.class_2487 nbt) {
        long amount = nbt.method_10545("amount") ? nbt.method_10537("amount") : 1;
        return new CurrencyReward("default", amount);
    }

    private Reward convertCustomReward(net.minecraft.class_2487 nbt) {
        // Custom rewards are converted to a toast
        String title = nbt.method_10545("title") ? nbt.method_10558("title") : "Custom Reward";
        String desc = nbt.method_10545("description") ? nbt.method_10558("description") : "";
        return new ToastReward(title, desc);
    }

    private Reward convertAllTableReward(net.minecraft.class_2487 nbt) {
        // Grants all items from a loot/reward table
        long tableId = nbt.method_10545("table_id") ? nbt.method_10537("table_id") : 0;
        String tableIdStr = Long.toHexString(tableId);
        return new RandomReward(tableIdStr, -1); // count=-1 indicates all
    }

    // ===== HELPER METHODS =====

    /**
     * Resolve pending dependency links using FTB id -> Questory id mapping.
     */
    private void resolveDependencies() {
        log("Resolving dependencies...");
        int edges = 0;
        int pending = 0;
        // Total of all listed dependency ids, used only as the denominator in the final log line.
        for (java.util.Map.Entry<String, java.util.List<String>> e : pendingDependencies.entrySet()) pending += e.getValue().size();
        for (java.util.Map.Entry<String, java.util.List<String>> entry : pendingDependencies.entrySet()) {
            String questoryId = entry.getKey();
            Quest quest = convertedQuests.get(questoryId);
            // An entry whose quest id has no converted quest is skipped without a log line.
            if (quest == null) continue;
            for (String ftbDepId : entry.getValue()) {
                String mapped = idMapping.get(ftbDepId);
                if (mapped == null) {
                    // Fallback for ids never registered: the sanitized form, so "AbC" tries
                    // ftb_abc.
                    String fallback = "ftb_" + sanitizeId(ftbDepId);
                    if (convertedQuests.containsKey(fallback)) mapped = fallback;
                }
                // A link is added only when the target was actually converted. Unresolved ids are
                // logged and dropped.
                if (mapped != null && convertedQuests.containsKey(mapped)) {
                    quest.addDependency(mapped);
                    edges++;
                } else {
                    log("  Warning: Could not resolve dependency '" + ftbDepId + "' for quest " + questoryId);
                }
            }
        }
        log("Resolved " + edges + " / " + pending + " dependency links");
    }

    /**
     * Extract an icon identifier from FTB compound (item/entity/texture ids)
     */
    private String extractIcon(net.minecraft.class_2487 iconNbt) {
        try {
            // FTB icon compound can be a single icon definition
            // with optional frames/interval fields to create an animated rotate: string.
            // Common representations:
            //  - id / item / type
            //  - entity / type=entity with id
            //  - texture / frames (string list)
            // We'll form a rotate: pattern if frames are found.

            // Collect frames if present
            java.util.List<String> frames = new java.util.ArrayList<>();
            int interval = 20; // default frame interval (ticks)
            // The first of interval, time or frame_time wins and is clamped to at least 1, so 0
            // gives 1. The default is 20.
            if (iconNbt.method_10545("interval")) interval = Math.max(1, iconNbt.method_10550("interval"));
            else if (iconNbt.method_10545("time")) interval = Math.max(1, iconNbt.method_10550("time"));
            else if (iconNbt.method_10545("frame_time")) interval = Math.max(1, iconNbt.method_10550("frame_time"));

            java.util.function.Consumer<net.minecraft.class_2520> addFrame = tag -> {
                try {
                    if (tag instanceof net.minecraft.class_2519 st) {
                        String s = st.method_10714();
                        if (!s.isBlank()) frames.add(normalizeFrameString(s));
                    } else if (tag instanceof net.minecraft.class_2487 ct) {
                        // For nested compound frames, extract a single icon
                        String child = extractSingleIconFromFrame(ct);
                        if (child != null && !child.isBlank()) frames.add(child);
                    }
                } catch (Exception ignored) {}
            };

            // frames / icons / items / textures
            String[] listKeys = new String[]{"frames", "icons", "items", "textures"};
            for (String k : listKeys) {
                // Only the first of frames, icons, items and textures that is a list (9) is used.
                // Its string frames and compound frames are collected in order.
                if (iconNbt.method_10573(k, 9)) { // 9 = ListTag
                    net.minecraft.class_2499 list = (net.minecraft.class_2499) iconNbt.method_10580(k);
                    for (net.minecraft.class_2520 t : list) addFrame.accept(t);
                    break;
                }
            }

            // If frames present, compose rotate: pattern
            if (!frames.isEmpty()) {
                // For example, interval 10 with frames a and b gives "rotate:10|a|b".
                StringBuilder sb = new StringBuilder("rotate:").append(interval).append('|');
                for (int i = 0; i < frames.size(); i++) {
                    if (i > 0) sb.append('|');
                    sb.append(frames.get(i));
                }
                return sb.toString();
            }

            // Entity icons
            if (iconNbt.method_10545("entity")) {
                String ent = iconNbt.method_10558("entity");
                if (ent != null && !ent.isBlank()) return "entity:" + ent;
            }
            // Without frames the order is an entity key, then type entity with an id, then texture
            // (prefixed texture:), then a plain id or item.
            if (iconNbt.method_10545("type") && iconNbt.method_10558("type").equalsIgnoreCase("entity") && iconNbt.method_10545("id")) {
                return "entity:" + iconNbt.method_10558("id");
            }
            // Texture icons
            if (iconNbt.method_10545("texture")) {
                String tx = iconNbt.method_10558("texture");
                if (tx != null && !tx.isBlank()) return "texture:" + tx;
            }

            // Single values fallback
            if (iconNbt.method_10545("id")) return iconNbt.method_10558("id");
            if (iconNbt.method_10545("item")) return iconNbt.method_10558("item");
        } catch (Exception ignored) {}
        // Also returned when an exception occurs or no key matches, so the result is never null.
        return "minecraft:writable_book"; // sensible fallback
    }

    /**
     * Same precedence as the part of extractIcon after the frame handling, but it returns null
     * when nothing matches, so callers can drop the frame.
     */
    private String extractSingleIconFromFrame(net.minecraft.class_2487 ct) {
        if (ct.method_10545("entity")) {
            String ent = ct.method_10558("entity");
            if (ent != null && !ent.isBlank()) return "entity:" + ent;
        }
        if (ct.method_10545("type") && ct.method_10558("type").equalsIgnoreCase("entity") && ct.method_10545("id")) {
            return "entity:" + ct.method_10558("id");
        }
        if (ct.method_10545("texture")) {
            String tx = ct.method_10558("texture");
            if (tx != null && !tx.isBlank()) return "texture:" + tx;
        }
        if (ct.method_10545("id")) return ct.method_10558("id");
        if (ct.method_10545("item")) return ct.method_10558("item");
        return null;
    }

    /**
     * Lenient: derive an icon from tasks inside a quest block when icon missing or generic.
     * Handles item/kill/dimension tasks.
     */
    private String deriveIconFromTasksLenient(String block) {
        try {
            // The tasks text runs up to the first ]. Tasks are tried in order and the first usable
            // icon wins, and null means none was found.
            String tasksList = matchGroup(block, "(?is)\\btasks\\s*:\\s*\\[(.*?)\\]");
            if (tasksList == null) return null;
            int tp = 0;
            while (tp < tasksList.length()) {
                int to = tasksList.indexOf('{', tp);
                if (to < 0) break;
                int b = 0; int te = -1; boolean ins = false;
                for (int i = to; i < tasksList.length(); i++) {
                    char c = tasksList.charAt(i);
                    if (c=='"') ins = !ins;
                    if (!ins) {
                        if (c=='{') b++;
                        else if (c=='}') { b--; if (b==0) { te = i; break; } }
                    }
                }
                if (te < 0) break;
                String task = tasksList.substring(to, te+1);
                String expIcon = matchGroup(task, "(?i)\\bicon\\s*:\\s*\"([^\\\"]+)\"");
                if (expIcon != null && !expIcon.isBlank()) return expIcon;
                String type = matchGroup(task, "(?i)\\btype\\s*:\\s*\"([^\\\"]+)\"");
                if (type == null) type = "";
                type = type.toLowerCase(java.util.Locale.ROOT);
                // item
                if (type.equals("item") || type.equals("ftbquests:item") || task.matches("(?is).*\\bitem\\s*:\\s*.*")) {
                    String itemStr = matchGroup(task, "(?i)\\bitem\\s*:\\s*\"([^\\\"]+)\"");
                    if (itemStr == null) {
                        String itemObj = matchGroup(task, "(?is)\\bitem\\s*:\\s*\\{(.*?)\\}");
                        if (itemObj != null) {
                            itemStr = matchGroup(itemObj, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                            if (itemStr == null) {
                                String itemsArr = matchGroup(itemObj, "(?is)\\bitems\\s*:\\s*\\[(.*?)\\]");
                                if (itemsArr != null) {
                                    String first = matchGroup(itemsArr, "(?i)\\bid\\s*:\\s*\"([^\\\"]+)\"");
                                    if (first != null) itemStr = first;
                                }
                            }
                        }
                    }
                    if (itemStr != null && !itemStr.isBlank()) return itemStr;
                }
                // kill
                if (type.equals("kill") || type.equals("ftbquests:kill")) {
                    String ent = matchGroup(task, "(?i)\\bentity\\s*:\\s*\"([^\\\"]+)\"");
                    if (ent != null && !ent.isBlank()) return "entity:" + ent;
                }
                // dimension
                if (type.equals("dimension") || type.equals("ftbquests:dimension")) {
                    String dimIcon = matchGroup(task, "(?i)\\bicon\\s*:\\s*\"([^\\\"]+)\"");
                    if (dimIcon != null && !dimIcon.isBlank()) return dimIcon;
                }
                tp = te+1;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Returns the frame string as given, whatever its form.
     */
    private String normalizeFrameString(String s) {
        // If frame is an entity custom id like entity:minecraft:pig keep as-is
        if (s.startsWith("entity:") || s.startsWith("texture:")) return s;
        // If it's a namespaced item or id, keep as-is
        if (s.contains(":")) return s;
        return s;
    }

    /**
     * Strict counterpart of the lenient icon search. For each task in order it tries an explicit
     * icon, then the item id of an item task or any task with an item key, then entity:<id> for
     * kill tasks, then a dimension task's string icon. It returns null when no task yields one or
     * on any exception.
     */
    private String deriveIconFromTasks(net.minecraft.class_2487 questNbt) {
        try {
            if (!questNbt.method_10545("tasks")) return null;
            net.minecraft.class_2499 tasks = questNbt.method_10554("tasks", 10);
            for (net.minecraft.class_2520 t : tasks) {
                if (t instanceof net.minecraft.class_2487 task) {
                    // If task explicitly provides icon
                    if (task.method_10545("icon")) {
                        net.minecraft.class_2520 iconTag = task.method_10580("icon");
                        if (iconTag instanceof net.minecraft.class_2519 s) {
                            String v = s.method_10714();
                            if (!v.isBlank()) return v;
                        } else if (iconTag instanceof net.minecraft.class_2487 ic) {
                            String v = extractIcon(ic);
                            if (v != null && !v.isBlank()) return v;
                        }
                    }
                    String type = task.method_10545("type") ? task.method_10558("type") : "";
                    // Item task: use its item id
                    if ("ftbquests:item".equals(type) || "item".equals(type) || task.method_10545("item")) {
                        // 10 requests a compound and 8 a string, as elsewhere in this class.
                        if (task.method_10573("item", 10)) { // compound
                            net.minecraft.class_2487 item = task.method_10562("item");
                            if (item.method_10545("id")) return item.method_10558("id");
                            if (item.method_10545("item")) return item.method_10558("item");
                        } else if (task.method_10573("item", 8)) {
                            return task.method_10558("item");
                        }
                    }
                    // Kill task: entity:id
                    if ("ftbquests:kill".equals(type) || "kill".equals(type)) {
                        if (task.method_10545("entity")) {
                            String ent = task.method_10558("entity");
                            if (ent != null && !ent.isBlank()) return "entity:" + ent;
                        }
                    }
                    // Dimension task often has embedded icon string
                    if (("ftbquests:dimension".equals(type) || "dimension".equals(type)) && task.method_10573("icon", 8)) {
                        String dimIcon = task.method_10558("icon");
                        if (!dimIcon.isBlank()) return dimIcon;
                    }
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Sanitize ID to match our naming convention
     */
    private String sanitizeId(String id) {
        // Lowercases, turns each character outside a-z, 0-9 and _ into _, collapses runs of _, and
        // removes one leading and one trailing _. "My-Quest!" gives my_quest.
        return id.toLowerCase()
                .replaceAll("[^a-z0-9_]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_|_$", "");
    }

    /**
     * Parse chapter metadata from FTB chapter NBT
     */
    private ChapterData parseChapterData(net.minecraft.class_2487 nbt, String chapterId, String groupName) {
        // Without a chapter id nothing is built. Callers then fall back to image-only handling or
        // skip the chapter.
        if (chapterId == null) return null;
        
        // Extract chapter title if present
        String title = groupName;
        if (nbt.method_10545("title")) {
            String rawTitle = nbt.method_10558("title");
            // Only key tokens are stripped. A title made only of keys becomes a "Quest XXXXXX"
            // placeholder from the chapter id, so the prettified name below is used only when the
            // raw title is the empty string.
            title = cleanupTranslationKeys(rawTitle, chapterId, "title");
            if (title == null || title.isBlank()) {
                title = prettifyGroupName(groupName);
            }
        } else {
            title = prettifyGroupName(groupName);
        }
        
        ChapterData chapterData = new ChapterData(chapterId, title);
        
        // Parse chapter icon if present
        if (nbt.method_10545("icon")) {
            // String icons and compound textures are always taken, and a compound id only when it
            // contains textures/. Errors leave the icon unset.
            try {
                Object t = nbt.method_10580("icon");
                if (t instanceof net.minecraft.class_2519 st) {
                    String s = st.method_10714();
                    if (s != null && !s.isBlank()) chapterData.setIcon(normalizeImagePath(s));
                } else if (t instanceof net.minecraft.class_2487 ict) {
                    if (ict.method_10545("texture")) {
                        String s = ict.method_10558("texture");
                        if (s != null && !s.isBlank()) chapterData.setIcon(normalizeImagePath(s));
                    } else if (ict.method_10545("id")) {
                        String s = ict.method_10558("id");
                        if (s != null && s.contains("textures/")) chapterData.setIcon(normalizeImagePath(s));
                    }
                }
            } catch (Throwable ignored) {}
        }
        
        // Parse chapter-level settings
        if (nbt.method_10545("always_invisible")) {
            chapterData.setAlwaysInvisible(nbt.method_10577("always_invisible"));
        }
        
        if (nbt.method_10545("default_quest_shape")) {
            chapterData.setDefaultQuestShape(convertQuestShape(nbt.method_10558("default_quest_shape")));
        }
        
        if (nbt.method_10545("default_quest_size")) {
            chapterData.setDefaultQuestSize(nbt.method_10574("default_quest_size"));
        }
        
        if (nbt.method_10545("default_hide_dependency_lines")) {
            chapterData.setDefaultHideDependencyLines(nbt.method_10577("default_hide_dependency_lines"));
        }
        
        if (nbt.method_10545("default_min_width")) {
            chapterData.setDefaultMinWidth(nbt.method_10550("default_min_width"));
        }
        
        // Parse images
        if (nbt.method_10545("images")) {
            // Images and links map quest ids through idMapping as it is filled at this point.
            net.minecraft.class_2499 imagesList = nbt.method_10554("images", 10); // 10 = Compound
            for (net.minecraft.class_2520 imageTag : imagesList) {
                if (imageTag instanceof net.minecraft.class_2487 imageNbt) {
                    ChapterImage image = parseChapterImage(imageNbt);
                    if (image != null) {
                        chapterData.addImage(image);
                    }
                }
            }
        }
        
        // Parse quest links
        if (nbt.method_10545("quest_links")) {
            net.minecraft.class_2499 linksList = nbt.method_10554("quest_links", 10); // 10 = Compound
            for (net.minecraft.class_2520 linkTag : linksList) {
                if (linkTag instanceof net.minecraft.class_2487 linkNbt) {
                    QuestLink link = parseQuestLink(linkNbt);
                    if (link != null) {
                        chapterData.addQuestLink(link);
                    }
                }
            }
        }
        
        return chapterData;
    }
    
    /**
     * Normalize image path by removing file extensions
     */
    private String normalizeImagePath(String imageUrl) {
        if (imageUrl == null) return null;
        // Remove any known image extensions from the end of the path
        imageUrl = imageUrl.replaceAll("\\.(png|jpg|jpeg|gif|bmp)$", "");
        return imageUrl;
    }
    
    /**
     * Convert FTB quest shape to Questory shape
     * Empty string means the default shape
     */
    private String convertQuestShape(String ftbShape) {
        // Null, empty and "none" map to the empty default. Matching ignores case after trimming,
        // so "Rounded_Square" gives rsquare, and unknown names are logged and become square.
        if (ftbShape == null || ftbShape.isEmpty()) return ""; // Empty = default
        
        String lower = ftbShape.toLowerCase().trim();
        return switch (lower) {
            case "square", "default" -> "square";
            case "circle" -> "circle";
            case "rsquare", "rounded_square" -> "rsquare";
            case "diamond" -> "diamond";
            case "hexagon" -> "hexagon";
            case "octagon" -> "octagon";
            case "heart" -> "heart";
            case "gear" -> "gear";
            case "pentagon" -> "pentagon";
            case "none" -> "";
            case "star" -> "star";
            case "triangle" -> "triangle";
            case "oval", "ellipse" -> "oval";
            case "cross", "plus" -> "cross";
            case "shield" -> "shield";
            case "arrow" -> "arrow";
            default -> {
                log("Unknown quest shape '" + ftbShape + "', defaulting to square");
                yield "square";
            }
        };
    }
    
    /**
     * Parse a chapter image from FTB NBT
     */
    private ChapterImage parseChapterImage(net.minecraft.class_2487 nbt) {
        // Images without an image key are skipped. Position is scaled by 45 while width and height
        // stay in grid units.
        if (!nbt.method_10545("image")) return null;
        
        // Scale from normalized to GUI units (grid = 45)
        double x = nbt.method_10545("x") ? nbt.method_10574("x") : 0.0;
        double y = nbt.method_10545("y") ? nbt.method_10574("y") : 0.0;
        double width = nbt.method_10545("width") ? nbt.method_10574("width") : 1.0;
        double height = nbt.method_10545("height") ? nbt.method_10574("height") : 1.0;
        
        String imageUrl = normalizeImagePath(nbt.method_10558("image"));
        
        int px = (int)Math.round(x * 45.0);
        int py = (int)Math.round(y * 45.0);
        ChapterImage image = new ChapterImage(px, py, width, height, imageUrl);
        
        // Optional properties
        if (nbt.method_10545("rotation")) {
            image.setRotation(nbt.method_10574("rotation"));
        }
        
        if (nbt.method_10545("color")) {
            int colorInt = nbt.method_10550("color");
            // Keeps the low 24 bits as six hex digits, so 16711680 gives #FF0000 and -1 gives
            // #FFFFFF.
            String colorHex = String.format("#%06X", (colorInt & 0xFFFFFF));
            image.setColor(colorHex);
        }
        
        if (nbt.method_10545("alpha")) {
            image.setAlpha(nbt.method_10550("alpha"));
        }
        
        if (nbt.method_10545("order")) {
            image.setOrder(nbt.method_10550("order"));
        }
        
        if (nbt.method_10545("hover")) {
            // Each string entry (8) becomes one hover line, in order.
            net.minecraft.class_2499 hoverList = nbt.method_10554("hover", 8); // 8 = String
            for (net.minecraft.class_2520 hoverTag : hoverList) {
                image.addHoverText(hoverTag.method_10714());
            }
        }
        
        if (nbt.method_10545("click")) {
            image.setClickUrl(nbt.method_10558("click"));
        }
        
        if (nbt.method_10545("dev")) {
            image.setEditorsOnly(nbt.method_10577("dev"));
        }
        
        if (nbt.method_10545("corner")) {
            image.setAlignToCorner(nbt.method_10577("corner"));
        }
        
        if (nbt.method_10545("dependency")) {
            String depId = nbt.method_10558("dependency");
            // Map FTB quest id to Questory quest id
            String questoryDepId = idMapping.getOrDefault(depId, depId);
            image.setDependencyQuestId(questoryDepId);
        }
        
        return image;
    }
    
    /**
     * Parse a quest link from FTB NBT
     */
    private QuestLink parseQuestLink(net.minecraft.class_2487 nbt) {
        // Links need a linked_quest. Its id is mapped like image dependencies, and the position is
        // scaled by 45.
        if (!nbt.method_10545("linked_quest")) return null;
        
        String linkedQuestId = nbt.method_10558("linked_quest");
        // Scale from normalized to GUI units (grid = 45)
        double x = nbt.method_10545("x") ? nbt.method_10574("x") : 0.0;
        double y = nbt.method_10545("y") ? nbt.method_10574("y") : 0.0;
        int px = (int)Math.round(x * 45.0);
        int py = (int)Math.round(y * 45.0);
        
        // Map FTB quest id to Questory quest id
        String questoryQuestId = idMapping.getOrDefault(linkedQuestId, linkedQuestId);
        
        QuestLink link = new QuestLink(questoryQuestId, px, py);
        
        if (nbt.method_10545("shape")) {
            link.setShape(convertQuestShape(nbt.method_10558("shape")));
        }
        
        if (nbt.method_10545("size")) {
            link.setSize(nbt.method_10574("size"));
        }
        
        return link;
    }
    
    /**
     * Apply chapter defaults to a quest if the quest doesn't have explicit settings
     */
    private void applyChapterDefaults(Quest quest, ChapterData chapterData) {
        // Hide dependency lines if chapter default is true and quest doesn't override
        if (chapterData.isDefaultHideDependencyLines() && !quest.isHideDependencyLines()) {
            // A quest already hiding its lines is left as it is.
            quest.setHideDependencyLines(true);
        }
        
        // Apply default quest size if chapter specifies non-1.0 and quest doesn't
        if (chapterData.getDefaultQuestSize() != 1.0 && quest.getIconScale() == 1.0) {
            // The chapter's default size goes into the quest's icon scale only while that scale is
            // exactly 1.0. For example, a default of 1.5 with scale 1.0 gives 1.5.
            quest.setIconScale(chapterData.getDefaultQuestSize());
        }
    }
    
    /**
     * Parse SNBT after normalizing line endings; returns an empty compound on failure
     */
    private net.minecraft.class_2487 parseSNBT(String snbt) {
        try {
            // Normalize line endings to \n
            String normalized = snbt.replace("\r\n", "\n").replace("\r", "\n");
            
            // Try standard SNBT parsing
            return net.minecraft.class_2522.method_10718(normalized);
            
        } catch (Exception e) {
            // If standard parsing fails, just return empty
            log("    Warning: Failed to parse SNBT: " + e.getMessage());
            // Callers test the result for emptiness instead of catching an exception. The failure
            // is still logged.
            return new net.minecraft.class_2487();
        }
    }
    
    /**
     * Load translations from quests/data.snbt (fallback locale) and quests/lang/<locale>.snbt
     * Extracts quest titles and descriptions lines text by ID.
     */
    private void loadTranslations(java.nio.file.Path questsFolder) {
        try {
            // data.snbt may change the locale. The value is lowercased, so DE_DE gives de_de.
            java.nio.file.Path dataFile = questsFolder.resolve("data.snbt");
            if (java.nio.file.Files.exists(dataFile)) {
                String dataText = java.nio.file.Files.readString(dataFile);
                net.minecraft.class_2487 data = parseSNBT(dataText);
                if (data.method_10545("fallback_locale")) {
                    String loc = data.method_10558("fallback_locale");
                    if (loc != null && !loc.isBlank()) fallbackLocale = loc.toLowerCase(java.util.Locale.ROOT);
                }
            }
            java.nio.file.Path langDir = questsFolder.resolve("lang");
            if (!java.nio.file.Files.exists(langDir)) {
                log("No lang folder found, using ids as titles");
                return;
            }
            // Read first, so with putIfAbsent its entries take precedence over en_us, which is
            // read next and only fills gaps.
            java.nio.file.Path primary = langDir.resolve(fallbackLocale + ".snbt");
            if (java.nio.file.Files.exists(primary)) {
                readLangFile(primary);
            }
            // Also merge en_us if different
            if (!"en_us".equals(fallbackLocale)) {
                java.nio.file.Path en = langDir.resolve("en_us.snbt");
                if (java.nio.file.Files.exists(en)) readLangFile(en);
            }
        } catch (Exception ex) {
            log("    Warning: Failed loading translations: " + ex.getMessage());
        }
    }

    private void readLangFile(java.nio.file.Path langFile) {
        try {
            String text = java.nio.file.Files.readString(langFile);
            net.minecraft.class_2487 tag = parseSNBT(text);
            // An unparseable or empty file adds nothing.
            if (tag.method_33133()) return;
            for (String key : tag.method_10541()) {
                net.minecraft.class_2520 val = tag.method_10580(key);
                // quest.<id>.title -> string
                // quest.<id>.quest_desc -> list of strings
                // chapter.<id>.title -> string
                if (key.startsWith("quest.")) {
                    int p1 = key.indexOf('.');
                    int p2 = key.indexOf('.', p1+1);
                    if (p1 > 0 && p2 > p1) {
                        // The key is split at its first two dots, so quest.ABC.title gives id ABC
                        // and suffix title. Anything after the second dot is the suffix.
                        String qid = key.substring(p1+1, p2);
                        String sub = key.substring(p2+1);
                        if ("title".equals(sub) && val instanceof net.minecraft.class_2519 s) {
                            tQuestTitle.putIfAbsent(qid, s.method_10714());
                        } else if ("quest_desc".equals(sub) && val instanceof net.minecraft.class_2499 l) {
                            java.util.List<String> lines = new java.util.ArrayList<>();
                            for (net.minecraft.class_2520 t : l) lines.add(t.method_10714());
                            // quest_desc and quest_subtitle share this map with putIfAbsent, so
                            // whichever is stored first for an id stays.
                            if (!lines.isEmpty()) tQuestDesc.putIfAbsent(qid, lines);
                        } else if ("quest_subtitle".equals(sub) && val instanceof net.minecraft.class_2519 subtitleTag) {
                            // Store subtitle in description as fallback
                            tQuestDesc.putIfAbsent(qid, java.util.List.of(subtitleTag.method_10714()));
                        }
                    }
                } else if (key.startsWith("chapter.")) {
                    int p1 = key.indexOf('.');
                    int p2 = key.indexOf('.', p1+1);
                    if (p1 > 0 && p2 > p1) {
                        String cid = key.substring(p1+1, p2);
                        String sub = key.substring(p2+1);
                        if ("title".equals(sub) && val instanceof net.minecraft.class_2519 s) {
                            tChapterTitle.putIfAbsent(cid, s.method_10714());
                        }
                    }
                }
            }
            // The counts are totals so far, including entries from earlier lang files.
            log("Loaded translations from " + langFile.getFileName() + " (" + tQuestTitle.size() + " quest titles, " + tChapterTitle.size() + " chapter titles)");
        } catch (Exception e) {
            log("    Warning: Failed to read lang file " + langFile + ": " + e.getMessage());
        }
    }
    
    /**
     * Parse FTB tristate values to Questory strings ("true", "false" or "default").
     * Accepts string names/numbers or byte values (1 = true, 2 = false).
     */
    private String parseTristate(net.minecraft.class_2520 tag) {
        if (tag instanceof net.minecraft.class_2519 st) {
            String val = st.method_10714().toLowerCase();
            // For example "TRUE" or "1" gives "true". Strings that are not recognized give
            // "default".
            if ("true".equals(val) || "1".equals(val)) return "true";
            if ("false".equals(val) || "0".equals(val)) return "false";
            if ("default".equals(val) || "3".equals(val)) return "default";
            return "default";
        }
        
        if (tag instanceof net.minecraft.class_2481 bt) {
            // Bytes: 1 gives true and 2 gives false. Everything else, 0 included, gives default.
            byte b = bt.method_10698();
            if (b == 1) return "true";
            if (b == 2) return "false";
            if (b == 3) return "default";
            return "default";
        }
        
        return "default";
    }
    
    private void log(String message) {
        // Appends to the run log and echoes the message to standard output with a prefix.
        conversionLog.add(message);
        System.out.println("[FTB Importer] " + message);
    }
    
    /**
     * Clean up translation keys from parsed text.
     * If a field contains ONLY translation keys (no actual content), strip them.
     *
     * @param text The text to process
     * @param ftbId The FTB quest ID (for generating readable titles)
     * @param fieldType "title", "description", etc. (for determining if it should be non-empty)
     * @return The cleaned text, or a generated placeholder if all is lost
     */
    private String cleanupTranslationKeys(String text, String ftbId, String fieldType) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        
        // Pattern to match FTB translation keys: {ftbquests.xxx.xxx.xxx...}
        java.util.regex.Pattern keyPattern = java.util.regex.Pattern.compile("\\{ftbquests\\.[^}]+\\}");
        
        // For example "{ftbquests.x.y} Start" is stripped to "Start". Whitespace alone does not
        // count as content.
        String stripped = keyPattern.matcher(text).replaceAll("").trim();
        
        // Remove all whitespace to check if there's real content
        String cleaned = stripped.replaceAll("\\s+", "");
        boolean hasContent = !cleaned.isEmpty();
        
        // If this field has actual content, return stripped version
        if (hasContent) {
            // Recomputed from the original text, which gives the same value as stripped.
            return keyPattern.matcher(text).replaceAll("").trim();
        }
        
        // This field was ONLY translation keys with no actual content
        // For titles, generate a readable placeholder instead of showing nothing
        if ("title".equals(fieldType)) {
            return generateReadableTitle(ftbId);
        }
        
        // For descriptions, just return empty
        return "";
    }
    
    /**
     * Generate a readable quest title from FTB ID
     * E.g., "S4Ekjm9KkN" -> "Quest JM9KKN"
     * This ensures every quest has a meaningful name, never just a translation key
     */
    private String generateReadableTitle(String ftbId) {
        if (ftbId == null || ftbId.isEmpty()) {
            return "Untitled Quest";
        }
        
        // Take last 6 chars of ID for compact readability
        String shortId = ftbId.length() > 6 ? ftbId.substring(ftbId.length() - 6) : ftbId;
        return "Quest " + shortId.toUpperCase();
    }
    
    /**
     * Convert a raw name (possibly with underscores) into a prettified,
     * human-friendly label for UI use. Underscores become spaces and the
     * first letter of each word is capitalized.
     */
    private String prettifyGroupName(String name) {
        if (name == null || name.isEmpty()) return "Untitled";
        // Only the first letter of each word is uppercased and the rest keep their case, so
        // "iron_AGE" gives "Iron AGE".
        String pretty = name.replace('_', ' ');
        StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : pretty.toCharArray()) {
            if (Character.isWhitespace(c)) {
                capitalizeNext = true;
                sb.append(c);
            } else {
                if (capitalizeNext) {
                    sb.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Import result data class
     */
    public static class ImportResult {
        public final boolean success;
        /**
         * The number of converted quests on success, and 0 on every failure path.
         */
        public final int questCount;
        public final List<String> log;

        public ImportResult(boolean success, int questCount, List<String> log) {
            this.success = success;
            this.questCount = questCount;
            // The log is copied, so clearing the importer's log in a later run leaves this result
            // unchanged.
            this.log = new ArrayList<>(log);
        }
    }
}
