/*
 * Per-player quest progress storage on top of the backend lifecycle, with batch saving built from
 * single saves.
 */
package org.braretec.questory.storage.backend;

import java.util.List;
import java.util.UUID;

import org.braretec.questory.quest.QuestProgress;

public interface IPlayerProgressBackend extends IStorageBackend {
    QuestProgress loadProgress(UUID playerId);
    boolean saveProgress(QuestProgress progress);
    boolean deleteProgress(UUID playerId);
    List<UUID> getAllPlayerIds();

    default boolean saveBatch(List<QuestProgress> progressList) {
        boolean success = true;
        for (QuestProgress progress : progressList) {
            // &= never short-circuits, so every entry is still saved after an earlier failure.
            success &= saveProgress(progress);
        }
        return success;
    }
}
