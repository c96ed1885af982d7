/*
 * Answers team queries from OpenPartiesAndClaims parties using reflection alone, so the class
 * loads and runs without that mod on the compile classpath. Each query runs the same chain.
 * getServerInstance() reflects on Questory's static getServer(), OpenPACServerAPI.get(server)
 * yields the API, the first candidate accessor that returns non-null yields the party manager, and
 * the manager finds the party by member or by id. A missing step or a thrown error ends the query
 * with a neutral result (null, an empty set or false) rather than an exception. getPartyInfo
 * builds its map from the other queries. The warning timestamps are static, so every instance
 * shares them.
 */
package org.braretec.questory.integration;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.braretec.questory.Questory;
import org.braretec.questory.team.ITeamProvider;

/**
 * OpenPartiesAndClaims (OPAC) team integration provider
 * Maps OPAC parties to Questory teams
 * Default priority: 90
 */
public class OPACTeamsProvider implements ITeamProvider {
    
    /**
     * Value reported by getPriority(); the int constructor and setPriority replace it.
     */
    private int priority = 90;
    
    // Track last warning to prevent spam
    private static long lastServerNullWarning = 0;
    /**
     * getTeamId uses this for two warnings: the null-API warning and the missing party manager
     * warning. Logging either one mutes both for WARNING_COOLDOWN_MS.
     */
    private static long lastApiNullWarning = 0;
    /**
     * A warning is logged only when more than this many milliseconds have passed since the last
     * one with the same timestamp. The timestamps start at 0, so the first failure after startup
     * always logs.
     */
    private static final long WARNING_COOLDOWN_MS = 30000;  // 30 seconds between warnings
    
    public OPACTeamsProvider() {
    }
    
    /**
     * Lets a caller rank this provider differently from the default of 90.
     */
    public OPACTeamsProvider(int priority) {
        this.priority = priority;
    }
    
    /**
     * Get server instance from Questory's static getServer() method
     * OPAC API requires MinecraftServer
     */
    private Object getServerInstance() {
        // Loads Questory by name and calls its static getServer with a null receiver. A missing
        // class or method, or an exception thrown inside getServer, all map to null, which every
        // caller treats as "no server".
        try {
            Class<?> questoryClass = Class.forName("org.braretec.questory.Questory");
            return questoryClass.getMethod("getServer").invoke(null);
        } catch (Throwable t) {
            // Questory.getServer() not available or server not started yet
            return null;
        }
    }
    
