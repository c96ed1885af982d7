/*
 * Draws a read-only text summary of one chapter: title, id, visibility flag, default quest
 * properties, then up to five images and five quest links, followed by a fixed legend.
 * loadFromChapter only stores the chapter, and saveToChapter writes nothing. render works on
 * whatever that stored object holds when it draws. Each line advances contentY by a fixed step,
 * and drawing after the null check stays inside a region set on the panel rectangle.
 */
package org.braretec.questory.client.gui;

import net.minecraft.class_332;

import org.braretec.questory.quest.ChapterData;
import org.braretec.questory.quest.ChapterImage;
import org.braretec.questory.quest.QuestLink;

public class ChapterPreviewTabPanel extends ChapterTabPanel {
    
    /**
     * The reference passed to loadFromChapter, not a copy, so later changes to that object appear
     * on the next frame. It is null until the first load.
     */
    private ChapterData previewChapter;
    
    public ChapterPreviewTabPanel(ChapterArtEditorScreen editor, int x, int y, int w, int h) {
        super(editor, x, y, w, h);
    }
    
    @Override
    public void loadFromChapter(ChapterData chapter) {
        previewChapter = chapter;
    }
    
    @Override
    public void saveToChapter(ChapterData chapter) {
        // Nothing to save - preview only
    }
    
    @Override
    public void render(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (previewChapter == null) {
            // Returns before the region on the panel rectangle is set, so there is nothing to
            // close on this path.
            g.method_25300(getFont(), "§7No chapter loaded", x + w/2, y + h/2, 0xFFFFFFFF);
            return;
        }
        
        int contentX = x + 20;
        int contentY = y + 20;
        
        // Clip drawing to the panel bounds
        g.method_44379(x, y, x + w, y + h);
        
        // Title
        g.method_25303(getFont(), "§l§6Chapter Preview: " + previewChapter.getTitle(), contentX, contentY, 0xFFFFFFFF);
        contentY += 20;
        
        // ID and flags
        g.method_25303(getFont(), "§7ID: §f" + previewChapter.getId(), contentX, contentY, 0xFFFFFFFF);
        contentY += 12;
        g.method_25303(getFont(), "§7Always Invisible: §f" + (previewChapter.isAlwaysInvisible() ? "Yes" : "No"), contentX, contentY, 0xFFFFFFFF);
        contentY += 20;
        
        // Defaults section
        g.method_25303(getFont(), "§lDefault Quest Properties:", contentX, contentY, 0xFFFFFFAA);
        contentY += 12;
        // An empty default shape is shown as "default".
        String defaultShape = previewChapter.getDefaultQuestShape().isEmpty() ? "default" : previewChapter.getDefaultQuestShape();
        g.method_25303(getFont(), "§7Shape: §f" + defaultShape, contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;
        g.method_25303(getFont(), "§7Size: §f" + previewChapter.getDefaultQuestSize(), contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;
        g.method_25303(getFont(), "§7Hide Dependency Lines: §f" + (previewChapter.isDefaultHideDependencyLines() ? "Yes" : "No"), contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 10;
        g.method_25303(getFont(), "§7Min Width: §f" + previewChapter.getDefaultMinWidth(), contentX + 4, contentY, 0xFFFFFFFF);
        contentY += 18;
        
        // Images section
        if (!previewChapter.getImages().isEmpty()) {
            g.method_25303(getFont(), "§lChapter Images (" + previewChapter.getImages().size() + "):", contentX, contentY, 0xFFFFFFAA);
            contentY += 12;
            
            int imgNum = 1;
            for (ChapterImage img : previewChapter.getImages()) {
                // At most five entries are listed. On the sixth pass the rest are counted and the
                // loop stops, so 8 images show 1 to 5 and then "... and 3 more".
                if (imgNum > 5) {
                    g.method_25303(getFont(), "  §7... and " + (previewChapter.getImages().size() - 5) + " more", contentX + 4, contentY, 0xFF888888);
                    contentY += 10;
                    break;
                }
                
                String imgInfo = String.format("  §7%d. §f%s §7at (%d, %d) size %.0f×%.0f",
                    imgNum,
                    img.getImageUrl(),
                    img.getX(), img.getY(),
                    img.getWidth(), img.getHeight());
                
                // Lines wider than w - 50 are cut to w - 60 and given "...".
                if (getFont().method_1727(imgInfo) > w - 50) {
                    imgInfo = getFont().method_27523(imgInfo, w - 60) + "...";
                }
                
                g.method_25303(getFont(), imgInfo, contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
                imgNum++;
            }
            contentY += 8;
        }
        
        // Quest links section
        if (!previewChapter.getQuestLinks().isEmpty()) {
            g.method_25303(getFont(), "§lQuest Links (" + previewChapter.getQuestLinks().size() + "):", contentX, contentY, 0xFFFFFFAA);
            contentY += 12;
            
            int linkNum = 1;
            for (QuestLink link : previewChapter.getQuestLinks()) {
                // Same cap as for images: 6 links show entries 1 to 5 and then "... and 1 more".
                if (linkNum > 5) {
                    g.method_25303(getFont(), "  §7... and " + (previewChapter.getQuestLinks().size() - 5) + " more", contentX + 4, contentY, 0xFF888888);
                    contentY += 10;
                    break;
                }
                
                String shape = link.getShape().isEmpty() ? "default" : link.getShape();
                String linkInfo = String.format("  §7%d. §f→ %s §7at (%d, %d) [%s, %.1f]",
                    linkNum,
                    link.getLinkedQuestId(),
                    link.getX(), link.getY(),
                    shape, link.getSize());
                
                if (getFont().method_1727(linkInfo) > w - 50) {
                    linkInfo = getFont().method_27523(linkInfo, w - 60) + "...";
                }
                
                g.method_25303(getFont(), linkInfo, contentX + 4, contentY, 0xFFFFFFFF);
                contentY += 10;
                linkNum++;
            }
            contentY += 8;
        }
        
        // If everything is empty
        if (previewChapter.getImages().isEmpty() && previewChapter.getQuestLinks().isEmpty()) {
            contentY += 10;
            g.method_25303(getFont(), "§7No images or quest links configured yet.", contentX, contentY, 0xFFAAAAAA);
            contentY += 12;
            g.method_25303(getFont(), "§7Use the Images and Quest Links tabs to add content.", contentX, contentY, 0xFFAAAAAA);
        }
        
        // Legend at bottom
        int legendY = y + h - 40;
        g.method_25303(getFont(), "§7Legend:", contentX, legendY, 0xFFAAAAAA);
        legendY += 12;
        g.method_25303(getFont(), "§a\uD83D\uDFE6 §7Image  §6\uD83D\uDD17 §7Quest Link", contentX, legendY, 0xFFFFFFFF);
        
        // Closes the region opened on the panel rectangle near the top of render.
        g.method_44380();
    }
}
