// Host stand-in: the console of the dedicated server. Lines that drive what a game world would (players joining,
// picking up, crafting, killing, moving ...) are the host's own commands; any other line is a command for the
// dispatcher, run as the console at level 4.
package org.braretec.questory.stub.host;

import com.google.gson.JsonParser;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_161;
import net.minecraft.class_1734;
import net.minecraft.class_174;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3195;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8566;
import net.minecraft.server.MinecraftServer;

public final class HostCommands {
    private static final String USAGE = "join <name> | leave <name> | op <name> | as <name> <command> | "
        + "give <name> <item> [count] | craft <name> <item> [count] | kill <name> <entity> | "
        + "advancement <name> <id> | stat <name> <stat> <amount> | tp <name> <x> <y> <z> [dimension] [biome] [structure] | "
        + "equip <name> <slot> <item> | weather <clear|rain|thunder> | time set <ticks> | stop";

    private final MinecraftServer server;

    public HostCommands(MinecraftServer server) {
        this.server = server;
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) {
            return;
        }
        try {
            // Several of these words are also vanilla commands (op, give, kill, tp, weather, time,
            // stop), but here they take the host's own syntax and never reach the dispatcher,
            // unlike Minecraft's console, which passes them to it.
            switch (a[0]) {
                case "join" -> join(a[1]);
                case "leave" -> leave(a[1]);
                case "op" -> {
                    server.method_3760().op(a[1]);
                    System.out.println("[host] Made " + a[1] + " a server operator");
                }
                case "as" -> server.method_3734().execute(player(a[1]).method_5671(),
                    line.trim().split("\\s+", 3)[2]);
                case "give" -> give(player(a[1]), item(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                case "craft" -> craft(player(a[1]), item(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                case "kill" -> kill(player(a[1]), new class_2960(a[2]));
                case "advancement" -> advancement(player(a[1]), new class_2960(a[2]));
                case "stat" -> {
                    player(a[1]).awardStat(class_3468.field_15419.method_14956(new class_2960(a[2])), Integer.parseInt(a[3]));
                    System.out.println("[host] Stat " + a[2] + " +" + a[3] + " for " + a[1]);
                }
                case "tp" -> tp(player(a[1]), a);
                case "equip" -> {
                    player(a[1]).method_5673(class_1304.valueOf(a[2].toUpperCase()), new class_1799(item(a[3]), 1));
                    System.out.println("[host] " + a[1] + " wears " + a[3] + " in " + a[2]);
                }
                case "weather" -> {
                    for (class_3218 world : server.getWorlds()) {
                        world.setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
                    }
                    System.out.println("[host] Weather: " + a[1]);
                }
                case "time" -> {
                    for (class_3218 world : server.getWorlds()) {
                        // Only a number is accepted, so "time set day" is a bad line here, while
                        // Minecraft's time command also takes day, noon, night and midnight.
                        world.setTimeOfDay(Long.parseLong(a[2]));
                    }
                    System.out.println("[host] Time set to " + a[2]);
                }
                case "stop" -> server.stop();
                case "help" -> System.out.println("[host] " + USAGE + " | <command for the dispatcher>");
                default -> server.method_3734().execute(server.method_3739(), line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("[host] Bad line: " + line + " (" + USAGE + ")");
        } catch (IllegalArgumentException e) {
            System.out.println("[host] " + e.getMessage());
        }
    }

    public class_3222 join(String name) {
        // A second join under an online name is refused, whereas Minecraft disconnects the older
        // connection and lets the new one in.
        if (server.method_3760().method_14566(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        class_3222 player = server.method_3760().join(name);
        System.out.println("[host] " + name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerPlayConnectionEvents.Connection(player), null, server);
        return player;
    }

    public void leave(String name) {
        class_3222 player = player(name);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerPlayConnectionEvents.Connection(player), server);
        server.method_3760().leave(name);
        System.out.println("[host] " + name + " left the game");
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static class_1792 item(String id) {
        class_2960 itemId = new class_2960(id);
        if (!class_7923.field_41178.method_10250(itemId)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        return class_7923.field_41178.method_10223(itemId);
    }

    private void give(class_3222 player, class_1792 item, int count) {
        player.method_31548().method_7394(new class_1799(item, count));
        trigger(class_174.INVENTORY_CHANGED, player, "{\"items\":[{\"items\":[\"" + class_7923.field_41178.method_10221(item) + "\"]}]}");
        System.out.println("[host] Gave " + count + " " + class_7923.field_41178.method_10221(item) + " to "
            + player.method_7334().getName());
    }

    /** The player takes count crafted items out of a crafting table's result slot into the inventory. */
    private void craft(class_3222 player, class_1792 item, int count) {
        class_1734 slot = new class_1734(player, new class_8566(3, 3));
        slot.setResult(new class_1799(item, count));
        class_1799 taken = slot.take(count);
        slot.onTake(player, taken);
        player.method_31548().method_7394(taken);
        trigger(class_174.RECIPE_CRAFTED, player, "{\"recipe_id\":\"" + class_7923.field_41178.method_10221(item) + "\"}");
        System.out.println("[host] " + player.method_7334().getName() + " crafted " + count + " "
            + class_7923.field_41178.method_10221(item));
    }

    private void kill(class_3222 player, class_2960 entityId) {
        if (!class_7923.field_41177.method_10250(entityId)) {
            throw new IllegalArgumentException("Unknown entity " + entityId);
        }
        // The entity is created but never added to a world or damaged; only the kill criterion and
        // the after-death event fire, with none of Minecraft's real death handling.
        class_1297 entity = class_7923.field_41177.method_10223(entityId).method_5883(player.method_37908());
        if (!(entity instanceof class_1309 living)) {
            throw new IllegalArgumentException(entityId + " is not a living entity");
        }
        trigger(class_174.PLAYER_KILLED_ENTITY, player, "{\"entity\":{\"type\":\"" + entityId + "\"}}");
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(living, new ServerLivingEntityEvents.DamageSource(player));
        System.out.println("[host] " + player.method_7334().getName() + " killed " + entityId);
    }

    /** Awards every criterion of the advancement (known to the server, or made with one criterion). */
    private void advancement(class_3222 player, class_2960 id) {
        class_161 advancement = server.method_3851().get(id);
        // An unknown id makes a new advancement with one criterion, where Minecraft's advancement
        // command fails for an id it does not know.
        if (advancement == null) {
            advancement = new class_161(id, List.of("done"));
            server.method_3851().add(advancement);
        }
        for (String criterion : advancement.getCriteria()) {
            player.method_14236().method_12878(advancement, criterion);
        }
    }

    /**
     * Fires a vanilla criteria trigger for the player; the event holds what the trigger's conditions are matched on
     * (as in advancement JSON, e.g. {"entity":{"type":"minecraft:zombie"}}).
     */
    private static void trigger(class_174.Trigger trigger, class_3222 player, String event) {
        trigger.trigger(player.method_14236(), JsonParser.parseString(event).getAsJsonObject());
    }

    private void tp(class_3222 player, String[] a) {
        double x = Double.parseDouble(a[2]);
        double y = Double.parseDouble(a[3]);
        double z = Double.parseDouble(a[4]);
        class_3218 from = (class_3218) player.method_37908();
        class_3218 world = from;
        if (a.length > 5) {
            world = server.getWorld(new class_2960(a[5]));
            if (world == null) {
                throw new IllegalArgumentException("Unknown dimension " + a[5]);
            }
        }
        player.teleport(world, x, y, z);
        // Unlike Minecraft's teleport, the optional arguments rewrite the biome at the target and
        // place a structure reaching 16 blocks each way around it.
        if (a.length > 6) {
            world.setBiome(class_2338.containing(x, y, z), new class_2960(a[6]));
        }
        if (a.length > 7) {
            class_3195 structure = server.getRegistries().method_30530(class_7924.field_41246).method_10223(new class_2960(a[7]));
            if (structure == null) {
                throw new IllegalArgumentException("Unknown structure " + a[7]);
            }
            world.method_27056().addStructure(structure, class_2338.containing(x - 16, y - 16, z - 16),
                class_2338.containing(x + 16, y + 16, z + 16));
        }
        if (world != from) {
            trigger(class_174.CHANGED_DIMENSION, player, "{\"from\":\"" + from.method_27983().method_29177() + "\",\"to\":\""
                + world.method_27983().method_29177() + "\"}");
        }
        String location = "{\"position\":{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + z + "},\"dimension\":\""
            + world.method_27983().method_29177() + "\",\"biome\":\"" + world.getBiomeId(class_2338.containing(x, y, z)) + "\""
            + (a.length > 7 ? ",\"structure\":\"" + new class_2960(a[7]) + "\"" : "") + "}";
        trigger(class_174.LOCATION, player, "{\"location\":" + location + ",\"player\":{\"location\":" + location + "}}");
        System.out.println("[host] " + player.method_7334().getName() + " is at " + x + " " + y + " " + z + " in "
            + world.method_27983().method_29177() + ", biome " + world.getBiomeId(class_2338.containing(x, y, z))
            + (a.length > 7 ? ", in a " + a[7] : ""));
    }
}
