/*
 * Builds an editor screen for one quest reward, choosing its input fields and buttons by the
 * reward's runtime class, then writes the edited values back through the onSave callback.
 * method_25426 creates the widgets and seeds them from the reward, method_25394 draws the panel
 * and the labels for that reward type, and save() reads the widgets back. Item, XP and command
 * rewards are rebuilt as new objects, while currency, stage and script rewards are changed in
 * place and the same instance is handed to onSave. Cancel only returns to the parent screen, so
 * the reward is left untouched unless Save gets through its parsing.
 */
package org.braretec.questory.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.questory.quest.CommandReward;
import org.braretec.questory.quest.CurrencyReward;
import org.braretec.questory.quest.ItemReward;
import org.braretec.questory.quest.Reward;
import org.braretec.questory.quest.ScriptReward;
import org.braretec.questory.quest.StageReward;
import org.braretec.questory.quest.XpReward;

public class RewardEditorScreen extends class_437 {
    /**
     * Screen that the Cancel button returns to; Save does not switch back to it, so what happens
     * after a save is up to the onSave callback.
     */
    private final class_437 parent;
    private final Reward reward;
    /**
     * Receives the edited reward, at most once per Save click, and not at all when parsing the
     * fields fails.
     */
    private final Consumer<Reward> onSave;

    /**
     * The three text fields are reused per reward type: primaryField holds the item ID for items
     * but the XP amount for XP rewards. Fields a type doesn't use stay null, and save() reads only
     * the ones its own branch created.
     */
    private class_342 primaryField;
    private class_342 secondaryField;
    private class_342 tertiaryField;
    private class_4185 saveBtn;
    private class_4185 cancelBtn;
    private class_4185 toggleBtn;
    private class_4185 editScriptBtn;

    /**
     * Shared by the XP and stage branches: true means levels for XP rewards and removal for stage
     * rewards. Both toggle buttons flip it and relabel themselves, and save() passes it on.
     */
    private boolean toggleState = false;
    /**
     * Working copy of the script for script rewards, kept apart from the reward so edits from the
     * multi-line editor wait here until Save; null means not loaded yet.
     */
    private String scriptContent = null;

    public RewardEditorScreen(class_437 parent, Reward reward, Consumer<Reward> onSave) {
        // The title carries the reward's type in upper case, so type "xp" gives "Edit XP Reward".
        super(class_2561.method_43470("Edit " + reward.getType().toUpperCase() + " Reward"));
        this.parent = parent;
        this.reward = reward;
        this.onSave = onSave;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Fields start 100 pixels into a 500-wide centred panel: on an 854-wide screen panelX is
        // 427 - 250 = 177, so fields start at x 277. Rows are 24 pixels apart, matching the label
        // rows drawn in method_25394.
        int panelW = 500;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int fieldY = this.field_22790 / 2 - 60;

        // Exactly one branch runs, picked by the reward's class; a reward of any other class gets
        // only the Save and Cancel buttons.
        if (reward instanceof ItemReward ir) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 380, 18, class_2561.method_43470("item"));
            primaryField.method_1852(ir.getItem());
            primaryField.method_47404(class_2561.method_43470("minecraft:item_id"));
            method_37063(primaryField);

            secondaryField = new class_342(this.field_22793, panelX + 100, fieldY + 24, 100, 18, class_2561.method_43470("count"));
            secondaryField.method_1852(String.valueOf(ir.getCount()));
            secondaryField.method_47404(class_2561.method_43470("Amount"));
            method_37063(secondaryField);

