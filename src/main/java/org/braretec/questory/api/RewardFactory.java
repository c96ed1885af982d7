package org.braretec.questory.api;

import com.google.gson.JsonObject;

import org.braretec.questory.quest.Reward;

/**
 * 奖励工厂接口
 */
@FunctionalInterface
public interface RewardFactory {
    /**
     * 从JSON数据创建奖励实例
     * @param json JSON配置对象
     * @return 奖励实例
     */
    Reward create(JsonObject json);
}
