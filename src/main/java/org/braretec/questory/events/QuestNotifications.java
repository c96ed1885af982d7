/*
 * Tells a player about quest events, each through a static method that takes the player and the
 * quest or quests concerned. The unlock, ready, claimed and batch-unlock methods first check
 * QuestoryConfig.shouldNotify with a string key and return early if it is off. After that, each
 * output is gated on its own by shouldShowChatMessage, shouldShowTitle or shouldPlaySound.
 * notifyMissingPrerequisites and notifyProgress skip all config checks. Quest titles go through
 * TextFormatter.parse, except in notifyMissingPrerequisites, which concatenates the raw title
 * string.
 */
package org.braretec.questory.events;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

import org.braretec.questory.client.gui.TextFormatter;
import org.braretec.questory.config.QuestoryConfig;
import org.braretec.questory.quest.Quest;
import org.braretec.questory.quest.Reward;

/**
 * Handles quest-related notifications (unlock, ready, claimed, progress)
 * Unlock, ready and claim notifications respect the notification config
 */
public class QuestNotifications {
    
    /**
     * Notify player when a quest is unlocked
     */
    public static void notifyQuestUnlocked(class_3222 player, Quest quest) {
        // The config singleton is fetched on every call, so changes to settings apply to the next
        // notification without any caching here.
        QuestoryConfig config = QuestoryConfig.getInstance();
        
        // The event category check runs first; when it is off, neither the chat output nor the
        // sound happens, whatever their own flags say.
        if (!config.shouldNotify("unlock")) {
            return;
        }
        
        // Chat output and sound are gated independently, so either one can be produced without the
        // other.
        if (config.shouldShowChatMessage()) {
            player.method_43496(
                class_2561.method_43470("New Quest Available: ")
                    .method_27692(class_124.field_1065)
                    .method_10852(TextFormatter.parse(quest.getTitle()))
            );
        }
        
        // Unlock, batch unlock and claim all use class_3417.field_14709 here and differ only in
        // the first float argument (0.5f, 0.5f, 1.0f); the ready method uses field_15195 with
        // 0.7f.
        if (config.shouldPlaySound()) {
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 0.5f, 1.0f);
        }
    }
    
    /**
     * Notify player when a quest is ready to claim
     */
    public static void notifyQuestReady(class_3222 player, Quest quest) {
        QuestoryConfig config = QuestoryConfig.getInstance();
        
        // Uses the "ready" key, which is separate from the "complete" key checked by
        // notifyQuestClaimed.
        if (!config.shouldNotify("ready")) {
            return;
        }
        
        if (config.shouldShowChatMessage()) {
            player.method_43496(
                class_2561.method_43470("✓ Quest Complete: ")
                    .method_27695(class_124.field_1060, class_124.field_1067)
                    .method_10852(TextFormatter.parse(quest.getTitle()))
            );
            // The text names the command and the quest id, so a rename of that command must also
            // change this string.
            player.method_43496(
                class_2561.method_43470("  Run /questify complete " + quest.getId() + " to claim rewards")
                    .method_27692(class_124.field_1080)
            );
        }
        
        if (config.shouldPlaySound()) {
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15195, class_3419.field_15248, 0.7f, 1.0f);
        }
    }
    
    /**
     * Notify player when a quest is claimed
     */
    public static void notifyQuestClaimed(class_3222 player, Quest quest) {
        QuestoryConfig config = QuestoryConfig.getInstance();
        
        // The claim notification is gated by the "complete" key, not by a key named "claimed".
        if (!config.shouldNotify("complete")) {
            return;
        }
        
        // Three objects are passed in turn to player.field_13987.method_14364: a class_5905 built
        // with 10, 40, 10, then the parsed quest title, then the fixed "Quest Complete!" text.
        if (config.shouldShowTitle()) {
            player.field_13987.method_14364(new class_5905(10, 40, 10));
            player.field_13987.method_14364(new class_5904(TextFormatter.parse(quest.getTitle())));
            player.field_13987.method_14364(new class_5903(
                class_2561.method_43470("Quest Complete!")
                    .method_27695(class_124.field_1060, class_124.field_1067)
            ));
        }
        
        if (config.shouldShowChatMessage()) {
            player.method_43496(
                class_2561.method_43470("════════════════════════════")
                    .method_27692(class_124.field_1077)
            );
            player.method_43496(
                class_2561.method_43470("Quest Completed: ")
                    .method_27695(class_124.field_1060, class_124.field_1067)
                    .method_10852(TextFormatter.parse(quest.getTitle()))
            );
            
            // The "Rewards:" heading and the reward lines are skipped when the list is empty,
            // leaving just the title line between the two separator lines.
            if (!quest.getRewards().isEmpty()) {
                player.method_43496(
                    class_2561.method_43470("Rewards:").method_27692(class_124.field_1065)
                );
                // One line is sent per reward, in list order, using each reward's
                // getDisplayString.
                for (Reward reward : quest.getRewards()) {
                    player.method_43496(
                        class_2561.method_43470("  ✓ " + reward.getDisplayString())
                            .method_27692(class_124.field_1060)
                    );
                }
            }
            
            player.method_43496(
                class_2561.method_43470("════════════════════════════")
                    .method_27692(class_124.field_1077)
            );
        }
        
        if (config.shouldPlaySound()) {
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 1.0f, 1.0f);
        }
    }
    
    /**
     * Notify player of quest progress
     */
    public static void notifyProgress(class_3222 player, Quest quest, String progressText) {
        // Always sent, regardless of notification settings
        player.method_43496(
            class_2561.method_43470("Quest Progress: ").method_27692(class_124.field_1054)
                .method_10852(TextFormatter.parse(quest.getTitle()))
        );
        player.method_43496(
            class_2561.method_43470("  " + progressText).method_27692(class_124.field_1080)
        );
    }
    
    /**
     * Notify player when starting quests fails (missing prerequisites)
     */
    public static void notifyMissingPrerequisites(class_3222 player, Quest quest) {
        // The title is concatenated raw, so any formatting markup in it appears literally instead
        // of going through TextFormatter.parse.
        player.method_43496(
            class_2561.method_43470("Cannot start quest: " + quest.getTitle())
                .method_27692(class_124.field_1061)
        );
        player.method_43496(
            class_2561.method_43470("  Complete prerequisite quests first")
                .method_27692(class_124.field_1080)
        );
    }
    
    /**
     * Batch notification for multiple quest unlocks
     */
    public static void notifyQuestsUnlockedBatch(class_3222 player, List<Quest> quests) {
        // Checks the "unlock" category, the same one used by notifyQuestUnlocked.
        QuestoryConfig config = QuestoryConfig.getInstance();
        
        if (!config.shouldNotify("unlock")) {
            return;
        }
        
        // The empty check comes after the config check; an empty list produces no header, no count
        // and no sound.
        if (quests.isEmpty()) {
            return;
        }
        
        if (config.shouldShowChatMessage()) {
            player.method_43496(
                class_2561.method_43470("New Quests Available: ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(String.valueOf(quests.size()))
                        .method_27695(class_124.field_1054, class_124.field_1067))
            );
            
            // List the first five quest names
            int limit = Math.min(5, quests.size());
            // At most five titles are listed, in list order. With 8 quests, the header shows 8,
            // indices 0 to 4 are listed, and the trailer below says "... and 3 more".
            for (int i = 0; i < limit; i++) {
                player.method_43496(
                    class_2561.method_43470("  • ")
                        .method_27692(class_124.field_1080)
                        .method_10852(TextFormatter.parse(quests.get(i).getTitle()))
                );
            }
            
            // Only true when more than five quests were passed; with exactly five, limit is 5 and
            // no trailer is sent.
            if (quests.size() > limit) {
                player.method_43496(
                    class_2561.method_43470("  ... and " + (quests.size() - limit) + " more")
                        .method_27692(class_124.field_1080)
                );
            }
        }
        
        // One sound is played for the whole batch, not one per quest.
        if (config.shouldPlaySound()) {
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_14709, class_3419.field_15248, 0.5f, 1.0f);
        }
    }
}