            tertiaryField = new class_342(this.field_22793, panelX + 100, fieldY + 48, 380, 18, class_2561.method_43470("nbt"));
            // A null NBT shows as an empty field, which save() treats as no NBT.
            tertiaryField.method_1852(ir.getNbt() != null ? ir.getNbt().toString() : "");
            tertiaryField.method_47404(class_2561.method_43470("{display:{Name:'...'}} (optional)"));
            method_37063(tertiaryField);

        } else if (reward instanceof XpReward xpr) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 150, 18, class_2561.method_43470("amount"));
            primaryField.method_1852(String.valueOf(xpr.getAmount()));
            primaryField.method_47404(class_2561.method_43470("XP amount"));
            method_37063(primaryField);

            // The toggle is reloaded from the stored reward each time this method runs.
            toggleState = xpr.isLevels();
            toggleBtn = class_4185.method_46430(class_2561.method_43470("Type: " + (toggleState ? "Levels" : "Points")), b -> {
                toggleState = !toggleState;
                toggleBtn.method_25355(class_2561.method_43470("Type: " + (toggleState ? "Levels" : "Points")));
            }).method_46434(panelX + 260, fieldY, 120, 20).method_46431();
            method_37063(toggleBtn);

        } else if (reward instanceof CommandReward cr) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 380, 18, class_2561.method_43470("command"));
            primaryField.method_1880(500);
            primaryField.method_1852(cr.getCommand());
            primaryField.method_47404(class_2561.method_43470("/command {player}"));
            method_37063(primaryField);

            secondaryField = new class_342(this.field_22793, panelX + 100, fieldY + 24, 380, 18, class_2561.method_43470("display"));
            secondaryField.method_1852(cr.getDisplayName());
            secondaryField.method_47404(class_2561.method_43470("Display Name"));
            method_37063(secondaryField);

        } else if (reward instanceof CurrencyReward cr) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 200, 18, class_2561.method_43470("currency"));
            primaryField.method_1852(cr.getCurrencyId());
            primaryField.method_47404(class_2561.method_43470("Currency ID"));
            method_37063(primaryField);

            // Currency puts both fields on one row, ID at panelX+100 and amount at panelX+310,
            // with the Amount label drawn between them at panelX+220.
            secondaryField = new class_342(this.field_22793, panelX + 310, fieldY, 100, 18, class_2561.method_43470("amount"));
            secondaryField.method_1852(String.valueOf(cr.getAmount()));
            secondaryField.method_47404(class_2561.method_43470("Amount"));
            method_37063(secondaryField);
        } else if (reward instanceof StageReward sr) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 380, 18, class_2561.method_43470("stage"));
            primaryField.method_1852(sr.getStage());
            primaryField.method_47404(class_2561.method_43470("stage_name"));
            method_37063(primaryField);

            toggleState = sr.isRemove();
            toggleBtn = class_4185.method_46430(class_2561.method_43470("Action: " + (toggleState ? "Remove" : "Grant")), b -> {
                toggleState = !toggleState;
                toggleBtn.method_25355(class_2561.method_43470("Action: " + (toggleState ? "Remove" : "Grant")));
            }).method_46434(panelX + 100, fieldY + 24, 140, 20).method_46431();
            method_37063(toggleBtn);

        } else if (reward instanceof ScriptReward scr) {
            primaryField = new class_342(this.field_22793, panelX + 100, fieldY, 380, 18, class_2561.method_43470("displayName"));
            primaryField.method_1852(scr.getDisplayName() != null ? scr.getDisplayName() : "");
            primaryField.method_47404(class_2561.method_43470("Display Name"));
            method_37063(primaryField);

            // If this method runs again after the script editor hands back, the null check keeps
            // the edited script instead of reloading the reward's one.
            if (scriptContent == null) scriptContent = scr.getScript() != null ? scr.getScript() : "";

            editScriptBtn = class_4185.method_46430(class_2561.method_43470("Edit Script..."), b -> {
                // The editor gets the working copy, not the reward's script; its callback stores
                // the result and reopens this screen, and only Save here moves it into the reward.
                field_22787.method_1507(new MultilineTextEditorScreen(this, scriptContent, newScript -> {
                    this.scriptContent = newScript;
                    field_22787.method_1507(this);
                }));
            }).method_46434(panelX + 100, fieldY + 24, 150, 20).method_46431();
            method_37063(editScriptBtn);
        }

        // Save and Cancel sit at the panel's right edge, starting 140 and 70 pixels left of panelX
        // + 500.
        int btnY = this.field_22790 / 2 + 80;
        saveBtn = class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(panelX + panelW - 140, btnY, 60, 20).method_46431();
        method_37063(saveBtn);

        cancelBtn = class_4185.method_46430(class_2561.method_43470("Cancel"), b -> this.field_22787.method_1507(this.parent))
                .method_46434(panelX + panelW - 70, btnY, 60, 20).method_46431();
        method_37063(cancelBtn);
    }

    /**
     * Reads the widgets that method_25426 built for this reward type and passes a reward to
     * onSave. Integer.parseInt and Long.parseLong throw on empty or non-numeric text such as "" or
     * "ten", and the outer catch then ends the save quietly, so onSave is skipped and the screen
     * stays open.
     */
    private void save() {
        try {
            if (reward instanceof ItemReward ir) {
                // Item ID and count go to the constructor; NBT is set afterwards only when its
                // field is not blank.
                ItemReward newReward = new ItemReward(primaryField.method_1882().trim(), Integer.parseInt(secondaryField.method_1882().trim()));
                String nbtStr = tertiaryField.method_1882().trim();
                if (!nbtStr.isEmpty()) {
                    try {
                        // A malformed tag is logged and the save ends, leaving the screen open.
                        class_2487 tag = class_2522.method_10718(nbtStr);
                        newReward.setNbt(tag);
                    } catch (Exception e) {
                        System.err.println("[Questory] Invalid NBT data: " + e.getMessage());
                        return;
                    }
                }
                onSave.accept(newReward);
                method_25395(null);
                // The first three branches return early because they hand over a new object; the
                // shared call at the end would otherwise pass the unchanged original.
                return;
            } else if (reward instanceof XpReward xpr) {
                XpReward newReward = new XpReward(Integer.parseInt(primaryField.method_1882().trim()), toggleState);
                onSave.accept(newReward);
                method_25395(null);
                return;
            } else if (reward instanceof CommandReward cr) {
                CommandReward newReward = new CommandReward(primaryField.method_1882().trim(), secondaryField.method_1882().trim());
                onSave.accept(newReward);
                method_25395(null);
                return;
            } else if (reward instanceof CurrencyReward cr) {
                // The remaining types are edited on the original object, which the shared onSave
                // call after the chain then receives.
                cr.setCurrencyId(primaryField.method_1882().trim());
                cr.setAmount(Long.parseLong(secondaryField.method_1882().trim()));
            } else if (reward instanceof StageReward sr) {
                sr.setStage(primaryField.method_1882().trim());
                sr.setRemove(toggleState);
            } else if (reward instanceof ScriptReward scr) {
                scr.setDisplayName(primaryField.method_1882().trim());
                // The script comes from scriptContent rather than from a widget, because it is
                // edited on a separate screen.
                scr.setScript(scriptContent);
            }

            onSave.accept(reward);
            method_25395(null);
        } catch (Exception ignored) {}
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The panel is 500 by 220 and centred, so its top is height/2 - 110 and the label rows
        // start 40 pixels below it.
        this.method_25420(g);
        int panelW = 500;
        int panelH = 220;
        int panelX = this.field_22789 / 2 - panelW / 2;
        int panelY = this.field_22790 / 2 - panelH / 2;

        g.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0101010);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelY + 12, 0xFFFFFFFF);

        // Label rows are 24 pixels apart (+5, +29, +53) so they line up with the field rows placed
        // in method_25426.
        int fieldY = panelY + 40;
        if (reward instanceof ItemReward) {
            g.method_25303(this.field_22793, "Item ID:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "Count:", panelX + 12, fieldY + 29, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "NBT:", panelX + 12, fieldY + 53, 0xFFFFFFFF);
        } else if (reward instanceof XpReward) {
            g.method_25303(this.field_22793, "Amount:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
        } else if (reward instanceof CommandReward) {
            g.method_25303(this.field_22793, "Command:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "Display:", panelX + 12, fieldY + 29, 0xFFFFFFFF);
        } else if (reward instanceof CurrencyReward) {
            g.method_25303(this.field_22793, "Currency:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "Amount:", panelX + 220, fieldY + 5, 0xFFFFFFFF);
        } else if (reward instanceof StageReward) {
            g.method_25303(this.field_22793, "Stage Name:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "Action:", panelX + 12, fieldY + 29, 0xFFFFFFFF);
        } else if (reward instanceof ScriptReward) {
            g.method_25303(this.field_22793, "Display:", panelX + 12, fieldY + 5, 0xFFFFFFFF);
            g.method_25303(this.field_22793, "Script:", panelX + 12, fieldY + 29, 0xFFFFFFFF);
        }

        // Widgets are drawn last by the superclass, so they appear over the panel and labels.
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
