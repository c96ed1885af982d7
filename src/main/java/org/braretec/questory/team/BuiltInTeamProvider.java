/*
 * Answers team lookups by reading teams from a TeamManager: each call fetches a QuestTeam and
 * reads one field, falling back to null, an empty set or false when no team is found. It reports
 * priority -1000 and is always available, so it ranks below any provider that keeps the
 * interface's default priority of 0.
 */
package org.braretec.questory.team;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * 内置兜底实现，使用 TeamManager 作为数据源
 * 优先级最低，永远可用
 */
public class BuiltInTeamProvider implements ITeamProvider {
    
    private final TeamManager teamManager;
    
    public BuiltInTeamProvider(TeamManager teamManager) {
        this.teamManager = teamManager;
    }
    
    @Override
    public UUID getTeamId(UUID playerId) {
        QuestTeam team = teamManager.getPlayerTeam(playerId);
        // Null means the manager knows no team for this player.
        return team != null ? team.getTeamId() : null;
    }
    
    @Override
    public Set<UUID> getTeamMembers(UUID teamId) {
        QuestTeam team = teamManager.getTeam(teamId);
        return team != null ? team.getMembers() : Collections.emptySet();
    }
    
    @Override
    public String getTeamName(UUID teamId) {
        QuestTeam team = teamManager.getTeam(teamId);
        return team != null ? team.getTeamName() : null;
    }
    
    @Override
    public boolean isTeamOwner(UUID playerId, UUID teamId) {
        QuestTeam team = teamManager.getTeam(teamId);
        return team != null && team.isOwner(playerId);
    }
    
    @Override
    public int getPriority() {
        return -1000; // 最低优先级
    }
    
    @Override
    public String getProviderId() {
        return "questory:builtin";
    }
    
    @Override
    public boolean isAvailable() {
        return true; // 永远可用
    }
}
