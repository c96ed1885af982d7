/*
 * Declares the lookups a team data source must answer, plus a priority, an id and an availability
 * flag that let providers be ranked and told apart.
 */
package org.braretec.questory.team;

import java.util.Set;
import java.util.UUID;

/**
 * 队伍数据提供者接口
 */
public interface ITeamProvider {
    
    /**
     * 获取玩家所在队伍ID
     */
    UUID getTeamId(UUID playerUuid);
    
    /**
     * 获取队伍成员列表
     */
    Set<UUID> getTeamMembers(UUID teamId);
    
    /**
     * 获取队伍名称
     */
    String getTeamName(UUID teamId);
    
    /**
     * 判断玩家是否为队伍所有者
     */
    boolean isTeamOwner(UUID playerUuid, UUID teamId);
    
    /**
     * Provider 优先级（数字越大优先级越高）
     * 内置兜底实现返回 -1000
     */
    default int getPriority() {
        // Zero ranks above the built-in provider's -1000.
        return 0;
    }
    
    /**
     * Provider ID（用于调试和日志）
     * 格式：modid:provider_name
     */
    String getProviderId();
    
    /**
     * Provider 是否可用
     */
    boolean isAvailable();
}
