/*
 * Guard layer over QuestManager. register and update are identical and both call registerQuest,
 * while unregister calls unregisterQuest. A null quest, a null id or a blank id is dropped
 * silently, so callers get no signal that nothing happened.
 */
package org.braretec.questory.api;

import org.braretec.questory.manager.QuestManager;
import org.braretec.questory.quest.Quest;

/**
 * 用于外部模块以编程方式注册/更新/注销任务的 API
 *
 * <p>该 API 通过内部的 {@link org.braretec.questory.manager.QuestManager} 的
 * registerQuest / unregisterQuest 实现。
 */
public final class QuestRegistryApi {
  private QuestRegistryApi() {}

  /** 注册一个新任务或替换一个现有任务 */
  public static void register(Quest quest) {
    // Blank also covers whitespace-only ids such as " ", which are ignored in the same way.
    if (quest == null || quest.getId() == null || quest.getId().isBlank()) {
      return;
    }
    QuestManager.getInstance().registerQuest(quest);
  }

  /** 根据id注销任务 */
  public static void unregister(String questId) {
    if (questId == null || questId.isBlank()) {
      return;
    }
    QuestManager.getInstance().unregisterQuest(questId);
  }

  /** 更新现有任务（别名为注册） */
  public static void update(Quest quest) {
    if (quest == null || quest.getId() == null || quest.getId().isBlank()) {
      return;
    }
    QuestManager.getInstance().registerQuest(quest);
  }
}
