/*
 * Draws a stack of panels for the quests that the client config marks as tracked, each panel
 * holding an optional icon, a title and one entry per requirement. render reads the settings and
 * ClientQuestManager's progress, anchors the stack to a screen corner using offsets and scale, and
 * collects up to five unfinished quests. For each one it calls renderTrackedQuest and then
 * advances by getQuestHeight, so those two methods must lay out the same rows. Quests that are
 * missing or already completed are untracked only after drawing ends. A static map of first-seen
 * times, shared across frames, drives a 300 ms fade-in. The public static methods add, remove,
 * clear and copy tracked IDs through ClientConfig.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.braretec.questory.client.ClientConfig;
import org.braretec.questory.client.ClientQuestManager;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.QuestProgress;
import org.braretec.questory.quest.Requirement;

/**
 * Overlay HUD pour afficher les quêtes trackées pendant le jeu.
 * 
 * Gère le rendu de panneaux de suivi avec auto-sizing, animations et configuration.
 * Support du multi-tracking et des couleurs personnalisées.
 *
 * @see ClientConfig pour les paramètres de configuration
 */
@SuppressWarnings("null")
public class QuestHudOverlay {

    /**
     * Caps how many panels are collected per frame; IDs after the fifth renderable quest are not
     * examined, so a completed quest later in the set stays tracked until it falls within the
     * first five.
     */
    private static final int MAX_TRACKED_QUESTS = 5;
    /**
     * Panel widths and icon sizes come in normal/compact pairs; render, renderTrackedQuest and
     * getQuestHeight each pick between them from the same compact flag.
     */
    private static final int PANEL_WIDTH = 240;
    private static final int COMPACT_PANEL_WIDTH = 200;
    private static final int ICON_SIZE = 16;
    private static final int COMPACT_ICON_SIZE = 12;
    
    // Animation tracking
    private static final Map<String, Long> questAddTimes = new HashMap<>();
    /**
     * Length of the fade-in; elapsed time is divided by it, so 150 ms after a quest is first seen
     * its panel draws at half alpha.
     */
    private static final long FADE_IN_DURATION = 300; // ms
    