    @Override
    public UUID getTeamId(UUID playerId) {
        try {
            Object server = getServerInstance();
            if (server == null) {
                // Throttled warning to prevent log spam
                long now = System.currentTimeMillis();
                // Example: a failure at time T logs, another at T+10000 ms is skipped, and one at
                // T+31000 ms logs again because 31000 > 30000.
                if (now - lastServerNullWarning > WARNING_COOLDOWN_MS) {
                    lastServerNullWarning = now;
                    Questory.LOGGER.warn("[OPAC] getTeamId: server is null - Questory.getServer() not available");
                }
                return null;
            }
            
            // Use reflection to avoid compile-time dependency
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            // Get API using MinecraftServer method
            Object api = apiClass.getMethod("get", Class.forName("net.minecraft.server.MinecraftServer"))
                .invoke(null, server);
            
            if (api == null) {
                // Throttled warning
                long now = System.currentTimeMillis();
                if (now - lastApiNullWarning > WARNING_COOLDOWN_MS) {
                    lastApiNullWarning = now;
                    Questory.LOGGER.warn("[OPAC] getTeamId: OpenPACServerAPI.get() returned null");
                }
                return null;
            }
            
            // Get party manager - try multiple method names
            Object partiesManager = null;
            // Candidates are tried in order. An accessor that exists but returns null falls
            // through to the next, and the first non-null result wins. Only NoSuchMethodException
            // is caught here, so an exception thrown by an existing accessor escapes to the outer
            // catch and the call returns null.
            String[] methodsToTry = {"getPartyManager", "getServerPartyManager", "getPartyManagerAPI", "getPlayerPartySystemManager"};
            for (String methodName : methodsToTry) {
                try {
                    partiesManager = api.getClass().getMethod(methodName).invoke(api);
                    if (partiesManager != null) {
                        // Logged at info level on every successful lookup, not only the first.
                        Questory.LOGGER.info("[OPAC] Found parties manager via method: {}", methodName);
                        break;
                    }
                } catch (NoSuchMethodException ignored) {
                    // Try next method
                }
            }
            
            if (partiesManager == null) {
                // Throttled warning
                long now = System.currentTimeMillis();
                if (now - lastApiNullWarning > WARNING_COOLDOWN_MS) {
                    lastApiNullWarning = now;
                    // List all available methods that might be the party manager
                    StringBuilder availableMethods = new StringBuilder();
                    // Gathers public method names whose lowercase form contains "part" or
                    // "manager", so the warning shows which accessors the loaded API offers. An
                    // empty result prints "none found".
                    for (java.lang.reflect.Method m : api.getClass().getMethods()) {
                        if (m.getName().toLowerCase().contains("part") || m.getName().toLowerCase().contains("manager")) {
                            availableMethods.append(m.getName()).append("(), ");
                        }
                    }
                    Questory.LOGGER.warn("[OPAC] Could not find parties manager. Available methods containing 'part' or 'manager': {}", 
                        availableMethods.length() > 0 ? availableMethods.toString() : "none found");
                }
                return null;
            }
            
            // Get party by member
            Object party = partiesManager.getClass().getMethod("getPartyByMember", UUID.class)
                .invoke(partiesManager, playerId);
            
            // A player in no party gets null with no warning, unlike the earlier failure cases.
            if (party == null) {
                return null;
            }
            
            // Get party UUID
            Object partyId = party.getClass().getMethod("getId").invoke(party);
            // The id is returned only if it is a UUID; any other type gives null.
            if (partyId instanceof UUID) {
                Questory.LOGGER.info("[OPAC] Found party {} for player {}", partyId, playerId);
                return (UUID) partyId;
            }
            
            return null;
        } catch (Throwable t) {
            // Log the actual error
            Questory.LOGGER.warn("[OPAC] getTeamId error: {} - {}", t.getClass().getSimpleName(), t.getMessage());
            // Every reflective failure ends here, including a missing getPartyByMember or getId.
            // The warning above is logged on each call, with no cooldown.
            return null;
        }
    }
    
