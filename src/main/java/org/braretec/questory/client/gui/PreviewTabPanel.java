/*
 * Read-only tab that draws a summary of the quest given to loadFromQuest: title, properties, the
 * description with its embedded images, dependencies, requirements, rewards and a few extra
 * properties. render stacks each section from the top by moving a running contentY down by fixed
 * steps. Everything after the null check is drawn between the paired method_44379 and method_44380
 * calls, using x + w and y + h as the far bounds. saveToQuest does nothing, and only a reference
 * to the quest is kept, so each frame shows that object's current state.
 */
package org.braretec.questory.client.gui;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Requirement;
import org.braretec.questory.quest.Reward;

public class PreviewTabPanel extends TabPanel {
    /**
     * Stays null until loadFromQuest runs; render then draws only a centred placeholder.
     */
    private Quest previewQuest;

    public PreviewTabPanel(QuestEditorScreen parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);
    }

    @Override
    public void loadFromQuest(Quest quest) {
        this.previewQuest = quest;
    }

    @Override
    public void saveToQuest(Quest quest) {
        // Preview tab doesn't modify the quest
    }

    @Override
    public void render(class_332 g, int mx, int my, float pt) {
        if (previewQuest == null) {
            g.method_25300(getFont(), "§7No quest loaded", x + w/2, y + h/2, 0xFFFFFFFF);
            // Returning here, before method_44379, means this path never needs the closing
            // method_44380 call.
            return;
        }

        // Content is inset 20 from x and y, and contentW leaves 20 on each side; contentY is the
        // cursor each section advances.
        int contentX = x + 20;
        int contentY = y + 20;
        int contentW = w - 40;

        g.method_44379(x, y, x + w, y + h);

        // Title section
        class_2561 titleComponent = class_2561.method_43470("§l§6")
                .method_10852(TextFormatter.parse(previewQuest.getTitle()));
        g.method_27535(getFont(), titleComponent, contentX, contentY, 0xFFFFFFFF);
        contentY += 20;

        // Quest Properties
        g.method_25303(getFont(), "§7ID: §f" + previewQuest.getId(), contentX, contentY, 0xFFFFFFFF);
        contentY += 12;

        g.method_25303(getFont(), "§7Group: §f" + previewQuest.getGroup(), contentX, contentY, 0xFFFFFFFF);
        contentY += 12;

        g.method_25303(getFont(), "§7Position: §f" + previewQuest.getX() + ", " + previewQuest.getY(), contentX, contentY, 0xFFFFFFFF);
        contentY += 12;

        g.method_25303(getFont(), "§7Hidden: §f" + (previewQuest.isHidden() ? "Yes" : "No"), contentX, contentY, 0xFFFFFFFF);
        contentY += 20;

        g.method_25303(getFont(), "§lDescription:", contentX, contentY, 0xFFFFFFAA);
        contentY += 12;

        String desc = previewQuest.getDescription();
        if (!desc.isEmpty()) {
            FormattedTextWithImages formatted = TextFormatter.parseWithImages(desc);
            // Text wraps at contentW - 40, narrower than the section itself, and each wrapped line
            // advances the cursor by 10.
            List<class_5481> lines = getFont().method_1728(formatted.getTextComponent(), contentW - 40);
            // Images are positioned from the first description line using the same 10-pixel pitch,
            // and afterwards the cursor also moves down by their combined height, including 4
            // pixels per drawn image.
            int textStartY = contentY;
            for (class_5481 line : lines) {
                g.method_35720(getFont(), line, contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
            }
            if (formatted.hasImages()) {
                int imageHeight = ImageRenderer.renderAllImages(g, formatted, contentX + 4, textStartY, contentW - 40, 10);
                contentY += imageHeight;
            }
            contentY += 2;
        } else {
            g.method_25303(getFont(), "§7No description", contentX + 4, contentY, 0xFFCCCCCC);
            contentY += 12;
        }
        contentY += 8;

        // A section whose list is empty is skipped entirely, taking no vertical space.
        if (!previewQuest.getDependencies().isEmpty()) {
            g.method_25303(getFont(), "§lDependencies (" + previewQuest.getDependencies().size() + "):", contentX, contentY, 0xFFFFFFAA);
            contentY += 12;
            for (String dep : previewQuest.getDependencies()) {
                g.method_25303(getFont(), "  §7→ §f" + dep, contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
            }
            contentY += 8;
        }

        if (!previewQuest.getRequirements().isEmpty()) {
            g.method_25303(getFont(), "§lRequirements (" + previewQuest.getRequirements().size() + "):", contentX, contentY, 0xFFFFFFAA);
            contentY += 12;

            int reqNum = 1;
            for (Requirement req : previewQuest.getRequirements()) {
                g.method_25303(getFont(), "  §7" + reqNum + ". §f[" + req.getType().toUpperCase() + "]",
                        contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
                // The counter is incremented after each row, so the check passes after the fifth
                // row; with 8 requirements, rows 1 to 5 are drawn, then "... and 3 more", and the
                // loop stops. With exactly 5, the size test fails and no summary row is drawn.
                if (++reqNum > 5 && previewQuest.getRequirements().size() > 5) {
                    g.method_25303(getFont(), "  §7... and " + (previewQuest.getRequirements().size() - 5) + " more",
                            contentX + 4, contentY, 0xFF888888);
                    contentY += 10;
                    break;
                }
            }
            contentY += 8;
        }

        if (!previewQuest.getRewards().isEmpty()) {
            g.method_25303(getFont(), "§lRewards (" + previewQuest.getRewards().size() + "):", contentX, contentY, 0xFFFFFFAA);
            contentY += 12;

            int rwdNum = 1;
            for (Reward rwd : previewQuest.getRewards()) {
                g.method_25303(getFont(), "  §7" + rwdNum + ". §f[" + rwd.getType().toUpperCase() + "]",
                        contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
                // Uses the same five-row cap and summary row as the requirements list above.
                if (++rwdNum > 5 && previewQuest.getRewards().size() > 5) {
                    g.method_25303(getFont(), "  §7... and " + (previewQuest.getRewards().size() - 5) + " more",
                            contentX + 4, contentY, 0xFF888888);
                    contentY += 10;
                    break;
                }
            }
            contentY += 8;
        }

        contentY += 4;
        g.method_25303(getFont(), "§lAdvanced Properties:", contentX, contentY, 0xFFFFFFAA);
        contentY += 12;

        // An empty shape is shown as "default" instead of a blank value.
        g.method_25303(getFont(), "§7Shape: §f" + (previewQuest.getShape().isEmpty() ? "default" : previewQuest.getShape()),
                contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;

        g.method_25303(getFont(), "§7Size: §f" + previewQuest.getSize(), contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;

        g.method_25303(getFont(), "§7Optional: §f" + (previewQuest.isOptional() ? "Yes" : "No"), contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;

        // This last row does not advance contentY because nothing is drawn after it.
        g.method_25303(getFont(), "§7Can Repeat: §f" + previewQuest.getCanRepeat(), contentX + 4, contentY, 0xFFFFFFFF);

        g.method_44380();
    }
}
