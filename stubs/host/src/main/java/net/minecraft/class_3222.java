// Host stand-in: Minecraft's server player (class_3222), written from the mod's callers.
// Adds to the player: the server, a connection that prints titles, stats, advancements and op level.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final Connection field_13987;
    private final class_3442 stats = new class_3442();
    private final class_2985 advancements;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13987 = new Connection(this);
        this.advancements = new class_2985(this);
    }

    public MinecraftServer method_5682() {
        return field_13995;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public class_3442 method_14248() {
        return stats;
    }

    public class_2985 method_14236() {
        return advancements;
    }

    // The mixin target (Mojang name "awardStat"): every stat increase goes through here.
    public void awardStat(class_3445<?> stat, int amount) {
        stats.increaseStat(stat, amount);
    }

    /**
     * The op level is a plain field set by setPermissionLevel, unlike Minecraft, which reads it
     * from the server's operator list.
     */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    // The source used when this player runs a command.
    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), method_5802(), method_51469(), permissionLevel,
            method_7334().getName(), method_5476(), field_13995, this);
    }

    // Moves the player, to another world when it differs from the current one.
    public void teleport(class_3218 target, double x, double y, double z) {
        if (target != world) {
            world.removeEntity(this);
            target.addEntity(this);
        }
        setPos(x, y, z);
    }

    // The player's network connection: title packets sent through it are printed.
    public static class Connection {
        private final class_3222 player;
        private class_5905 timings = new class_5905(10, 70, 20);

        Connection(class_3222 player) {
            this.player = player;
        }

        public class_5905 getTimings() {
            return timings;
        }

        public void method_14364(Object packet) {
            String name = "[" + player.method_7334().getName() + "] ";
            if (packet instanceof class_5905 fade) {
                timings = fade;
            } else if (packet instanceof class_5904 title) {
                System.out.println(name + "(title) " + title.text().getString());
            } else if (packet instanceof class_5903 subtitle) {
                System.out.println(name + "(subtitle) " + subtitle.text().getString());
            } else {
                System.out.println(name + "(packet) " + packet);
            }
        }
    }
}
