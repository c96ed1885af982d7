// Optional-mod stand-in: FTB Teams' in-memory team manager (personal teams and parties), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public class TeamManager {
    private final Map<UUID, Team> teams = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> teamOfPlayer = new ConcurrentHashMap<>();

    public Optional<Team> getTeamByID(UUID teamId) {
        return teamId == null ? Optional.empty() : Optional.ofNullable(teams.get(teamId));
    }

    /** The player's party if in one, else the personal team (known once the player has logged in). */
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        UUID teamId = teamOfPlayer.get(playerId);
        return teamId == null ? Optional.empty() : getTeamByID(teamId);
    }

    public Collection<Team> getTeams() {
        return teams.values();
    }

    /** Gives a new player a personal team (id = the player's UUID) and posts PLAYER_LOGGED_IN. */
    public synchronized Team playerLoggedIn(class_3222 player) {
        personalTeam(player);
        Team team = getTeamForPlayerID(player.method_5667()).orElseThrow();
        TeamEvent.PLAYER_LOGGED_IN.post(new PlayerLoggedInAfterTeamEvent(team, player));
        return team;
    }

    public synchronized Team createPartyTeam(class_3222 player, String name, String description, Color4I color)
            throws CommandSyntaxException {
        UUID playerId = player.method_5667();
        if (currentParty(playerId) != null) {
            throw new CommandSyntaxException("You are already in a party");
        }
        if (name == null || name.isBlank()) {
            name = player.method_5477().getString() + "'s Party";
        }
        Team party = new Team(UUID.randomUUID(), true, playerId, name);
        if (description != null) {
            party.setProperty(TeamProperties.DESCRIPTION, description);
        }
        if (color != null) {
            party.setProperty(TeamProperties.COLOR, color);
        }
        teams.put(party.getTeamId(), party);
        moveTo(player, playerId, party);
        return party;
    }

    public synchronized void invite(class_3222 owner, class_3222 target) throws CommandSyntaxException {
        Team party = ownedParty(owner);
        UUID targetId = target.method_5667();
        if (party.getMembers().contains(targetId)) {
            throw new CommandSyntaxException(target.method_5477().getString() + " is already a member");
        }
        party.invited().add(targetId);
    }

    public synchronized Team join(class_3222 player, UUID teamId) throws CommandSyntaxException {
        UUID playerId = player.method_5667();
        Team party = teams.get(teamId);
        if (party == null || !party.isPartyTeam()) {
            throw new CommandSyntaxException("Unknown party: " + teamId);
        }
        if (!party.invited().contains(playerId)) {
            throw new CommandSyntaxException("You have not been invited to " + party.getName().getString());
        }
        if (currentParty(playerId) != null) {
            throw new CommandSyntaxException("You are already in a party");
        }
        party.invited().remove(playerId);
        moveTo(player, playerId, party);
        return party;
    }

    public synchronized Team decline(class_3222 player, UUID teamId) throws CommandSyntaxException {
        Team party = teams.get(teamId);
        if (party == null || !party.invited().remove(player.method_5667())) {
            throw new CommandSyntaxException("You have no invite from that party");
        }
        return party;
    }

    /** Leaves the current party; ownership passes to the next member, an empty party is disbanded. */
    public synchronized Team leave(class_3222 player) throws CommandSyntaxException {
        UUID playerId = player.method_5667();
        Team party = currentParty(playerId);
        if (party == null) {
            throw new CommandSyntaxException("You are not in a party");
        }
        removeFromParty(player, playerId, party);
        return party;
    }

    public synchronized void kick(class_3222 owner, class_3222 target) throws CommandSyntaxException {
        Team party = ownedParty(owner);
        UUID targetId = target.method_5667();
        if (targetId.equals(owner.method_5667())) {
            throw new CommandSyntaxException("You can't kick yourself; use leave");
        }
        if (!party.getMembers().contains(targetId)) {
            throw new CommandSyntaxException(target.method_5477().getString() + " is not a member of your party");
        }
        removeFromParty(target, targetId, party);
    }

    private Team currentParty(UUID playerId) {
        Team team = getTeamForPlayerID(playerId).orElse(null);
        return team != null && team.isPartyTeam() ? team : null;
    }

    private Team ownedParty(class_3222 owner) throws CommandSyntaxException {
        Team party = currentParty(owner.method_5667());
        if (party == null) {
            throw new CommandSyntaxException("You are not in a party");
        }
        if (!party.getOwner().equals(owner.method_5667())) {
            throw new CommandSyntaxException("Only the party owner can do that");
        }
        return party;
    }

    private Team personalTeam(class_3222 player) {
        UUID playerId = player.method_5667();
        Team personal = teams.computeIfAbsent(playerId,
                id -> new Team(id, false, id, player.method_5477().getString()));
        teamOfPlayer.putIfAbsent(playerId, personal.getTeamId());
        return personal;
    }

    private void removeFromParty(class_3222 player, UUID playerId, Team party) {
        party.removeMember(playerId);
        if (party.getMembers().isEmpty()) {
            teams.remove(party.getTeamId());
        } else if (party.getOwner().equals(playerId)) {
            party.setOwner(party.getMembers().iterator().next());
        }
        teamOfPlayer.remove(playerId);
        Team personal = personalTeam(player);
        TeamEvent.PLAYER_CHANGED.post(new PlayerChangedTeamEvent(personal, party, playerId, player));
    }

    private void moveTo(class_3222 player, UUID playerId, Team party) {
        Team previous = getTeamForPlayerID(playerId).orElse(null);
        party.addMember(playerId);
        teamOfPlayer.put(playerId, party.getTeamId());
        TeamEvent.PLAYER_CHANGED.post(new PlayerChangedTeamEvent(party, previous, playerId, player));
    }
}
