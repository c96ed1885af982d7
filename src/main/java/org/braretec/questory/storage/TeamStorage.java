package org.braretec.questory.storage;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.braretec.questory.storage.backend.ITeamStorageBackend;
import org.braretec.questory.team.QuestTeam;

/**
 * Thin pass-through to the team backend with no caching, so each load goes to storage.
 */
public class TeamStorage {
    private final ITeamStorageBackend backend;

    public TeamStorage(ITeamStorageBackend backend) {
        this.backend = backend;
    }

    /**
     * Load all teams from storage
     */
    public Map<UUID, QuestTeam> loadAllTeams() {
        // Result and failure behaviour are whatever the backend provides.
        return backend.loadAllTeams();
    }

    /**
     * Load a single team by ID
     */
    public QuestTeam loadTeam(UUID teamId) {
        return backend.loadTeam(teamId);
    }

    /**
     * Save a team to storage
     */
    public void saveTeam(QuestTeam team) {
        backend.saveTeam(team);
    }

    /**
     * Save all teams to storage
     */
    public void saveAllTeams(Collection<QuestTeam> teams) {
        backend.saveAllTeams(teams);
    }

    /**
     * Delete a team from storage
     */
    public void deleteTeam(UUID teamId) {
        backend.deleteTeam(teamId);
    }

    /**
     * Get backend type
     */
    public String getBackendType() {
        return backend.getBackendType();
    }

    /**
     * Health check for storage backend
     */
    public boolean healthCheck() {
        return backend.healthCheck();
    }

    /**
     * Disconnect from backend
     */
    public void disconnect() {
        // No save happens here, unlike PlayerProgressStorage.disconnect; callers must save teams
        // first.
        backend.disconnect();
    }
}
