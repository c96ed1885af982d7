/*
 * Answers ITeamProvider queries from the FTB Teams manager. Each query first checks that the API
 * exists and its manager is loaded, then looks the team up. Any throwable, a missing team or an
 * unloaded manager turns into a neutral result: null, an empty set or false. getTeamId and
 * getTeamMembers report only party teams, so a player outside one looks teamless, while
 * getTeamName and isTeamOwner do not check the team kind.
 */
package org.braretec.questory.integration;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.team.ITeamProvider;

/**
 * Synchronous server-side team provider backed by FTB Teams.
 * Only party teams are reported; callers should gracefully handle absence.
 */
public class FTBTeamsProvider implements ITeamProvider {
    @Override
    public UUID getTeamId(UUID playerId) {
        try {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (api == null || !api.isManagerLoaded()) {
                return null;
            }
            // Mapping a non-party team to null empties the Optional, so orElse returns null just
            // as for a player with no team.
            return api.getManager()
                    .getTeamForPlayerID(playerId)
                    .map(t -> t.isPartyTeam() ? t.getTeamId() : null)
                    .orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public Set<UUID> getTeamMembers(UUID teamId) {
        try {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (api == null || !api.isManagerLoaded()) {
                return Collections.emptySet();
            }
            // A non-party team yields the empty set; otherwise the set from getMembers is
            // returned.
            return api.getManager()
                    .getTeamByID(teamId)
                    .map(t -> t.isPartyTeam() ? t.getMembers() : Collections.<UUID>emptySet())
                    .orElse(Collections.emptySet());
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    @Override
    public String getTeamName(UUID teamId) {
        try {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (api == null || !api.isManagerLoaded()) {
                return null;
            }
            return api.getManager()
                    .getTeamByID(teamId)
                    .map(t -> {
                        // Falls back to the text of getName only when reading the display-name
                        // property throws.
                        try {
                            return t.getProperty(TeamProperties.DISPLAY_NAME);
                        } catch (Throwable ignored) {
                            return t.getName().getString();
                        }
                    })
                    .orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public boolean isTeamOwner(UUID playerId, UUID teamId) {
        try {
            FTBTeamsAPI.API api = FTBTeamsAPI.api();
            if (api == null || !api.isManagerLoaded()) {
                return false;
            }
            return api.getManager()
                    .getTeamByID(teamId)
                    .map(t -> t.getOwner().equals(playerId))
                    .orElse(false);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int getPriority() { return 100; }

    @Override
    public String getProviderId() { return "ftbteams"; }

    @Override
    public boolean isAvailable() {
        try {
            // Only checks that the API class can be loaded. The queries above still return neutral
            // results until the manager is loaded.
            Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
