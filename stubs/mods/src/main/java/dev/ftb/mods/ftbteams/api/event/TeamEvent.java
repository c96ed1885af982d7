// Optional-mod stand-in: FTB Teams' team event base and its event hooks, written from the mod's callers.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class TeamEvent {
    public static final Hook<PlayerLoggedInAfterTeamEvent> PLAYER_LOGGED_IN = new Hook<>();
    public static final Hook<PlayerChangedTeamEvent> PLAYER_CHANGED = new Hook<>();

    private final Team team;

    protected TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    /** Listeners of one kind of team event. */
    public static final class Hook<E> {
        private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

        public void register(Consumer<E> listener) {
            listeners.add(listener);
        }

        public void post(E event) {
            for (Consumer<E> listener : listeners) {
                listener.accept(event);
            }
        }
    }
}
