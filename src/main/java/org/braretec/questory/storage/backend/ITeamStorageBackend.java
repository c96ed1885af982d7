/*
 * Team storage keyed by team UUID over the shared backend lifecycle, with bulk saving built from
 * per-team saves.
 */
package org.braretec.questory.storage.backend;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.braretec.questory.team.QuestTeam;

public interface ITeamStorageBackend extends IStorageBackend {
    QuestTeam loadTeam(UUID teamId);
    boolean saveTeam(QuestTeam team);
    boolean deleteTeam(UUID teamId);
    Map<UUID, QuestTeam> loadAllTeams();

    default boolean saveAllTeams(Collection<QuestTeam> teams) {
        boolean success = true;
        for (QuestTeam team : teams) {
            // &= still calls saveTeam for each team after a failure.
            success &= saveTeam(team);
        }
        return success;
    }
}
