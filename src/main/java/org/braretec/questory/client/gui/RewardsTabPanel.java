/*
 * Edits the reward list of a quest inside the quest editor. loadFromQuest copies the quest's
 * rewards into a panel-owned list, and saveToQuest writes that list back. The add, edit, remove
 * and move actions each change the panel list and then call editor.saveCurrentTabToQuest so the
 * quest follows every change. render draws the rows and sets each button's state from
 * selectedIndex, and mouseClicked and mouseScrolled map mouse positions back to rows using the
 * same geometry.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.braretec.questory.quest.AdvancementReward;
import org.braretec.questory.quest.ChoiceReward;
import org.braretec.questory.quest.CommandReward;
import org.braretec.questory.quest.CurrencyReward;
import org.braretec.questory.quest.ItemReward;
import org.braretec.questory.quest.LootReward;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.RandomReward;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.ScriptReward;
import org.braretec.questory.quest.StageReward;
import org.braretec.questory.quest.TitleReward;
import org.braretec.questory.quest.ToastReward;
import org.braretec.questory.quest.XpLevelsReward;
import org.braretec.questory.quest.XpReward;

/**
 * Quest rewards editor tab panel
 * Shows list of rewards with add/remove/edit/reorder buttons
 */
public class RewardsTabPanel extends TabPanel {

    /**
     * Working copy of the quest's rewards, in display order; it holds the same Reward objects that
     * loadFromQuest took from the quest.
     */
    private List<Reward> rewards = new ArrayList<>();

    /**
     * Index into rewards of the highlighted row, or -1 when nothing is selected; load and remove
     * reset it to -1.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first visible row; mouseScrolled only keeps it at or above zero, and render
     * clamps the upper end.
     */
    private int listScroll = 0;

    private class_4185 addBtn, editBtn, removeBtn;
    private class_4185 moveUpBtn, moveDownBtn;

    public RewardsTabPanel(QuestEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
        initWidgets();
    }

    private void initWidgets() {
        // All buttons share one row whose top is 32 px above the panel bottom, and they are 20 px
        // tall.
        int btnY = y + h - 32;

        addBtn = class_4185.method_46430(class_2561.method_43470("+ Add"), b -> openAddDialog())
                .method_46434(x + 12, btnY, 60, 20)
                .method_46431();

        // Each button starts 4 px after the previous one ends: 12+60 gives 72, so Edit sits at 76,
        // Remove at 140, ↑ at 214 and ↓ at 248.
        editBtn = class_4185.method_46430(class_2561.method_43470("Edit"), b -> openEditDialog())
                .method_46434(x + 76, btnY, 60, 20)
                .method_46431();

        removeBtn = class_4185.method_46430(class_2561.method_43470("Remove"), b -> removeSelected())
                .method_46434(x + 140, btnY, 70, 20)
                .method_46431();

        moveUpBtn = class_4185.method_46430(class_2561.method_43470("↑"), b -> moveUp())
                .method_46434(x + 214, btnY, 30, 20)
                .method_46431();

        moveDownBtn = class_4185.method_46430(class_2561.method_43470("↓"), b -> moveDown())
                .method_46434(x + 248, btnY, 30, 20)
                .method_46431();
    }

    private void openAddDialog() {
        // Open the reward type picker screen
        getMinecraft().method_1507(new RewardTypePickerScreen(
                editor,
                type -> {
                    // If the picker returns a type that createRewardOfType does not know, nothing
                    // is added, but the editor screen is still restored.
                    Reward reward = createRewardOfType(type);
                    if (reward != null) {
                        rewards.add(reward);
                        editor.saveCurrentTabToQuest(); // Sync to quest
                    }
                    getMinecraft().method_1507(editor); // Return to quest editor
                }
        ));
    }

    private Reward createRewardOfType(String type) {
        // Maps a picker type key to a new reward with placeholder values for the user to edit; any
        // other key yields null.
        return switch (type) {
            case "item" -> new ItemReward("minecraft:diamond", 1);
            case "xp" -> new XpReward(100, false);
            case "command" -> new CommandReward("/say {player} completed quest!", "Command Reward");
            case "script" -> new ScriptReward("server.tell('Quest completed by {player}')", "Script Reward");
            case "loot" -> new LootReward("minecraft:chests/simple_dungeon");
            case "choice" -> new ChoiceReward("reward_table_1");
            case "random" -> new RandomReward("reward_table_1", 1);
            case "currency" -> new CurrencyReward("coins", 100L);
            case "advancement" -> new AdvancementReward("minecraft:story/mine_stone", null);
            case "stage" -> new StageReward("stage_name", false);
            case "title" -> new TitleReward("Quest Complete!", "Great job!");
            case "toast" -> new ToastReward("Achievement", "You earned a reward!");
            case "xp_levels" -> new XpLevelsReward(5);
            default -> null;
        };
    }

