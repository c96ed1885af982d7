// Optional-mod stand-in: FTB Teams' "player logged in, team known" event, written from the mod's callers.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.class_3222;

public class PlayerLoggedInAfterTeamEvent extends TeamEvent {
    private final class_3222 player;

    public PlayerLoggedInAfterTeamEvent(Team team, class_3222 player) {
        super(team);
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
