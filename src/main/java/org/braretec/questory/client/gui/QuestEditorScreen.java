/*
 * Full-screen quest editor with three areas: a searchable quest list in a left sidebar, seven tab
 * panels that edit one working copy of a quest, and footer buttons that send create, update and
 * delete requests to the server. Edits flow from a panel into the quest through
 * saveCurrentTabToQuest and updateQuest. Those clone the quest, apply the change and record it in
 * the EditorStateManager only when its JSON differs. Panels read the quest back through
 * loadTabFromQuest. Switching to another quest parks dirty edits in UnsavedChangesCache and
 * records their server id in parkedOriginalIds; Save All later sends each parked quest through
 * saveEntity. Only the active panel is loaded or saved at a time, so switching tab or quest,
 * saving, closing and opening settings first flush that panel into the quest.
 */
package org.braretec.questory.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.client.UiScaleUtil;
import org.braretec.questory.client.gui.editor.AutoSaveManager;
import org.braretec.questory.client.gui.editor.CloseConfirmationDialog;
import org.braretec.questory.client.gui.editor.EditorNotification;
import org.braretec.questory.client.gui.editor.EditorSettingsScreen;
import org.braretec.questory.client.gui.editor.EditorStateManager;
import org.braretec.questory.client.gui.editor.EditorStatusBar;
import org.braretec.questory.client.gui.editor.FieldValidation;
import org.braretec.questory.client.gui.editor.ManagedEditor;
import org.braretec.questory.client.gui.editor.UnsavedChangesCache;
import org.braretec.questory.client.gui.search.AdvancedSearchFilter;
import org.braretec.questory.network.NetworkManager;
import org.braretec.questory.network.QuestCreateRequestPacket;
import org.braretec.questory.network.QuestDeleteRequestPacket;
import org.braretec.questory.network.QuestUpdateRequestPacket;
import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.validation.QuestValidator;

public class QuestEditorScreen extends class_437 implements ManagedEditor<Quest> {
    /**
     * Pretty-printing Gson serves two purposes: it writes the payloads sent to the server, and it
     * drives the JSON text round-trip that cloneQuest uses to copy a quest.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Layout in pixels: the sidebar spans x 0 to 240, and the content area starts at SIDEBAR_W +
     * PAD = 248 across and HEADER_H + PAD = 40 down; the footer band is the bottom 36 pixels.
     */
    private static final int SIDEBAR_W = 240;
    private static final int TAB_H = 24;
    private static final int HEADER_H = 32;
    private static final int FOOTER_H = 36;
    private static final int PAD = 8;

    /**
     * Screen handed back to the client when the editor closes with nothing unsaved, and passed on
     * to the close confirmation dialog.
     */
    private final class_437 parent;
    
    /**
     * Quest the panels show and edit. After load, updateQuest, undo and redo it is reassigned from
     * the state manager's working copy. It is null only before a first selection or after
     * clearEditor.
     */
    private Quest workingQuest;
    /**
     * Id under which the server stores the edited quest; null for a quest made by createNew and
     * not yet saved. saveEntity compares it with the entity's id to tell create, update and rename
     * apart, then moves it to the new id.
     */
    private String originalId;
    
    private final EditorStateManager<Quest> stateManager;
    private final UnsavedChangesCache<Quest> unsavedCache;
    /**
     * Maps a parked quest's id to the originalId it had when it was parked. saveAll restores that
     * value before saving the quest, so the quest goes out as an update under its server key, or
     * as a create when the value is null.
     */
    private final Map<String, String> parkedOriginalIds = new HashMap<>();
    /**
     * Shared singleton; init registers this editor's auto-save callback with it, and closing with
     * nothing unsaved unregisters it.
     */
    private final AutoSaveManager autoSaveManager;

    /**
     * Each constant picks which panel switchTab, saveCurrentTabToQuest, loadTabFromQuest,
     * rendering and input dispatch address.
     */
    private enum Tab { GENERAL, DEPENDENCIES, REQUIREMENTS, REWARDS, TEAM, ADVANCED, PREVIEW }
    private Tab activeTab = Tab.GENERAL;

    private class_342 searchBox;
    /**
     * Rebuilt from ClientQuestManager on every frame by reloadQuestList, so it always reflects the
     * current search text and stored quests.
     */
    private List<Quest> filtered = new ArrayList<>();
    /**
     * Index of the first visible list row. Scrolling can push it past the end of the list;
     * renderQuestList clamps it back each frame.
     */
    private int listScroll = 0;

    /**
     * The filter is parsed only when the lower-cased query differs from this string. The search
     * box responder sets it to null, which forces a re-parse on the next frame.
     */
    private String lastSearchQueryCache = null;
    private AdvancedSearchFilter cachedSearchFilter = null;

    private GeneralTabPanel generalTab;
    private DependenciesTabPanel dependenciesTab;
    private RequirementsTabPanel requirementsTab;
    private RewardsTabPanel rewardsTab;
    private TeamTabPanel teamTab;
    private AdvancedTabPanel advancedTab;
    private PreviewTabPanel previewTab;

    private class_4185 tabGeneralBtn;
    private class_4185 tabDepsBtn;
    private class_4185 tabReqsBtn;
    private class_4185 tabRwdsBtn;
    private class_4185 tabTeamBtn;
    private class_4185 tabAdvBtn;
    private class_4185 tabPreviewBtn;

    private class_4185 newBtn;
    private class_4185 saveBtn;
    private class_4185 deleteBtn;
    private class_4185 closeBtn;
    private class_4185 settingsBtn;
    private class_4185 saveAllBtn;
    
    /**
     * Two-click delete: the first click sets pending and stamps the time, and render drops the
     * pending state once 3000 ms have passed.
     */
    private boolean deleteConfirmPending = false;
    private long deleteConfirmTime = 0;
    
    private EditorStatusBar statusBar;
    /**
     * Created anew on each init with the rules from setupValidationRules; saveEntity refuses to
     * save while it reports any error.
     */
    private FieldValidation fieldValidation;