    private void openEditDialog() {
        // Does nothing without a valid selection, which render also shows by setting the Edit
        // button's field_22763 from selectedIndex.
        if (selectedIndex < 0 || selectedIndex >= rewards.size()) return;

        Reward reward = rewards.get(selectedIndex);
        getMinecraft().method_1507(new RewardEditorScreen(
                editor,
                reward,
                updated -> {
                    // Replaces the reward at selectedIndex as read when the editor screen reports
                    // back.
                    rewards.set(selectedIndex, updated);
                    editor.saveCurrentTabToQuest(); // Sync to quest
                    getMinecraft().method_1507(editor); // Return to quest editor
                }
        ));
    }

    private void removeSelected() {
        if (selectedIndex >= 0 && selectedIndex < rewards.size()) {
            rewards.remove(selectedIndex);
            // Clears the selection so it does not point at the row that slid into the removed
            // slot.
            selectedIndex = -1;
            editor.saveCurrentTabToQuest(); // Sync to quest
        }
    }

    private void moveUp() {
        // Swaps the selected reward with the one above and moves the selection with it, so index 2
        // becomes index 1 and stays highlighted.
        if (selectedIndex > 0) {
            Reward temp = rewards.get(selectedIndex);
            rewards.set(selectedIndex, rewards.get(selectedIndex - 1));
            rewards.set(selectedIndex - 1, temp);
            selectedIndex--;
            editor.saveCurrentTabToQuest(); // Sync to quest
        }
    }

    private void moveDown() {
        // The upper bound keeps index + 1 inside the list; with 4 rewards only indices 0 to 2 can
        // move down.
        if (selectedIndex >= 0 && selectedIndex < rewards.size() - 1) {
            Reward temp = rewards.get(selectedIndex);
            rewards.set(selectedIndex, rewards.get(selectedIndex + 1));
            rewards.set(selectedIndex + 1, temp);
            selectedIndex++;
            editor.saveCurrentTabToQuest(); // Sync to quest
        }
    }

    @Override
    public void loadFromQuest(Quest quest) {
        System.out.println("[RewardsTabPanel] loadFromQuest() called. Quest rewards count: " + quest.getRewards().size());
        // Clears and refills rather than keeping the quest's list, so panel edits change the quest
        // only through saveToQuest.
        rewards.clear();
        rewards.addAll(quest.getRewards());
        System.out.println("[RewardsTabPanel] After loading, panel rewards count: " + rewards.size());
        selectedIndex = -1;
        // Resets scroll so a shorter list from another quest does not start out of range.
        listScroll = 0;
    }

    @Override
    public void saveToQuest(Quest quest) {
        System.out.println("[RewardsTabPanel] saveToQuest() called. Panel rewards count: " + rewards.size());
        // Replaces the quest's rewards in place with the panel list, in panel order.
        quest.getRewards().clear();
        quest.getRewards().addAll(rewards);
        System.out.println("[RewardsTabPanel] After saving, quest rewards count: " + quest.getRewards().size());
    }

    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        // List area
        int listX = x + 12;
        int listY = y + 12;
        int listW = w - 24;
        int listH = h - 60;

        System.out.println("[RewardsTabPanel] render() - Panel rewards: " + rewards.size());

        g.method_25303(getFont(), "§lRewards (" + rewards.size() + ")", listX, listY, 0xFFFFFFAA);
        // The 20 px title line is taken from the list area, so rows start at y + 32 and the box is
        // h - 80 tall; mouseClicked and mouseScrolled rebuild that same rectangle.
        listY += 20;
        listH -= 20;

        g.method_25294(listX, listY, listX + listW, listY + listH, 0xD0202020);
        // Paired with g.method_44380 after the loop, using the same rectangle as the background
        // fill.
        g.method_44379(listX, listY, listX + listW, listY + listH);

        int lineH = 36;
        // At least one row is always drawn; with h = 200 the box is 120 px, giving 3 rows of 36
        // px.
        int maxVisible = Math.max(1, listH / lineH);
        // Clamps scroll so the last page stays full: with 5 rewards and 3 visible rows, scroll
        // stays between 0 and 2.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, rewards.size() - maxVisible)));

        // Draws only the rows from listScroll that fit, or fewer when the list ends first.
        for (int i = 0; i < Math.min(maxVisible, rewards.size() - listScroll); i++) {
            int index = listScroll + i;
            Reward reward = rewards.get(index);
            // Rows start 4 px below the box top; mouseClicked uses the same 4 px offset when it
            // turns a click back into an index.
            int itemY = listY + 4 + i * lineH;

            boolean selected = index == selectedIndex;
            boolean hover = mouseX >= listX && mouseX <= listX + listW && mouseY >= itemY && mouseY < itemY + lineH;

            // The selected row takes the selection color even under the mouse, so hover shading
            // appears only on other rows.
            if (selected) {
                g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + lineH - 2, 0xFF3A5A7A);
            } else if (hover) {
                g.method_25294(listX + 2, itemY, listX + listW - 2, itemY + lineH - 2, 0xFF2A2A2A);
            }