    /**
     * Affiche l'overlay HUD pour les quêtes suivies
     */
    public static void render(class_332 graphics, float partialTick) {
        QuestoryConfig config = QuestoryConfig.getInstance();
        
        // The overlay is drawn when either flag is on and returns early only when both are off.
        if (!config.showProgressPercentage && !config.useColoredMessages) {
            return;
        }
        
        class_310 mc = class_310.method_1551();
        
        // Ne pas afficher si le HUD est masqué
        if (mc.field_1690.field_1866) {
            return;
        }
        
        ClientQuestManager manager = ClientQuestManager.getInstance();
        QuestProgress progress = manager.getProgress();
        
        if (progress == null) {
            return;
        }
        
        // An empty tracked set ends the frame before any pose changes, so there is nothing to
        // undo.
        Set<String> pinnedQuests = ClientConfig.getTrackedQuests();
        if (pinnedQuests.isEmpty()) {
            return;
        }
        
        // Configuration HUD
        String position = ClientConfig.getHudPosition();
        float scale = ClientConfig.getHudScale();
        boolean compact = ClientConfig.isHudCompactMode();
        int offsetX = ClientConfig.getHudOffsetX();
        int offsetY = ClientConfig.getHudOffsetY();
        
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        
        // Corner offsets are measured inward from the chosen corner; for TOP_RIGHT on a 480-wide
        // screen with a 240 panel and offsetX 10, startX = 230.
        int panelWidth = compact ? COMPACT_PANEL_WIDTH : PANEL_WIDTH;
        int startX, startY;
        
        // Position selon la config
        switch (position) {
            case "TOP_RIGHT":
                startX = screenWidth - panelWidth - offsetX;
                startY = offsetY;
                break;
            case "BOTTOM_LEFT":
                startX = offsetX;
                // For bottom corners startY is the bottom edge of the stack, not its top; the
                // stack is moved up by its total height further down.
                startY = screenHeight - offsetY;
                break;
            case "BOTTOM_RIGHT":
                startX = screenWidth - panelWidth - offsetX;
                startY = screenHeight - offsetY;
                break;
            case "TOP_LEFT":
            // Any unrecognised position string falls back to the top-left layout.
            default:
                startX = offsetX;
                startY = offsetY;
                break;
        }
        
        // Appliquer le scale
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        
        // The anchor point is passed with opposite signs around the scale call, so that corner
        // stays fixed while the panels shrink or grow toward it.
        if (position.contains("RIGHT")) {
            // Scale from right edge
            pose.method_46416(startX + panelWidth, startY, 0.0f);
            pose.method_22905(scale, scale, 1.0f);
            pose.method_46416(-(startX + panelWidth), -startY, 0.0f);
        } else {
            // Scale from left edge
            pose.method_46416(startX, startY, 0.0f);
            pose.method_22905(scale, scale, 1.0f);
            pose.method_46416(-startX, -startY, 0.0f);
        }
        
        // Removals are gathered here and applied after drawing, so setQuestTracked is never called
        // while the loop is still iterating pinnedQuests.
        List<String> toRemove = new ArrayList<>();
        int rendered = 0;
        int currentY = startY;
        
        boolean bottomAnchored = position.contains("BOTTOM");
        List<Quest> questsToRender = new ArrayList<>();
        
        // Collecter les quêtes à afficher
        for (String questId : pinnedQuests) {
            if (rendered >= MAX_TRACKED_QUESTS) {
                break;
            }
            
            Quest quest = manager.getQuest(questId);
            // Unknown IDs and completed quests are both queued for untracking and do not count
            // toward the five-panel cap.
            if (quest == null || progress.isQuestCompleted(questId)) {
                toRemove.add(questId);
                continue;
            }
            
            questsToRender.add(quest);
            rendered++;
        }
        
        // Si ancré en bas, afficher dans l'ordre inverse
        if (bottomAnchored) {
            // Reversing puts the first tracked quest at the bottom. With heights 40 and 50,
            // totalHeight = 44 + 54 = 98, so drawing starts 98 px above startY and the last panel
            // ends 4 px above it.
            Collections.reverse(questsToRender);
            // Calculer la hauteur totale pour positionner correctement
            int totalHeight = 0;
            for (Quest q : questsToRender) {
                totalHeight += getQuestHeight(q, progress, compact) + 4;
            }
            currentY -= totalHeight;
        }
        
        // Rendu des quêtes
        for (Quest quest : questsToRender) {
            renderTrackedQuest(graphics, quest, progress, startX, currentY, panelWidth, compact);
            // The 4 px step here must match the 4 used when summing totalHeight, or
            // bottom-anchored stacks drift off their anchor.
            currentY += getQuestHeight(quest, progress, compact) + 4;
        }
        
        // Closes the pose pair opened before the scale, so later HUD drawing is not scaled.
        pose.method_22909();
        
        // Nettoyer les quêtes complétées ou introuvables
        for (String questId : toRemove) {
            ClientConfig.setQuestTracked(questId, false);
            // Dropping the timestamp means the quest fades in again if it is tracked anew.
            questAddTimes.remove(questId);
        }
    }
    
    /**
     * Rend une quête suivie
     */
    private static void renderTrackedQuest(class_332 graphics, Quest quest, QuestProgress progress, 
                                            int x, int y, int width, boolean compact) {
        class_310 mc = class_310.method_1551();
        int height = getQuestHeight(quest, progress, compact);
        int opacity = ClientConfig.getHudOpacity();
        // Opacity is treated as a 0–100 percentage mapped onto 0–255; 80 gives 204.
        int alpha = (int)(opacity * 2.55f);
        
        // Animation fade-in
        float fadeAlpha = 1.0f;
        // A quest's first appearance only records the current time; later frames scale alpha by
        // elapsed/300 until 300 ms have passed.
        if (questAddTimes.containsKey(quest.getId())) {
            long elapsed = System.currentTimeMillis() - questAddTimes.get(quest.getId());
            if (elapsed < FADE_IN_DURATION) {
                fadeAlpha = elapsed / (float) FADE_IN_DURATION;
            }
        } else {
            questAddTimes.put(quest.getId(), System.currentTimeMillis());
        }
        
        // Fade and opacity multiply; opacity 80 at 150 ms gives 204 × 0.5 = 102.
        final int finalAlpha = (int)(alpha * fadeAlpha);
        
        // Fond semi-transparent
        int bgColor = (finalAlpha << 24) | 0x1a1a1a;
        int borderColor = (finalAlpha << 24) | 0x3a3a3a;
        
        // The border call spans one pixel more on every side and comes first, so the background
        // drawn over it leaves a one-pixel frame.
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, borderColor);
        graphics.method_25294(x, y, x + width, y + height, bgColor);
        