    @Override
    public Set<UUID> getTeamMembers(UUID teamId) {
        // Runs the same lookup chain as getTeamId but logs nothing. Each failed step returns
        // Collections.emptySet(), which cannot be modified, while success returns a new HashSet.
        try {
            Object server = getServerInstance();
            if (server == null) {
                return Collections.emptySet();
            }
            
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            // Get API using MinecraftServer method
            Object api = apiClass.getMethod("get", Class.forName("net.minecraft.server.MinecraftServer"))
                .invoke(null, server);
            
            if (api == null) {
                return Collections.emptySet();
            }
            
            // Get party manager - try multiple method names
            Object partiesManager = null;
            String[] methodsToTry = {"getPartyManager", "getServerPartyManager", "getPartyManagerAPI", "getPlayerPartySystemManager"};
            for (String methodName : methodsToTry) {
                try {
                    partiesManager = api.getClass().getMethod(methodName).invoke(api);
                    if (partiesManager != null) break;
                } catch (NoSuchMethodException ignored) {}
            }
            
            if (partiesManager == null) {
                return Collections.emptySet();
            }
            
            // Get party by ID
            Object party = partiesManager.getClass().getMethod("getPartyById", UUID.class)
                .invoke(partiesManager, teamId);
            
            if (party == null) {
                return Collections.emptySet();
            }
            
            // Get member info stream
            Object memberStream = party.getClass().getMethod("getMemberInfoStream").invoke(party);
            
            if (memberStream == null) {
                return Collections.emptySet();
            }
            
            // Extract UUIDs from member info
            Set<UUID> members = new HashSet<>();
            
            // The object from getMemberInfoStream is cast to Stream and closed by
            // try-with-resources. If the cast fails, the outer catch returns an empty set.
            try (java.util.stream.Stream<?> stream = (java.util.stream.Stream<?>) memberStream) {
                stream.forEach(member -> {
                    // Failures are caught per member. A member whose getUUID is missing, throws or
                    // returns a non-UUID is skipped, and the rest are still collected.
                    try {
                        Object uuid = member.getClass().getMethod("getUUID").invoke(member);
                        if (uuid instanceof UUID) {
                            members.add((UUID) uuid);
                        }
                    } catch (Throwable ignored) {}
                });
            }
            
            return members;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }
    
    @Override
    public String getTeamName(UUID teamId) {
        // Finds the party by id as the other queries do, then picks a name in three tiers: direct
        // name accessors, then the owner's name, then a label built from the team id.
        try {
            Object server = getServerInstance();
            if (server == null) {
                return null;
            }
            
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            // Get API using MinecraftServer method
            Object api = apiClass.getMethod("get", Class.forName("net.minecraft.server.MinecraftServer"))
                .invoke(null, server);
            
            if (api == null) {
                return null;
            }
            
            // Get party manager - try multiple method names
            Object partiesManager = null;
            String[] methodsToTry = {"getPartyManager", "getServerPartyManager", "getPartyManagerAPI", "getPlayerPartySystemManager"};
            for (String methodName : methodsToTry) {
                try {
                    partiesManager = api.getClass().getMethod(methodName).invoke(api);
                    if (partiesManager != null) break;
                } catch (NoSuchMethodException ignored) {}
            }
            
            if (partiesManager == null) {
                return null;
            }
            
            // Get party by ID
            Object party = partiesManager.getClass().getMethod("getPartyById", UUID.class)
                .invoke(partiesManager, teamId);
            
            if (party == null) {
                return null;
            }
            
            // Try several possible name methods
            String[] nameMethods = {"getDefaultName", "getName", "getDisplayName", "getPartyName", "getFormattedName"};
            // The first accessor whose result has a non-empty toString() wins. Null or empty
            // results, missing methods and thrown errors all move on to the next candidate.
            for (String methodName : nameMethods) {
                try {
                    Object name = party.getClass().getMethod(methodName).invoke(party);
                    if (name != null) {
                        String nameStr = name.toString();
                        if (!nameStr.isEmpty()) {
                            return nameStr;
                        }
                    }
                } catch (NoSuchMethodException ignored) {
                    // Try next method
                } catch (Throwable ignored) {}
            }
            
            // If no name method worked, try to build a name from owner
            try {
                // getUsername is tried before getPlayerName, and the first non-null value is
                // suffixed, e.g. owner "Sam" gives "Sam's Party". Any failure here falls through
                // to the id-based label.
                Object owner = party.getClass().getMethod("getOwner").invoke(party);
                if (owner != null) {
                    // Try to get owner's name
                    try {
                        Object ownerName = owner.getClass().getMethod("getUsername").invoke(owner);
                        if (ownerName != null) {
                            return ownerName.toString() + "'s Party";
                        }
                    } catch (Throwable ignored) {}
                    try {
                        Object ownerName = owner.getClass().getMethod("getPlayerName").invoke(owner);
                        if (ownerName != null) {
                            return ownerName.toString() + "'s Party";
                        }
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
            
            // Ultimate fallback - use shortened UUID
            return "Team " + teamId.toString().substring(0, 8);
        } catch (Throwable t) {
            // Reached only when the lookup chain itself throws, for example on a null teamId. A
            // party that is found but has no usable name gets "Team " plus the first 8 characters
            // of its id instead, e.g. "Team 123e4567".
            return null;
        }
    }
    
    @Override
    public boolean isTeamOwner(UUID playerId, UUID teamId) {
        // Resolves the party by id, reads the owner's getUUID, and compares it with playerId.
        // equals returns false for a null or non-UUID owner id, and every failed step, including a
        // null playerId, also gives false.
        try {
            Object server = getServerInstance();
            if (server == null) {
                return false;
            }
            
            Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            // Get API using MinecraftServer method
            Object api = apiClass.getMethod("get", Class.forName("net.minecraft.server.MinecraftServer"))
                .invoke(null, server);
            
            if (api == null) {
                return false;
            }
            
            // Get party manager - try multiple method names
            Object partiesManager = null;
            String[] methodsToTry = {"getPartyManager", "getServerPartyManager", "getPartyManagerAPI", "getPlayerPartySystemManager"};
            for (String methodName : methodsToTry) {
                try {
                    partiesManager = api.getClass().getMethod(methodName).invoke(api);
                    if (partiesManager != null) break;
                } catch (NoSuchMethodException ignored) {}
            }
            
            if (partiesManager == null) {
                return false;
            }
            
            // Get party by ID
            Object party = partiesManager.getClass().getMethod("getPartyById", UUID.class)
                .invoke(partiesManager, teamId);
            
            if (party == null) {
                return false;
            }
            
            // Get owner
            Object owner = party.getClass().getMethod("getOwner").invoke(party);
            
            if (owner == null) {
                return false;
            }
            
            // Get owner UUID
            Object ownerUuid = owner.getClass().getMethod("getUUID").invoke(owner);
            return playerId.equals(ownerUuid);
        } catch (Throwable t) {
            return false;
        }
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
    /**
     * Replaces the priority set at construction; getPriority returns the new value from then on.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    @Override
    public String getProviderId() {
        // Fixed id, the same whatever the priority or availability.
        return "opac";
    }
    
    @Override
    public boolean isAvailable() {
        // Only checks that the OPAC API class can be loaded, not that a server is running. Queries
        // can therefore still return neutral results while this returns true.
        try {
            Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * Get party info for a player (useful for UI, debugging)
     */
    public Map<String, Object> getPartyInfo(UUID playerId) {
        // The map stays empty when the player has no resolvable party. Otherwise it holds id,
        // name, members, isOwner and memberCount, plus ownerName when one can be read.
        Map<String, Object> info = new HashMap<>();
        
        try {
            // Each getter below repeats the full reflective lookup on its own, and getTeamMembers
            // runs once for members and again for memberCount.
            UUID teamId = getTeamId(playerId);
            if (teamId == null) {
                return info;
            }
            
            info.put("id", teamId);
            info.put("name", getTeamName(teamId));
            info.put("members", getTeamMembers(teamId));
            info.put("isOwner", isTeamOwner(playerId, teamId));
            info.put("memberCount", getTeamMembers(teamId).size());
            
            // The owner object is only reachable through the lookup chain, so the chain is
            // repeated inline here. A throw anywhere keeps the entries already put and returns the
            // map as it is.
            Object server = getServerInstance();
            if (server != null) {
                Class<?> apiClass = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
                Object api = apiClass.getMethod("get", Class.forName("net.minecraft.server.MinecraftServer"))
                    .invoke(null, server);
                
                if (api != null) {
                    // Get party manager - try multiple method names
                    Object partiesManager = null;
                    String[] methodsToTry = {"getPartyManager", "getServerPartyManager", "getPartyManagerAPI", "getPlayerPartySystemManager"};
                    for (String methodName : methodsToTry) {
                        try {
                            partiesManager = api.getClass().getMethod(methodName).invoke(api);
                            if (partiesManager != null) break;
                        } catch (NoSuchMethodException ignored) {}
                    }
                    
                    if (partiesManager != null) {
                        Object party = partiesManager.getClass().getMethod("getPartyById", UUID.class)
                            .invoke(partiesManager, teamId);
                        
                        if (party != null) {
                            Object owner = party.getClass().getMethod("getOwner").invoke(party);
                            if (owner != null) {
                                // Try different methods to get owner name
                                String[] ownerNameMethods = {"getUsername", "getPlayerName", "getName"};
                                // Tries getUsername, getPlayerName, then getName; the first
                                // non-null value is stored and ends the loop.
                                for (String methodName : ownerNameMethods) {
                                    try {
                                        Object ownerName = owner.getClass().getMethod(methodName).invoke(owner);
                                        if (ownerName != null) {
                                            info.put("ownerName", ownerName.toString());
                                            break;
                                        }
                                    } catch (NoSuchMethodException ignored) {
                                    } catch (Throwable ignored) {}
                                }
                            }
                        }
                    }
                }
            }
            
        } catch (Throwable ignored) {}
        
        return info;
    }
}