            // Type name and summary
            String typeLabel = "[" + reward.getType().toUpperCase() + "]";
            String summary = getRewardSummary(reward);
            // Shows a 1-based position, so the first reward reads "1.".
            g.method_25303(getFont(), (index + 1) + ". " + typeLabel + " " + summary,
                    listX + 8, itemY + 4, 0xFFFFFFFF);

            // Details
            String details = getRewardDetails(reward);
            g.method_25303(getFont(), "  └─ " + details, listX + 12, itemY + 18, 0xFFCCCCCC);
        }

        g.method_44380();

        // Update button states
        addBtn.method_25394(g, mouseX, mouseY, partialTick);
        // Each button's field_22763 flag is recomputed every frame from selectedIndex and the list
        // size, using the same conditions its action method checks.
        editBtn.field_22763 = (selectedIndex >= 0);
        editBtn.method_25394(g, mouseX, mouseY, partialTick);
        removeBtn.field_22763 = (selectedIndex >= 0);
        removeBtn.method_25394(g, mouseX, mouseY, partialTick);
        moveUpBtn.field_22763 = (selectedIndex > 0);
        moveUpBtn.method_25394(g, mouseX, mouseY, partialTick);
        moveDownBtn.field_22763 = (selectedIndex >= 0 && selectedIndex < rewards.size() - 1);
        moveDownBtn.method_25394(g, mouseX, mouseY, partialTick);
    }

    private String getRewardSummary(Reward reward) {
        // Branches run in order; reward types without a branch fall back to their type name plus "
        // reward".
        if (reward instanceof ItemReward ir) {
            return ir.getCount() + "x " + ir.getItem();
        } else if (reward instanceof XpReward xr) {
            return xr.getAmount() + " " + (xr.isLevels() ? "Levels" : "XP");
        } else if (reward instanceof CommandReward cr) {
            return cr.getDisplayName(); // Show display name, not the command
        } else if (reward instanceof ScriptReward sr) {
            // A script reward with no display name shows a fixed label instead of null.
            return sr.getDisplayName() != null ? sr.getDisplayName() : "KubeJS Script"; // Show display name
        } else if (reward instanceof LootReward lr) {
            return "Loot: " + lr.getLootTable();
        } else if (reward instanceof ChoiceReward chr) {
            return "Choice from table";
        } else if (reward instanceof CurrencyReward cur) {
            return cur.getAmount() + " " + cur.getCurrencyId();
        }
        return reward.getType() + " reward";
    }

    private String getRewardDetails(Reward reward) {
        if (reward instanceof ItemReward ir) {
            return "Item: " + ir.getItem() + " | Count: " + ir.getCount();
        } else if (reward instanceof XpReward xr) {
            return "Amount: " + xr.getAmount() + " | Type: " + (xr.isLevels() ? "Levels" : "Points");
        } else if (reward instanceof CommandReward cr) {
            return "Command: " + cr.getCommand();
        } else if (reward instanceof ScriptReward sr) {
            String scriptPreview = sr.getScript();
            // Long scripts are cut to their first 60 characters plus "...", so a 75-character
            // script shows 60 characters and the ellipsis.
            if (scriptPreview != null && scriptPreview.length() > 60) {
                scriptPreview = scriptPreview.substring(0, 60) + "...";
            }
            return "Script: " + (scriptPreview != null ? scriptPreview : "(empty)");
        } else if (reward instanceof LootReward lr) {
            return "Table: " + lr.getLootTable();
        } else if (reward instanceof CurrencyReward cur) {
            return "Currency: " + cur.getCurrencyId() + " | Amount: " + cur.getAmount();
        }
        return "Type: " + reward.getType();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button clicks
        if (addBtn.method_25402(mouseX, mouseY, button)) return true;
        if (editBtn.method_25402(mouseX, mouseY, button)) return true;
        if (removeBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveUpBtn.method_25402(mouseX, mouseY, button)) return true;
        if (moveDownBtn.method_25402(mouseX, mouseY, button)) return true;

        // List selection
        int listX = x + 12;
        // Matches the drawn list box: y + 12 plus the 20 px title gives y + 32, and h - 60 minus
        // 20 gives h - 80.
        int listY = y + 32;
        int listW = w - 24;
        int listH = h - 80;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int lineH = 36;
            // Subtracts the 4 px top inset before dividing by the row height. A click 40 px below
            // that inset selects listScroll + 1, and Java's truncating division maps the 4 px gap
            // above the first row to that row too.
            int index = listScroll + ((int)mouseY - listY - 4) / lineH;
            if (index >= 0 && index < rewards.size()) {
                selectedIndex = index;
            }
            // A click inside the list is consumed even when it falls below the last row, and the
            // current selection is kept.
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listX = x + 12;
        int listY = y + 32;
        int listW = w - 24;
        int listH = h - 80;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // Moves one row per scroll event whatever the size of delta, so scrolling up lowers
            // the index; the upper bound is applied at the next render.
            listScroll = (int) Math.max(0.0, listScroll - Math.signum(delta));
            return true;
        }

        // Scrolling outside the list is not consumed, so other handlers can still take it.
        return false;
    }
}