        int iconSize = compact ? COMPACT_ICON_SIZE : ICON_SIZE;
        int padding = compact ? 4 : 6;
        int currentY = y + padding;
        
        // Icône
        if (ClientConfig.isHudShowIcons() && quest.getIcon() != null) {
            // Any failure while drawing the icon is swallowed, so a bad icon never stops the title
            // and requirements from drawing.
            try {
                QuestIconRenderer.render(graphics, quest.getIcon(), x + padding, currentY, iconSize);
            } catch (Exception e) {
                // Icône manquante
            }
        }
        
        // Title space is reserved whenever icons are enabled in config, even for a quest whose
        // icon is null.
        int titleX = ClientConfig.isHudShowIcons() ? x + padding + iconSize + 4 : x + padding;
        
        // Titre avec couleurs personnalisées
        String rawTitle = quest.getTitle();
        class_2561 formattedTitle = TextFormatter.parseToComponent(rawTitle);

        // Tronquer si nécessaire (version compacte uniquement)
        if (compact && mc.field_1772.method_27525(formattedTitle) > width - (titleX - x) - padding) {
            String plainTitle = TextFormatter.stripTags(TextFormatter.convertMinecraftCodesToTags(rawTitle));
            plainTitle = mc.field_1772.method_27523(plainTitle, width - (titleX - x) - padding - 10) + "...";
            formattedTitle = class_2561.method_43470(plainTitle);
        }
        
        graphics.method_51439(mc.field_1772, formattedTitle, titleX, currentY + (compact ? 2 : 4), 
                           0xFFFFFF | (finalAlpha << 24), true);
        // Advances past the icon row: 12 + 4 in compact mode and 16 + 6 otherwise, the same
        // amounts getQuestHeight adds.
        currentY += iconSize + (compact ? 4 : 6);
        
        // Requirements
        boolean showProgressBars = ClientConfig.isHudShowProgressBars();
        
