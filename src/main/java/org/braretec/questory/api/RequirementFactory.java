package org.braretec.questory.api;

import com.google.gson.JsonObject;

import org.braretec.questory.quest.Requirement;

/**
 * 需求工厂接口
 * 用于创建自定义需求实例
 */
@FunctionalInterface
public interface RequirementFactory {
    /**
     * 从JSON数据创建需求实例
     * @param json JSON配置对象
     * @return 需求实例
     */
    Requirement create(JsonObject json);
}
