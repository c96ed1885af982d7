// Optional-mod stand-in: FTB Teams' "player moved to another team" event, written from the mod's callers.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;

public class PlayerChangedTeamEvent extends TeamEvent {
    private final Team previousTeam;
    private final UUID playerId;
    private final class_3222 player;

    public PlayerChangedTeamEvent(Team team, Team previousTeam, UUID playerId, class_3222 player) {
        super(team);
        this.previousTeam = previousTeam;
        this.playerId = playerId;
        this.player = player;
    }

    public Optional<Team> getPreviousTeam() {
        return Optional.ofNullable(previousTeam);
    }

    public UUID getPlayerId() {
        return playerId;
    }

    /** The player, or null when the player is offline. */
    public class_3222 getPlayer() {
        return player;
    }
}