        for (Requirement req : quest.getRequirements()) {
            boolean isMet = req.isMet(progress, quest.getId());
            String displayText = req.getProgressDisplay(progress, quest.getId());
            
            if (compact) {
                // Mode compact: ligne unique
                String prefix = isMet ? "\u2713" : "\u25cb";
                int color = isMet ? (finalAlpha << 24) | 0x55FF55 : (finalAlpha << 24) | 0xCCCCCC;
                
                // Tronquer si trop long (on doit enlever les tags pour calculer la largeur)
                int availableWidth = width - padding * 2 - 4 - mc.field_1772.method_1727(prefix + " ");
                class_2561 formattedText = TextFormatter.parseToComponent(displayText);
                String plainText = formattedText.getString();
                
                // Width is measured on the tag-free string; if it is too wide, the formatted
                // component is replaced by truncated plain text, so its formatting is dropped.
                if (mc.field_1772.method_1727(plainText) > availableWidth) {
                    plainText = mc.field_1772.method_27524(plainText, availableWidth - 10, false) + "...";
                    formattedText = class_2561.method_43470(plainText);
                }
                
                graphics.method_25303(mc.field_1772, prefix + " ", x + padding + 2, currentY, color);

                // Dessiner le composant formaté pour conserver les tags
                graphics.method_27535(mc.field_1772, formattedText, 
                    x + padding + 2 + mc.field_1772.method_1727(prefix + " "), currentY, color);
                
                // Each compact requirement uses exactly one 10 px row, which matches the reqCount
                // × 10 in getQuestHeight.
                currentY += 10;
            } else {
                // Mode normal: 2 lignes max
                int baseColor = isMet ? 0x55FF55 : 0xFFFFFF;
                String prefix = isMet ? "\u2713 " : "";
                int availableWidth = width - padding * 2 - 4;
                
                // Wrap text to 2 lines max (avec gestion des tags)
                class_2561 formattedText = TextFormatter.parseToComponent(displayText);
                // Normal mode wraps and draws plain strings, so only the met/unmet colour applies
                // and inline formatting from the display text is not drawn.
                String plainForWrapping = prefix + formattedText.getString();
                List<String> lines = wrapText(mc, plainForWrapping, availableWidth, 2);

                for (String line : lines) 
                {
                    graphics.method_25303(mc.field_1772, line, x + padding + 2, currentY, (finalAlpha << 24) | baseColor);
                    currentY += 10;
                }
                
                // Barre de progression
                if (showProgressBars && !isMet) {
                    int current = progress.getRequirementProgress(quest.getId(), req);
                    // The target is parsed back out of the display text, so a requirement whose
                    // text has no "n/m" part gets no bar.
                    int target = extractTargetFromDisplay(displayText);
                    
                    if (target > 0 && current < target) {
                        // With current 3 and target 10 the fill is 0.3; on a 224 px bar that gives
                        // int(67.2) = 67 px.
                        float progressPct = Math.min(1.0f, (float)current / target);
                        int barWidth = width - padding * 2 - 4;
                        int barHeight = 3;
                        int barX = x + padding + 2;
                        int barY = currentY;
                        
                        // Fond de la barre
                        int barBg = (finalAlpha << 24) | 0x333333;
                        graphics.method_25294(barX, barY, barX + barWidth, barY + barHeight, barBg);
                        
                        // Remplissage
                        int fillWidth = (int)(barWidth * progressPct);
                        int progressColor = isMet ? 
                            (finalAlpha << 24) | 0x55FF55 : 
                            (finalAlpha << 24) | 0xFFAA00;
                        graphics.method_25294(barX, barY, barX + fillWidth, barY + barHeight, progressColor);
                        
                        // The bar plus its gap takes 5 px, the amount getQuestHeight reserves for
                        // a bar.
                        currentY += barHeight + 2;
                    }
                }
                
                // A 2 px gap after every normal-mode requirement, mirrored by the spacing step in
                // getQuestHeight.
                currentY += 2;
            }
        }
    }
    
    /**
     * Calcule la hauteur d'une quête
     */
    private static int getQuestHeight(Quest quest, QuestProgress progress, boolean compact) {
        int iconSize = compact ? COMPACT_ICON_SIZE : ICON_SIZE;
        int padding = compact ? 4 : 6;
        // Base height is both paddings, the icon row and its gap: 8 + 12 + 4 = 24 in compact mode
        // and 12 + 16 + 6 = 34 in normal mode.
        int height = padding * 2 + iconSize + (compact ? 4 : 6);
        
        int panelWidth = compact ? COMPACT_PANEL_WIDTH : PANEL_WIDTH;
        class_310 mc = class_310.method_1551();
        
        int reqCount = quest.getRequirements().size();
        
        if (compact) {
            // A compact quest with three requirements measures 24 + 30 + 2 = 56.
            height += reqCount * 10;
        } else {
            // Mode normal: calculer avec wrapping + barres
            boolean showProgressBars = ClientConfig.isHudShowProgressBars();
            int availableWidth = panelWidth - padding * 2 - 4;
            
            for (Requirement req : quest.getRequirements()) {
                String displayText = req.getProgressDisplay(progress, quest.getId());
                String prefix = req.isMet(progress, quest.getId()) ? "\u2713 " : "";
                // Wrapping here uses the same two-line limit and width formula as drawing, so the
                // line count reserved matches the rows drawn for the same text.
                List<String> lines = wrapText(mc, prefix + displayText, availableWidth, 2);
                height += lines.size() * 10;
                
                // Barre de progression si appliquable
                if (showProgressBars && !req.isMet(progress, quest.getId())) {
                    int target = extractTargetFromDisplay(displayText);
                    if (target > 0) {
                        height += 5; // Barre + spacing
                    }
                }
                
                height += 2; // Spacing
            }
        }
        
        return height + 2; // Extra padding
    }
    
    /**
     * Tronque un texte intelligemment pour préserver les chiffres de progression
     */
    private static String truncateText(class_310 mc, String text, int maxWidth) {
        // Text that already fits is returned unchanged; otherwise the first "digits/digits" match
        // is kept at the end.
        if (mc.field_1772.method_1727(text) <= maxWidth) {
            return text;
        }
        
        // Chercher un pattern X/X (ex: 23/50)
        String progressPattern = "\\d+/\\d+";
        Pattern pattern = Pattern.compile(progressPattern);
        Matcher matcher = pattern.matcher(text);
        
        String progressPart = "";
        if (matcher.find()) {
            progressPart = " " + matcher.group();
        }
        
        // Réserver l'espace pour "..." et la partie progression
        int ellipsisWidth = mc.field_1772.method_1727("...");
        int progressWidth = mc.field_1772.method_1727(progressPart);
        int availableForText = maxWidth - ellipsisWidth - progressWidth;
        
        // When the ellipsis and progress part alone fill maxWidth, only the progress part is
        // returned, or "..." when there was none.
        if (availableForText <= 0) {
            // Si pas de place, juste garder la progression
            return progressPart.isEmpty() ? "..." : progressPart;
        }
        
        // Garder le début du texte (moins la progression)
        String mainText = text;
        if (!progressPart.isEmpty()) {
            // replace removes every occurrence of the matched fraction. For "Collect wood 23/50",
            // mainText becomes "Collect wood", and the result is its cut prefix followed by "...
            // 23/50".
            mainText = text.replace(progressPart.trim(), "").trim();
        }
        
        String truncated = mc.field_1772.method_27524(mainText, availableForText, false).trim();
        return truncated + "..." + progressPart;
    }
    
    /**
     * Wrap le texte sur plusieurs lignes
     */
    private static List<String> wrapText(class_310 mc, String text, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        
        // Text that fits comes back as one line without splitting, which keeps its spacing intact.
        if (mc.field_1772.method_1727(text) <= maxWidth) {
            lines.add(text);
            return lines;
        }
        
        // Wrap word by word
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (int w = 0; w < words.length; w++) {
            String word = words[w];
            // Greedy packing: each word joins the current line while the joined string still fits
            // maxWidth.
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (mc.field_1772.method_1727(testLine) <= maxWidth) {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            } else {
                if (currentLine.length() > 0) {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                } else {
                    // Mot trop long
                    String truncated = mc.field_1772.method_27524(word, maxWidth - mc.field_1772.method_1727("..."), false) + "...";
                    lines.add(truncated);
                }
                
                // Once only the last allowed line remains, later words are appended while they fit
                // and "..." marks the first one that does not. With maxLines 2, "Kill ten zombies
                // near the village" might give "Kill ten" and "zombies near...".
                if (lines.size() >= maxLines - 1 && currentLine.length() > 0) {
                    // Dernière ligne - tronquer si nécessaire
                    StringBuilder remaining = new StringBuilder(currentLine.toString());
                    for (int i = w + 1; i < words.length; i++) {
                        String test = remaining + " " + words[i];
                        if (mc.field_1772.method_1727(test) > maxWidth) {
                            remaining.append("...");
                            break;
                        }
                        remaining.append(" ").append(words[i]);
                    }
                    lines.add(remaining.toString());
                    return lines;
                }
            }
        }
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        return lines;
    }
    
    /**
     * Extrait la cible depuis le texte d'affichage (ex: "5/10" → 10)
     */
    private static int extractTargetFromDisplay(String displayText) {
        if (displayText == null) return 0;
        
        // Only the first slash counts, and it must have text on both sides; "5/10 kills" yields 10
        // and "1/2 of 3/4" yields 2.
        int slashIndex = displayText.indexOf('/');
        if (slashIndex > 0 && slashIndex < displayText.length() - 1) {
            int endIndex = slashIndex + 1;
            while (endIndex < displayText.length() && 
                   Character.isDigit(displayText.charAt(endIndex))) {
                endIndex++;
            }
            
            // No digit right after the slash, as in "a/b", gives 0; a target too large for an int
            // throws and also gives 0, which callers read as "no bar".
            if (endIndex > slashIndex + 1) {
                try {
                    return Integer.parseInt(displayText.substring(slashIndex + 1, endIndex));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Active le suivi d'une quête
     */
    public static void trackQuest(String questId) {
        // Only the config entry changes; the fade timestamp is created later, on the first frame
        // that draws the quest.
        ClientConfig.setQuestTracked(questId, true);
    }
    
    /**
     * Retire une quête du suivi
     */
    public static void untrackQuest(String questId) {
        // The entry in questAddTimes is left in place, so if the quest is tracked again within the
        // same session its elapsed time is already past 300 ms and it draws at full alpha straight
        // away.
        ClientConfig.setQuestTracked(questId, false);
    }
    
    /**
     * Vide tous les tracked quests
     */
    public static void clearTracked() {
        // Each ID is untracked through setQuestTracked one by one; fade timestamps are not cleared
        // here.
        for (String questId : ClientConfig.getTrackedQuests()) {
            ClientConfig.setQuestTracked(questId, false);
        }
    }
    
    /**
     * Retourne la liste des quêtes suivies
     */
    public static java.util.List<String> getTrackedQuests() {
        // Returns a new list, so callers can change it without altering the tracked set in
        // ClientConfig.
        return new ArrayList<>(ClientConfig.getTrackedQuests());
    }
}
