// Optional-mod stand-in: an FTB Teams team (a player's personal team or a party), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;

public class Team {
    private final UUID id;
    private final boolean party;
    private volatile UUID owner;
    private final Set<UUID> members = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<UUID> invited = ConcurrentHashMap.newKeySet();
    private final Map<TeamProperty<?>, Object> properties = new ConcurrentHashMap<>();

    Team(UUID id, boolean party, UUID owner, String name) {
        this.id = id;
        this.party = party;
        this.owner = owner;
        this.members.add(owner);
        setProperty(TeamProperties.DISPLAY_NAME, name);
    }

    public UUID getTeamId() {
        return id;
    }

    public boolean isPartyTeam() {
        return party;
    }

    public UUID getOwner() {
        return owner;
    }

    public Set<UUID> getMembers() {
        synchronized (members) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(members));
        }
    }

    public class_2561 getName() {
        return class_2561.method_43470(getProperty(TeamProperties.DISPLAY_NAME));
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        return (T) properties.getOrDefault(property, property.getDefaultValue());
    }

    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
    }

    void setOwner(UUID owner) {
        this.owner = owner;
    }

    void addMember(UUID player) {
        members.add(player);
    }

    void removeMember(UUID player) {
        members.remove(player);
    }

    Set<UUID> invited() {
        return invited;
    }

    @Override
    public String toString() {
        return (party ? "party " : "personal team ") + getProperty(TeamProperties.DISPLAY_NAME) + " [" + id + "]";
    }
}