    public QuestEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Quest Editor"));
        this.parent = parent;
        // The state manager snapshots quests with cloneQuest and keys them with Quest::getId.
        this.stateManager = new EditorStateManager<>(
            this::cloneQuest,
            Quest::getId
        );
        // 50 is passed as the cache's constructor argument.
        this.unsavedCache = new UnsavedChangesCache<>(50);
        this.autoSaveManager = AutoSaveManager.getInstance();
    }
    
    /**
     * Tab panels receive this screen in their constructors and read the screen's class_327 and
     * class_310 fields through these accessors.
     */
    public class_327 getFont() { return this.field_22793; }

    public class_310 getMinecraft() { return this.field_22787; }
    
    public Quest getWorkingQuest() { return workingQuest; }
    
    @Override
    public EditorStateManager<Quest> getStateManager() { return stateManager; }

    public FieldValidation getFieldValidation() { return fieldValidation; }
    
    /**
     * Rule keys name the fields whose values are checked; a value not matching its rule leaves an
     * error that blocks saveEntity.
     */
    private void setupValidationRules() {
        fieldValidation.addRule("questId", FieldValidation.Rules.combine(
            FieldValidation.Rules.notEmpty(),
            FieldValidation.Rules.pattern("[a-zA-Z0-9_]+", "ID must contain only letters, numbers, and underscores")
        ));
        fieldValidation.addRule("title", FieldValidation.Rules.maxLength(200));
        fieldValidation.addRule("xPos", FieldValidation.Rules.numeric());
        fieldValidation.addRule("yPos", FieldValidation.Rules.numeric());
        fieldValidation.addRule("size", FieldValidation.Rules.custom(
            v -> {
                // Blank input passes, so the size can be left unset. Otherwise the value must lie
                // in (0, 10]: "0" fails on d > 0, "10" passes, "10.5" fails, and "abc" throws and
                // fails.
                if (v == null || v.trim().isEmpty()) return true;
                try {
                    double d = Double.parseDouble(v.trim());
                    return d > 0 && d <= 10;
                } catch (NumberFormatException e) {
                    return false;
                }
            },
            "Size must be a number between 0 and 10"
        ));
        fieldValidation.addRule("iconScale", FieldValidation.Rules.custom(
            v -> {
                // Same shape as the size rule, with an upper bound of 5: "5" passes, "5.01" and
                // "-1" fail.
                if (v == null || v.trim().isEmpty()) return true;
                try {
                    double d = Double.parseDouble(v.trim());
                    return d > 0 && d <= 5;
                } catch (NumberFormatException e) {
                    return false;
                }
            },
            "Icon scale must be a number between 0 and 5"
        ));
    }
    
    /**
     * Validates and sends a quest to the server. Validation runs first; only then does a rename
     * rewrite other quests' dependency lists and send them, so a failed validation changes nothing.
     */
    @Override
    public void saveEntity(Quest entity) {
        // A null entity is ignored silently, with no status message.
        if (entity == null) return;
        
        // Example: with originalId "a" and an entity id of "b", idChanged is true. With a null
        // originalId, for a quest never saved, it is false and the create path runs.
        boolean idChanged = originalId != null && !originalId.isEmpty() && !originalId.equals(entity.getId());
        String oldId = originalId;
        String newId = entity.getId();

        // The map the validator sees puts the edited entity over any stored quest with the same
        // id. On a rename the old id maps to the edited entity too, as its dependents are
        // rewritten to the new id only after validation.
        Map<String, Quest> allQuests = new java.util.HashMap<>();
        for (Quest q : ClientQuestManager.getInstance().getAllQuests()) {
            allQuests.put(q.getId(), q);
        }
        allQuests.put(entity.getId(), entity);
        if (idChanged) allQuests.put(oldId, entity);

        // Field-level errors are checked before the structural validator; each status detail line
        // reads "key: message".
        if (fieldValidation != null && fieldValidation.hasAnyErrors()) {
            Map<String, String> fieldErrors = fieldValidation.getAllErrors();
            List<String> errorMessages = new ArrayList<>();
            for (Map.Entry<String, String> entry : fieldErrors.entrySet()) {
                errorMessages.add(entry.getKey() + ": " + entry.getValue());
            }
            statusBar.setError("Field validation failed: " + fieldErrors.size() + " error(s)", errorMessages);
            EditorNotification.error("Cannot save: invalid field values");
            return;
        }

        // The validator sees the merged map built above, so checks against other quests use the
        // edited version of this one.
        QuestValidator.ValidationResult validation = QuestValidator.validate(entity, allQuests);

        if (!validation.isValid()) {
            statusBar.setError("Validation failed: " + validation.getErrors().size() + " error(s)", validation.getErrors());
            EditorNotification.error("Cannot save quest: validation errors found");
            return;
        }
        
        if (idChanged) {
            // Point dependencies of other quests at the renamed id
            List<Quest> updatedQuests = new ArrayList<>();
            // Every other quest listing the old id among its dependencies gets the new id instead.
            // The collections changed are those of the objects returned by getAllQuests. Each
            // changed quest is then sent as an update under its own id.
            for (Quest q : ClientQuestManager.getInstance().getAllQuests()) {
                if (q.getId().equals(oldId)) continue;
                
                boolean questModified = false;
                if (q.getDependencies().contains(oldId)) {
                    q.getDependencies().remove(oldId);
                    q.getDependencies().add(newId);
                    questModified = true;
                }
                
                if (questModified) {
                    updatedQuests.add(q);
                }
            }

            if (!updatedQuests.isEmpty()) {
                EditorNotification.warning("Quest ID changed: " + updatedQuests.size() + " quest(s) updated");
                statusBar.setWarning("Updating " + updatedQuests.size() + " dependent quest(s)", null);

                // Dependents are sent before the renamed quest itself. A failure on one only sets
                // a status error, and the remaining dependents and the main save still go ahead.
                for (Quest updatedQuest : updatedQuests) {
                    try {
                        JsonObject json = updatedQuest.toJson();
                        String payload = GSON.toJson(json);
                        NetworkManager.sendToServer(new QuestUpdateRequestPacket(updatedQuest.getId(), payload));
                    } catch (Exception e) {
                        statusBar.setError("Failed to update dependent quest: " + updatedQuest.getId(), null);
                    }
                }
            }
        }
        
        try {
            JsonObject json = entity.toJson();
            String payload = GSON.toJson(json);
            
            // Updates are keyed by the old id while the payload carries the entity's current id;
            // on a rename, the server entry stored as oldId receives content with newId. A create
            // is sent only when there is no original id.
            if (oldId != null && !oldId.isEmpty()) {
                if (idChanged) {
                    NetworkManager.sendToServer(new QuestUpdateRequestPacket(oldId, payload));
                    EditorNotification.success("Quest ID renamed: " + oldId + " → " + newId);
                } else {
                    NetworkManager.sendToServer(new QuestUpdateRequestPacket(oldId, payload));
                }
            } else {
                NetworkManager.sendToServer(new QuestCreateRequestPacket(payload));
            }
            
            statusBar.setSuccess("Quest saved successfully: " + entity.getId());
            // A rename has already shown its own success notice, so the generic saved notice
            // appears only for a plain save.
            if (!idChanged) {
                EditorNotification.success("Quest saved: " + (entity.getTitle() != null ? entity.getTitle() : entity.getId()));
            }

            // From here the next save of this quest is an ordinary update under its current id.
            this.originalId = entity.getId();

            stateManager.markClean();

            // The cache entry is removed under the id the quest now has. saveAll checks this key
            // to decide whether a parked quest counts as saved.
            unsavedCache.remove(entity.getId());
        } catch (Exception e) {
            // Any exception from toJson, serialisation or sending lands here; its message, plus
            // its cause's message when present, become the status details.
            List<String> errorDetails = new ArrayList<>();
            errorDetails.add(e.getMessage());
            if (e.getCause() != null) {
                errorDetails.add("Cause: " + e.getCause().getMessage());
            }
            statusBar.setError("Save failed: " + e.getMessage(), errorDetails);
            EditorNotification.error("Save failed: " + e.getMessage());
        }
    }
    
    @Override
    public void autoSaveEntity(Quest entity) {
        // Only parks the dirty copy in the local unsaved cache under its id and display name;
        // nothing goes to the server. When the state manager reports no unsaved changes, it does
        // nothing.
        if (entity == null || !stateManager.hasUnsavedChanges()) return;

        unsavedCache.put(
            entity.getId(),
            entity,
            getEntityDisplayName(entity)
        );
    }
    
    @Override
    public String getEntityDisplayName(Quest entity) {
        // Display names prefer a non-empty title and fall back to the id; these names appear in
        // the cache and the close dialog.
        if (entity == null) return "Unknown Quest";

        String title = entity.getTitle();
        return title != null && !title.isEmpty() ? title : entity.getId();
    }
    
    @Override
    public void onAutoSaveSuccess() {

    }
    
    @Override
    public void onAutoSaveFailure(Exception e) {

        // Failures are only logged to standard error; the editor state is left as it was.
        System.err.println("[QuestEditor] Auto-save failed: " + e.getMessage());
    }

    /**
     * Deep copy made by serialising to JSON text and parsing it back. The clone therefore shares
     * no collections with its source. On an exception it logs and returns the same instance it was
     * given.
     */
    private Quest cloneQuest(Quest quest) {
        if (quest == null) return null;
        try {
            JsonObject json = quest.toJson();
            String jsonStr = GSON.toJson(json);
            JsonObject clonedJson = GSON.fromJson(jsonStr, JsonObject.class);
            return Quest.fromJson(clonedJson);
        } catch (Exception e) {
            System.err.println("[QuestEditor] Failed to clone quest: " + e.getMessage());
            return quest;
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        org.braretec.questory.client.UiScaleUtil.warnIfEditorScaleNotOne(this, "quest_editor");

        // Callback run by the auto-save manager. It parks the current working copy only while a
        // quest is loaded and dirty, and is registered under this editor's id.
        autoSaveManager.register(getEditorId(), () -> {
            if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
                autoSaveEntity(stateManager.getWorkingCopy());
            }
        });

        searchBox = new class_342(this.field_22793, PAD, PAD, SIDEBAR_W - PAD * 2, 18, class_2561.method_43470("Search"));
        searchBox.method_47404(class_2561.method_43470("Search: !not, term1|term2, wild*, /regex/,  field:value, #tag"));
        // Runs on every text change: it returns the list to the top and forces the next frame to
        // re-parse the query.
        searchBox.method_1863(s -> {
            listScroll = 0;
            lastSearchQueryCache = null;
        });
        this.method_37063(searchBox);

        // Tabs sit in one row 2 px apart: General at x 248, Dependencies 340, Requirements 452,
        // Rewards 564, Team 656, Advanced 718, Preview 810 (80 wide, ending at 890).
        int tabX = SIDEBAR_W + PAD;
        int tabY = PAD;
        int tabW = 90;
        
        tabGeneralBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("General"), b -> switchTab(Tab.GENERAL))
                .method_46434(tabX, tabY, tabW, 22).method_46431());
        tabX += tabW + 2;
        tabDepsBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Dependencies"), b -> switchTab(Tab.DEPENDENCIES))
                .method_46434(tabX, tabY, tabW + 20, 22).method_46431());
        tabX += tabW + 22;
        tabReqsBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Requirements"), b -> switchTab(Tab.REQUIREMENTS))
                .method_46434(tabX, tabY, tabW + 20, 22).method_46431());
        tabX += tabW + 22;
        tabRwdsBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Rewards"), b -> switchTab(Tab.REWARDS))
                .method_46434(tabX, tabY, tabW, 22).method_46431());
        tabX += tabW + 2;
        tabTeamBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Team"), b -> switchTab(Tab.TEAM))
                .method_46434(tabX, tabY, 60, 22).method_46431());
        tabX += 62;
        tabAdvBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Advanced"), b -> switchTab(Tab.ADVANCED))
                .method_46434(tabX, tabY, tabW, 22).method_46431());
        tabX += tabW + 2;
        tabPreviewBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Preview"), b -> switchTab(Tab.PREVIEW))
                .method_46434(tabX, tabY, tabW - 10, 22).method_46431());
        
        // Footer buttons sit at height - 28: New at 248, Save at 312, Save All at 376 (70 wide),
        // Delete at 450 and the settings button at 514. Close is right-aligned at width - 68.
        int footerY = this.field_22790 - FOOTER_H + 8;
        int btnX = SIDEBAR_W + PAD;
        
        newBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("New"), b -> createNew())
                .method_46434(btnX, footerY, 60, 20).method_46431());
        btnX += 64;
        
        saveBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(btnX, footerY, 60, 20).method_46431());
        btnX += 64;
        
        saveAllBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Save All"), b -> saveAll())
                .method_46434(btnX, footerY, 70, 20).method_46431());
        btnX += 74;
        
        deleteBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), b -> onDeleteClick())
                .method_46434(btnX, footerY, 60, 20).method_46431());
        btnX += 64;
        
        settingsBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("⚙"), b -> openSettings())
                .method_46434(btnX, footerY, 20, 20).method_46431());

        int closeX = this.field_22789 - PAD - 60;
        closeBtn = this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
                .method_46434(closeX, footerY, 60, 20).method_46431());

        // The status bar spans the content width and sits 30 px above the footer band, at y =
        // height - 66.
        int statusY = this.field_22790 - FOOTER_H - 30;
        int statusX = SIDEBAR_W + PAD;
        int statusW = this.field_22789 - statusX - PAD;
        statusBar = new EditorStatusBar(statusX, statusY, statusW);

        // A fresh validator per init means errors from a previous layout do not carry over.
        fieldValidation = new FieldValidation();
        setupValidationRules();

        method_25395(null);
        
        updateSaveAllButton();

        System.out.println("[QuestEditor] About to initialize tab panels. Current workingQuest rewards: " +
                (workingQuest != null ? workingQuest.getRewards().size() : "null"));
        // Panels must exist before the selection below, because loadTabFromQuest dispatches to
        // them.
        initTabPanels();

        reloadQuestList();

        // Four cases. A re-init with loaded state keeps the current edits. A working quest without
        // loaded state is loaded and its id taken as the original. Otherwise the first listed
        // quest is selected, or a new quest is created when the list is empty.
        if (workingQuest != null && stateManager.isLoaded()) {
            loadTabFromQuest();
        } else if (workingQuest != null) {
            stateManager.load(workingQuest);
            this.originalId = workingQuest.getId();
            loadTabFromQuest();
        } else if (!filtered.isEmpty()) {
            selectQuest(filtered.get(0));
        } else {
            createNew();
        }
    }
    
    private void initTabPanels() {
        // All seven panels share one rectangle. At 854 by 480, for example, that is x 248, y 40,
        // width 598, height 396.
        int contentX = SIDEBAR_W + PAD;
        int contentY = HEADER_H + PAD;
        int contentW = this.field_22789 - contentX - PAD;
        int contentH = this.field_22790 - contentY - FOOTER_H - PAD;

        System.out.println("[QuestEditor] initTabPanels() - Creating NEW tab panel instances!");

        generalTab = new GeneralTabPanel(this, contentX, contentY, contentW, contentH);
        dependenciesTab = new DependenciesTabPanel(this, contentX, contentY, contentW, contentH);
        requirementsTab = new RequirementsTabPanel(this, contentX, contentY, contentW, contentH);
        rewardsTab = new RewardsTabPanel(this, contentX, contentY, contentW, contentH);
        teamTab = new TeamTabPanel(this, contentX, contentY, contentW, contentH);
        advancedTab = new AdvancedTabPanel(this, contentX, contentY, contentW, contentH);
        previewTab = new PreviewTabPanel(this, contentX, contentY, contentW, contentH);
    }
    
    private void switchTab(Tab tab) {
        // Clicking the already active tab must not flush and reload, which would reset panel-local
        // state for nothing.
        if (activeTab == tab) return;

        System.out.println("[QuestEditor] switchTab() from " + activeTab + " to " + tab);

        // Order matters: both the save and the load dispatch on activeTab, so the old panel must
        // be saved before activeTab changes.
        saveCurrentTabToQuest();

        activeTab = tab;

        loadTabFromQuest();
    }
    
    public void saveCurrentTabToQuest() {
        // Edits go through updateQuest, so a history entry is recorded only when the panel's
        // values actually differ from the quest.
        if (workingQuest == null || !stateManager.isLoaded()) return;

        updateQuest(q -> {
            switch (activeTab) {
                case GENERAL -> generalTab.saveToQuest(q);
                case DEPENDENCIES -> dependenciesTab.saveToQuest(q);
                case REQUIREMENTS -> requirementsTab.saveToQuest(q);
                case REWARDS -> rewardsTab.saveToQuest(q);
                case TEAM -> teamTab.saveToQuest(q);
                case ADVANCED -> advancedTab.saveToQuest(q);
                case PREVIEW -> { /* Preview tab doesn't modify quest */ }
            }
        });
    }

    /**
     * Copies each listed property from one quest to another, leaving the id untouched. The four
     * collections are cleared and refilled, so the target keeps its own collection objects while
     * their elements are shared with the source.
     */
    private void copyQuestData(Quest from, Quest to) {
        to.setTitle(from.getTitle());
        to.setDescription(from.getDescription());
        to.setIcon(from.getIcon());
        to.setHidden(from.isHidden());
        to.setGroup(from.getGroup());
        to.setChapterId(from.getChapterId());
        to.setX(from.getX());
        to.setY(from.getY());
        to.setHideDependencyLines(from.isHideDependencyLines());
        to.setHideDependentLines(from.isHideDependentLines());
        to.setIconScale(from.getIconScale());
        to.setLineStyle(from.getLineStyle());

        to.getDependencies().clear();
        to.getDependencies().addAll(from.getDependencies());
        to.getRequirements().clear();
        to.getRequirements().addAll(from.getRequirements());
        to.getRewards().clear();
        to.getRewards().addAll(from.getRewards());
        to.getTags().clear();
        to.getTags().addAll(from.getTags());

        to.setShape(from.getShape());
        to.setSize(from.getSize());
        to.setOptional(from.isOptional());
        to.setMinWidth(from.getMinWidth());
        to.setCanRepeat(from.getCanRepeat());

        to.setDependencyRequirement(from.getDependencyRequirement());
        to.setMinRequiredDependencies(from.getMinRequiredDependencies());
        to.setMaxCompletableDeps(from.getMaxCompletableDeps());

        to.setProgressionMode(from.getProgressionMode());
        to.setRequireSequentialTasks(from.getRequireSequentialTasks());

        to.setInvisibleUntilCompleted(from.isInvisibleUntilCompleted());
        to.setInvisibleUntilTasks(from.getInvisibleUntilTasks());
        to.setHideTextUntilComplete(from.getHideTextUntilComplete());
        to.setHideDetailsUntilStartable(from.getHideDetailsUntilStartable());
        to.setHideUntilDepsVisible(from.getHideUntilDepsVisible());
        to.setHideUntilDepsComplete(from.getHideUntilDepsComplete());

        to.setDisableJEI(from.getDisableJEI());
        to.setHideLockIcon(from.isHideLockIcon());

        to.setGuidePage(from.getGuidePage());

        to.setIgnoreRewardBlocking(from.isIgnoreRewardBlocking());
    }
    
    private void loadTabFromQuest() {
        // With no working quest the panels are left showing whatever they last loaded.
        if (workingQuest == null) {
            System.out.println("[QuestEditor] loadTabFromQuest() - workingQuest is NULL!");
            return;
        }

        System.out.println("[QuestEditor] loadTabFromQuest() called for tab: " + activeTab +
                ", Quest: " + workingQuest.getId() + " / " + workingQuest.getTitle() +
                ", Rewards: " + workingQuest.getRewards().size());

        // Only the active panel is refreshed; the others load the quest when switchTab makes them
        // active.
        switch (activeTab) {
            case GENERAL -> generalTab.loadFromQuest(workingQuest);
            case DEPENDENCIES -> dependenciesTab.loadFromQuest(workingQuest);
            case REQUIREMENTS -> requirementsTab.loadFromQuest(workingQuest);
            case REWARDS -> rewardsTab.loadFromQuest(workingQuest);
            case TEAM -> teamTab.loadFromQuest(workingQuest);
            case ADVANCED -> advancedTab.loadFromQuest(workingQuest);
            case PREVIEW -> previewTab.loadFromQuest(workingQuest);
        }
    }

    /**
     * Rebuilt on every render frame. Hidden quests are dropped unless the query mentions is:hidden
     * or is:invisible. The list is sorted by title case-insensitively, a null title sorting as
     * empty.
     */
    private void reloadQuestList() {
        final String raw = searchBox.method_1882();
        final String query = raw == null ? "" : raw.trim().toLowerCase();

        List<Quest> all = new ArrayList<>(ClientQuestManager.getInstance().getAllQuests());

        // A plain substring test, so any query containing "is:hidden" or "is:invisible" anywhere
        // keeps hidden quests in the list before the filter runs.
        boolean showHidden = query.contains("is:hidden") || query.contains("is:invisible");
        if (!showHidden) {
            all = all.stream()
                .filter(q -> !q.isHidden())
                .collect(Collectors.toList());
        }

        all.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
            a.getTitle() == null ? "" : a.getTitle(), b.getTitle() == null ? "" : b.getTitle()));

        // An empty query skips parsing and chapter lookup entirely; the sorted list is used as is.
        if (query.isEmpty()) {
            this.filtered = all;
            return;
        }

        // Chapter titles are keyed by lower-cased chapter id, with a null title stored as empty,
        // so the filter can match chapter terms against either.
        Map<String, String> chapterIdToTitle = new HashMap<>();
        for (ChapterData cd : ClientQuestManager.getInstance().getAllChapters()) {
            if (cd != null && cd.getId() != null) {
                chapterIdToTitle.put(cd.getId().toLowerCase(), cd.getTitle() == null ? "" : cd.getTitle());
            }
        }

        if (!query.equals(lastSearchQueryCache)) {
            cachedSearchFilter = AdvancedSearchFilter.parse(query);
            lastSearchQueryCache = query;
        }

        final QuestProgress progress = ClientQuestManager.getInstance().getProgress();

        // Each quest is tested by the cached filter with the chapter map and the player's
        // progress; quests that fail are dropped.
        this.filtered = all.stream()
            .filter(q -> cachedSearchFilter.matchesQuest(q, chapterIdToTitle, progress))
            .collect(Collectors.toList());
    }

    private void selectQuest(Quest quest) {
        // Changing quest cancels a pending delete confirmation, so a second click cannot delete a
        // different quest.
        deleteConfirmPending = false;
        if (deleteBtn != null) {
            deleteBtn.method_25355(class_2561.method_43470("Delete"));
        }

        saveCurrentTabToQuest();
        // Dirty edits of the current quest are parked with their changed fields, and its server id
        // is remembered in parkedOriginalIds for saveAll.
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
            unsavedCache.put(
                stateManager.getEntityId(),
                stateManager.getWorkingCopy(),
                stateManager.getChangedFields(),
                getEntityDisplayName(stateManager.getWorkingCopy())
            );
            parkedOriginalIds.put(stateManager.getEntityId(), originalId);
        }

        Optional<org.braretec.questory.client.gui.editor.UnsavedChangesCache.CacheEntry<Quest>> cachedEntry =
            unsavedCache.get(quest.getId());

        // A parked version wins over the stored quest. It is marked dirty because it still differs
        // from what the server holds.
        if (cachedEntry.isPresent()) {
            this.workingQuest = cachedEntry.get().getEntity();
            stateManager.load(this.workingQuest);
            stateManager.markDirty();
        } else {
            // The stored quest is cloned so that edits never touch the instance held by
            // ClientQuestManager until they are sent.
            this.workingQuest = cloneQuest(quest);
            stateManager.load(this.workingQuest);
        }

        // originalId is taken from the list entry's id, which is the id the server knows.
        this.originalId = quest.getId();

        loadTabFromQuest();

        updateSaveAllButton();
    }

    private void createNew() {
        deleteConfirmPending = false;
        if (deleteBtn != null) {
            deleteBtn.method_25355(class_2561.method_43470("Delete"));
        }

        saveCurrentTabToQuest();
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
            unsavedCache.put(
                stateManager.getEntityId(),
                stateManager.getWorkingCopy(),
                stateManager.getChangedFields(),
                getEntityDisplayName(stateManager.getWorkingCopy())
            );
            parkedOriginalIds.put(stateManager.getEntityId(), originalId);
        }

        // The id is made unique by the current time in milliseconds; the title defaults to "New
        // Quest" with an empty third argument.
        Quest newQuest = new Quest("new_quest_" + System.currentTimeMillis(), "New Quest", "");
        this.workingQuest = newQuest;
        stateManager.load(newQuest);
        stateManager.markDirty();
        // A null original id makes the next saveEntity send a create rather than an update.
        this.originalId = null;

        // activeTab is set directly without switchTab because the current panel was already
        // flushed above.
        this.activeTab = Tab.GENERAL;
        loadTabFromQuest();

        updateSaveAllButton();
        method_25395(null);
    }

    private void updateSaveAllButton() {
        if (saveAllBtn != null) {
            // Count is the parked entries plus the current quest when it is dirty but not yet
            // parked. Two parked plus a dirty current quest gives "Save All (3)"; with zero the
            // flag is false and the label plain.
            int unsavedCount = unsavedCache.size();
            if (stateManager.isLoaded() && stateManager.hasUnsavedChanges() &&
                !unsavedCache.contains(stateManager.getEntityId())) {
                unsavedCount++;
            }

            saveAllBtn.field_22763 = unsavedCount > 0;
            if (unsavedCount > 0) {
                saveAllBtn.method_25355(class_2561.method_43470("Save All (" + unsavedCount + ")"));
            } else {
                saveAllBtn.method_25355(class_2561.method_43470("Save All"));
            }
        }
    }

    private void saveAll() {
        saveCurrentTabToQuest();
        // Returns early when nothing is parked and the current quest is clean.
        if (unsavedCache.isEmpty() && !stateManager.hasUnsavedChanges()) return;

        // The current quest is parked like any other, so the loop below saves it too.
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges()) {
            unsavedCache.put(
                stateManager.getEntityId(),
                stateManager.getWorkingCopy(),
                stateManager.getChangedFields(),
                getEntityDisplayName(stateManager.getWorkingCopy())
            );
            parkedOriginalIds.put(stateManager.getEntityId(), originalId);
        }

        int successCount = 0;
        int failCount = 0;
        // The selected quest's id and original id are remembered so originalId can be restored for
        // it after the loop reuses the field.
        String selectedId = stateManager.getEntityId();
        String selectedOriginalId = originalId;

        // Removing entries while looping over getAllEntries is safe only if that method returns a
        // copy. A quest still cached after saveEntity was not sent and is counted as failed.
        for (Map.Entry<String, UnsavedChangesCache.CacheEntry<Quest>> entry : unsavedCache.getAllEntries()) {
            String questId = entry.getKey();
            Quest quest = entry.getValue().getEntity();
            // Each parked quest is saved against the original id it was parked with (none for a new
            // quest); after the loop the selected quest keeps its own, as its save left it.
            originalId = parkedOriginalIds.remove(questId);

            try {
                saveEntity(quest);
                if (unsavedCache.contains(questId)) {
                    parkedOriginalIds.put(questId, originalId);
                    failCount++;
                    continue;
                }
                if (questId.equals(selectedId)) selectedOriginalId = originalId;

                unsavedCache.remove(questId);
                successCount++;
            } catch (Exception e) {
                failCount++;
                System.err.println("[QuestEditor] Failed to save quest " + questId + ": " + e.getMessage());
            }
        }
        originalId = selectedOriginalId;

        // Any failure turns the summary into a warning showing both counts.
        if (failCount == 0) {
            statusBar.setSuccess("Successfully saved " + successCount + " quest(s)");
            EditorNotification.success("Saved " + successCount + " quest(s)");
        } else {
            statusBar.setWarning("Saved " + successCount + " quest(s), " + failCount + " failed", null);
            EditorNotification.warning("Saved " + successCount + " quest(s), " + failCount + " failed");
        }

        updateSaveAllButton();
        method_25395(null);
    }

    private void save() {
        // Nothing happens until a quest is loaded.
        if (workingQuest == null || !stateManager.isLoaded()) return;

        saveCurrentTabToQuest();

        // The state manager's working copy is saved, after the flush above has brought it up to
        // date.
        saveEntity(stateManager.getWorkingCopy());

        updateSaveAllButton();
        method_25395(null);
    }

    @Override
    public void method_25419() {
        // The active panel is flushed first so its last edits count toward the unsaved check.
        saveCurrentTabToQuest();
        // With nothing dirty and nothing parked, the editor unregisters auto-save and hands the
        // client back to the parent screen without a dialog.
        if (!stateManager.hasUnsavedChanges() && unsavedCache.isEmpty()) {
            autoSaveManager.unregister(getEditorId());
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
            return;
        }

        showCloseConfirmationDialog();
    }

    private void showCloseConfirmationDialog() {
        // Lists every parked quest, then the current quest if it is dirty and not already parked.
        // This is the same counting rule that updateSaveAllButton uses.
        List<CloseConfirmationDialog.UnsavedEntity> unsavedEntities = new ArrayList<>();

        for (Map.Entry<String, UnsavedChangesCache.CacheEntry<Quest>> entry : unsavedCache.getAllEntries()) {
            unsavedEntities.add(new CloseConfirmationDialog.UnsavedEntity(
                entry.getValue().getDisplayName(),
                "Quest",
                entry.getValue().getTimestamp()
            ));
        }

        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges() &&
            !unsavedCache.contains(stateManager.getEntityId())) {
            unsavedEntities.add(new CloseConfirmationDialog.UnsavedEntity(
                getEntityDisplayName(stateManager.getWorkingCopy()),
                "Quest",
                stateManager.getLastModifiedTime()
            ));
        }

        if (this.field_22787 != null) {
            this.field_22787.method_1507(new CloseConfirmationDialog(
                this,
                parent,
                unsavedEntities,
                this::saveAll,
                () -> {
                    unsavedCache.clear();
                    stateManager.clear();
                },
                () -> { /* Cancel - do nothing, stay on screen */ }
            ));
        }
    }

    private void onDeleteClick() {
        // A quest never sent to the server has no original id and cannot be deleted.
        if (originalId == null || originalId.isEmpty()) return;

        // With the modifier the status message calls Alt held, the delete happens on the first
        // click without confirmation.
        if (class_437.method_25443()) {
            delete();
            statusBar.setSuccess("Quest deleted (Alt+Click quick delete)");
            return;
        }

        // The first click arms confirmation and relabels the button. A second click before
        // render's 3 s expiry deletes.
        if (!deleteConfirmPending) {
            deleteConfirmPending = true;
            deleteConfirmTime = System.currentTimeMillis();
            deleteBtn.method_25355(class_2561.method_43470("§cConfirm?"));
            statusBar.setWarning("Click Delete again to confirm deletion (or Alt+Click for quick delete)", null);
            EditorNotification.warning("Click Delete again to confirm");
        } else {
            delete();
        }

        method_25395(null);
    }

    /**
     * Only sends the request; the local list still holds the quest until the server updates it.
     * It assumes originalId is set and deleteBtn exists.
     */
    private void delete() {
        // The delete request is keyed by originalId, the server's id, not by the working quest's
        // possibly edited id.
        NetworkManager.sendToServer(new QuestDeleteRequestPacket(originalId));
        statusBar.setSuccess("Quest deletion requested");
        EditorNotification.info("Quest deletion requested");
        deleteConfirmPending = false;
        deleteBtn.method_25355(class_2561.method_43470("Delete"));

        // After the request, the first listed quest is selected, or the editor is emptied when the
        // list has none.
        if (!filtered.isEmpty()) {
            selectQuest(filtered.get(0));
        } else {
            clearEditor();
        }
    }

    private void clearEditor() {
        // Resets the editor to no quest at all. This also empties the unsaved cache, discarding
        // every parked edit.
        originalId = null;
        workingQuest = null;
        stateManager.clear();
        unsavedCache.clear();

        deleteConfirmPending = false;
        if (deleteBtn != null) {
            deleteBtn.method_25355(class_2561.method_43470("Delete"));
        }
        loadTabFromQuest();
        updateSaveAllButton();
    }

    private void openSettings() {
        // The active panel is flushed before leaving, so the edits are in workingQuest when init
        // later runs again and its first branch reloads the tab.
        saveCurrentTabToQuest();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new EditorSettingsScreen(this));
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g);

        // The delete confirmation expires after three seconds
        if (deleteConfirmPending && System.currentTimeMillis() - deleteConfirmTime > 3000) {
            deleteConfirmPending = false;
            deleteBtn.method_25355(class_2561.method_43470("Delete"));
        }

        g.method_25294(0, 0, SIDEBAR_W, this.field_22790, 0xD0101010);

        // Same count as the Save All button: parked entries plus the current quest if it is dirty
        // and not yet parked.
        int unsavedCount = unsavedCache.size();
        if (stateManager.isLoaded() && stateManager.hasUnsavedChanges() &&
            !unsavedCache.contains(stateManager.getEntityId())) {
            unsavedCount++;
        }

        if (unsavedCount > 0) {
            String unsavedText = "(" + unsavedCount + " unsaved)";
            int textX = PAD + 2;
            int textY = PAD + 24 + 4;
            g.method_25303(this.field_22793, unsavedText, textX, textY, 0xFFFFAA00);
        }

        if (autoSaveManager.isEnabled()) {
            // The auto-save status text is right-aligned inside the sidebar: x = 240 - 8 - its
            // width, at y 50.
            String status = autoSaveManager.getStatusString();
            int statusW = this.field_22793.method_1727(status);
            int statusX = SIDEBAR_W - PAD - statusW;
            int statusY = 50;
            g.method_25303(this.field_22793, status, statusX, statusY, 0xFF888888);
        }

        int listTop = PAD + 24;
        int listBottom = this.field_22790 - PAD;
        g.method_25294(PAD, listTop, SIDEBAR_W - PAD, listBottom, 0xE0202020);
        renderQuestList(g, mouseX, mouseY);

        // Called every frame, so the Save All label follows edits made since the last click.
        updateSaveAllButton();

        int contentX = SIDEBAR_W + PAD;
        int contentY = HEADER_H + PAD;
        int contentW = this.field_22789 - contentX - PAD;
        int contentH = this.field_22790 - contentY - FOOTER_H - PAD;
        g.method_25294(contentX, contentY, contentX + contentW, contentY + contentH, 0xE0181818);

        renderActiveTab(g, mouseX, mouseY, partialTick);

        // Widgets are drawn after the panel, over it, and the status bar, notifications, title and
        // tooltip come after them.
        super.method_25394(g, mouseX, mouseY, partialTick);

        if (statusBar != null) {
            statusBar.render(g, this.field_22793, mouseX, mouseY);
        }

        EditorNotification.render(g, this.field_22789, this.field_22790);

        // The title is drawn at y -4 just right of the sidebar, so only part of it falls inside
        // the screen.
        g.method_27535(this.field_22793, this.field_22785, SIDEBAR_W + PAD, -4, 0xFFFFFFFF);

        // Search tips tooltip while hovering the search box
        int sbX = PAD, sbY = PAD, sbW = SIDEBAR_W - PAD * 2, sbH = 18;
        if (mouseX >= sbX && mouseX <= sbX + sbW && mouseY >= sbY && mouseY <= sbY + sbH) {
            String[] lines = new String[] {
                "Search tips:",
                "id:, title:, group:, chapter:",
                "tag:<t> or #<t>",
                "is:completed|incomplete|visible|hidden|optional|required",
                "use \"phrases\""
            };
            int tw = 0;
            for (String s : lines) tw = Math.max(tw, this.field_22793.method_1727(s));
            // Five lines give a height of 6 + 50 + 4 = 60; the width is that of the widest line.
            int th = 6 + lines.length * 10 + 4;
            int tx = sbX + sbW + 8;
            int ty = sbY;

            // The tooltip is placed right of the search box and pulled back when it would
            // overflow. On a 400 px wide screen with a 200 px wide tooltip, tx starts at 240 and
            // 450 exceeds 400, so tx becomes max(8, 188) = 188.
            if (tx + tw + 10 > this.field_22789) tx = Math.max(8, this.field_22789 - tw - 12);
            if (ty + th > this.field_22790) ty = Math.max(8, this.field_22790 - th - 4);

            g.method_51448().method_22903();
            // Translating by 400 on the depth axis draws the tooltip over everything rendered
            // earlier this frame.
            g.method_51448().method_46416(0.0F, 0.0F, 400.0F);
            g.method_25294(tx - 2, ty - 2, tx + tw + 8, ty + th, 0xF0000000);
            g.method_25294(tx - 2, ty - 2, tx + tw + 8, ty - 1, 0xFF4A90E2);
            int yy = ty + 2;
            for (String s : lines) {
                g.method_25303(this.field_22793, s, tx + 2, yy, 0xFFFFFFFF);
                yy += 10;
            }
            g.method_51448().method_22909();
        }
    }
    
    private void renderQuestList(class_332 g, int mouseX, int mouseY) {
        // The list is rebuilt from the manager and the search text on every frame before drawing.
        reloadQuestList();

        int listX = PAD;
        int listTop = PAD + 24;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;
        int lineH = 16;

        // Drawing is clipped to the list rectangle, and the clip is ended at the end of this
        // method.
        g.method_44379(listX, listTop, listX + listW, listBottom);
        
        // Rows are 16 px. At a height of 480 the list spans 32 to 472, giving 27 rows. With 40
        // quests, scroll is then clamped to 0 through 13.
        int maxLines = Math.max(1, (listBottom - listTop) / lineH);
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, filtered.size() - maxLines)));

        for (int i = 0; i < Math.min(maxLines, filtered.size() - listScroll); i++) {
            Quest q = filtered.get(listScroll + i);
            int y = listTop + 2 + i * lineH;

            // The selection is matched by id, so it survives the list being rebuilt with new
            // objects every frame.
            boolean selected = workingQuest != null && workingQuest.getId().equals(q.getId());
            boolean hover = mouseX >= listX && mouseX <= listX + listW && mouseY >= y && mouseY < y + lineH;
            // A row is starred when it is parked, or when it is the selected quest and the state
            // manager reports unsaved changes.
            boolean hasUnsavedChanges = unsavedCache.contains(q.getId()) ||
                                       (selected && stateManager.hasUnsavedChanges());

            if (selected) {
                g.method_25294(listX, y - 1, listX + listW, y + lineH - 1, 0xFF3A5A7A);
            } else if (hover) {
                g.method_25294(listX, y - 1, listX + listW, y + lineH - 1, 0xFF2A2A2A);
            }

            String title = q.getTitle();
            class_2561 formattedTitle = TextFormatter.parse(title);

            class_2561 label;
            if (hasUnsavedChanges) {
                label = class_2561.method_43470("* ").method_27694(style -> style.method_36139(0xFFFFAA00))
                    .method_10852(formattedTitle);
            } else {
                label = formattedTitle;
            }

            int maxWidth = listW - 4;
            // An over-wide label is cut to plain text 12 px narrower than the row and given "...".
            // This drops the title's formatting; only the unsaved colour is reapplied, to the
            // whole label.
            if (this.field_22793.method_27525(label) > maxWidth) {
                String plainText = label.getString();
                String truncated = this.field_22793.method_27523(plainText, listW - 16) + "...";
                label = class_2561.method_43470(truncated);
                if (hasUnsavedChanges) {
                    label = label.method_27661().method_27694(style -> style.method_36139(0xFFFFAA00));
                }
            }

            g.method_27535(this.field_22793, label, listX + 2, y, 0xFFFFFFFF);
        }

        g.method_44380();
    }

    private void renderActiveTab(class_332 g, int mouseX, int mouseY, float partialTick) {
        switch (activeTab) {
            case GENERAL -> generalTab.render(g, mouseX, mouseY, partialTick);
            case DEPENDENCIES -> dependenciesTab.render(g, mouseX, mouseY, partialTick);
            case REQUIREMENTS -> requirementsTab.render(g, mouseX, mouseY, partialTick);
            case REWARDS -> rewardsTab.render(g, mouseX, mouseY, partialTick);
            case TEAM -> teamTab.render(g, mouseX, mouseY, partialTick);
            case ADVANCED -> advancedTab.render(g, mouseX, mouseY, partialTick);
            case PREVIEW -> previewTab.render(g, mouseX, mouseY, partialTick);
        }
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Click priority: screen widgets first, then the active panel, then the status bar, then
        // the quest list.
        if (super.method_25402(mouseX, mouseY, button)) return true;

        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.mouseClicked(mouseX, mouseY, button);
            case DEPENDENCIES -> dependenciesTab.mouseClicked(mouseX, mouseY, button);
            case REQUIREMENTS -> requirementsTab.mouseClicked(mouseX, mouseY, button);
            case REWARDS -> rewardsTab.mouseClicked(mouseX, mouseY, button);
            case TEAM -> teamTab.mouseClicked(mouseX, mouseY, button);
            case ADVANCED -> advancedTab.mouseClicked(mouseX, mouseY, button);
            case PREVIEW -> previewTab.mouseClicked(mouseX, mouseY, button);
        };
        if (tabHandled) {
            // A click handled by a panel takes focus away from the search box, so following keys
            // go to panel fields.
            searchBox.method_25365(false);
            method_25395(null);
            return true;
        }

        if (statusBar != null && statusBar.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        int listX = PAD;
        int listTop = PAD + 24;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;
        int lineH = 16;
        
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listTop && mouseY < listBottom) {
            // Example: with the click at y 70, relY = 70 - 32 - 2 = 36 and 36 / 16 = 2, so row
            // listScroll + 2 is selected. Integer division truncates toward zero, so a relY of -1
            // or -2 also maps to row 0.
            int relY = (int) mouseY - listTop - 2;
            int index = listScroll + (relY / lineH);
            if (index >= 0 && index < filtered.size()) {
                selectQuest(filtered.get(index));
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        int listX = PAD;
        int listTop = PAD + 24;
        int listW = SIDEBAR_W - PAD * 2;
        int listBottom = this.field_22790 - PAD;
        
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listTop && mouseY < listBottom) {
            // Only the sign of delta counts: each wheel step moves three rows. Here the value is
            // floored at 0; the upper bound is applied on the next render.
            listScroll = (int) Math.max(0, listScroll - Math.signum(delta) * 3);
            return true;
        }

        // Outside the list the active panel may take the scroll; otherwise it goes to the base
        // screen.
        boolean tabHandled = switch (activeTab) {
            case GENERAL -> generalTab.mouseScrolled(mouseX, mouseY, delta);
            case DEPENDENCIES -> dependenciesTab.mouseScrolled(mouseX, mouseY, delta);
            case REQUIREMENTS -> requirementsTab.mouseScrolled(mouseX, mouseY, delta);
            case REWARDS -> rewardsTab.mouseScrolled(mouseX, mouseY, delta);
            case TEAM -> teamTab.mouseScrolled(mouseX, mouseY, delta);
            case ADVANCED -> advancedTab.mouseScrolled(mouseX, mouseY, delta);
            case PREVIEW -> previewTab.mouseScrolled(mouseX, mouseY, delta);
        };
        if (tabHandled) {
            return true;
        }
        
        return super.method_25401(mouseX, mouseY, delta);
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape clears notifications and the status bar, then falls through, so the base handling
        // of Escape still runs.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            EditorNotification.clear();
            if (statusBar != null) {
                statusBar.clear();
            }
        }

        // Enter goes to the search box when it is focused. With a panel field focused it is
        // consumed without being passed to the field; otherwise focus is cleared.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (searchBox != null && searchBox.method_25370()) {
                return searchBox.method_25404(keyCode, scanCode, modifiers);
            }

            boolean anyFieldFocused = switch (activeTab) {
                case GENERAL -> generalTab.getFields().stream().anyMatch(class_342::method_25370);
                case DEPENDENCIES -> dependenciesTab.getFields().stream().anyMatch(class_342::method_25370);
                case REQUIREMENTS -> requirementsTab.getFields().stream().anyMatch(class_342::method_25370);
                case REWARDS -> rewardsTab.getFields().stream().anyMatch(class_342::method_25370);
                case TEAM -> teamTab.getFields().stream().anyMatch(class_342::method_25370);
                case ADVANCED -> advancedTab.getFields().stream().anyMatch(class_342::method_25370);
                case PREVIEW -> false;
            };
            if (anyFieldFocused) {
                return true;
            }

            method_25395(null);
            return true;
        }

        // Shortcut keys are matched by ClientInputHelper. Each one calls the same method as its
        // footer button.
        if (ClientInputHelper.isSave(keyCode, scanCode)) {
            save();
            return true;
        }
        if (ClientInputHelper.isNew(keyCode, scanCode)) {
            createNew();
            return true;
        }
        if (ClientInputHelper.isDelete(keyCode, scanCode)) {
            onDeleteClick();
            return true;
        }
        if (ClientInputHelper.isSearch(keyCode, scanCode)) {
            searchBox.method_25365(true);
            return true;
        }

        if (ClientInputHelper.isUndo(keyCode, scanCode)) {
            // Pending field edits are flushed first so they become a recorded state; undo then
            // steps back over them rather than discarding them.
            saveCurrentTabToQuest();
            if (stateManager.undo()) {
                this.workingQuest = stateManager.getWorkingCopy();
                loadTabFromQuest();
                EditorNotification.success("Undo");
            }
            return true;
        }
        if (ClientInputHelper.isRedo(keyCode, scanCode)) {
            // Redo does not flush the panel first, unlike undo above.
            if (stateManager.redo()) {
                this.workingQuest = stateManager.getWorkingCopy();
                loadTabFromQuest();
                EditorNotification.success("Redo");
            }
            return true;
        }

        // Space is passed to whichever text field has focus, the search box first. With none
        // focused, focus moves to the search box and the base screen handles the key.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            if (searchBox != null && searchBox.method_25370()) {
                return searchBox.method_25404(keyCode, scanCode, modifiers);
            }

            boolean anyFieldFocused = switch (activeTab) {
                case GENERAL -> generalTab.getFields().stream().anyMatch(class_342::method_25370);
                case DEPENDENCIES -> dependenciesTab.getFields().stream().anyMatch(class_342::method_25370);
                case REQUIREMENTS -> requirementsTab.getFields().stream().anyMatch(class_342::method_25370);
                case REWARDS -> rewardsTab.getFields().stream().anyMatch(class_342::method_25370);
                case TEAM -> teamTab.getFields().stream().anyMatch(class_342::method_25370);
                case ADVANCED -> advancedTab.getFields().stream().anyMatch(class_342::method_25370);
                case PREVIEW -> false;
            };
            if (anyFieldFocused) {
                List<class_342> fields = switch (activeTab) {
                    case GENERAL -> generalTab.getFields();
                    case DEPENDENCIES -> dependenciesTab.getFields();
                    case REQUIREMENTS -> requirementsTab.getFields();
                    case REWARDS -> rewardsTab.getFields();
                    case TEAM -> teamTab.getFields();
                    case ADVANCED -> advancedTab.getFields();
                    case PREVIEW -> new java.util.ArrayList<>();
                };
                for (class_342 field : fields) {
                    if (field.method_25370()) {
                        return field.method_25404(keyCode, scanCode, modifiers);
                    }
                }
            }

            method_25395(searchBox);
            return super.method_25404(keyCode, scanCode, modifiers);
        }

        // Keys go to tab fields until one accepts them, unless the search box has focus. The preview
        // tab takes no field keys here.
        boolean handled = !searchBox.method_25370() && switch (activeTab) {
            // anyMatch stops at the first field that accepts the key, so fields earlier in a
            // panel's list take keys first.
            case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case DEPENDENCIES -> dependenciesTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case REQUIREMENTS -> requirementsTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case REWARDS -> rewardsTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case TEAM -> teamTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case ADVANCED -> advancedTab.getFields().stream().anyMatch(f -> f.method_25404(keyCode, scanCode, modifiers));
            case PREVIEW -> false;
        };
        if (handled) return true;
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Typed characters follow the same routing as keys: panel fields unless the search box is
        // focused, then the base screen.
        boolean handled = !searchBox.method_25370() && switch (activeTab) {
            case GENERAL -> generalTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case DEPENDENCIES -> dependenciesTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case REQUIREMENTS -> requirementsTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case REWARDS -> rewardsTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case TEAM -> teamTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case ADVANCED -> advancedTab.getFields().stream().anyMatch(f -> f.method_25400(chr, modifiers));
            case PREVIEW -> false;
        };
        if (handled) return true;
        
        return super.method_25400(chr, modifiers);
    }
    
    /**
     * Entry point for every change to the working quest: the edit runs on a clone, never on the
     * current working copy itself.
     */
    public void updateQuest(Consumer<Quest> action) {
        if (workingQuest != null) {
            Quest temp = cloneQuest(workingQuest);
            if (temp == null) return;

            // Only record a new state when the edit actually changed something; the state before
            // it is the clone's, as cloning itself renumbers requirement ids (after a rename).
            JsonObject oldState = temp.toJson();
            action.accept(temp);

            JsonObject newState = temp.toJson();
            if (!oldState.equals(newState)) {
                // The changed clone becomes the state manager's working copy, and workingQuest is
                // re-read from it so both refer to what the manager holds.
                stateManager.setWorkingCopy(temp);
                this.workingQuest = stateManager.getWorkingCopy();
            }
        }
    }

    @Override
    public boolean method_25421() { return false; }
}
