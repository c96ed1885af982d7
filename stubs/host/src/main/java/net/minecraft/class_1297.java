// Host stand-in: Minecraft's entity base (class_1297), written from the mod's callers.
package net.minecraft;

import java.util.UUID;
import org.joml.Vector2f;

public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean removed;
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.containing(x, y, z);
    }

    public int method_31477() {
        return class_3532.floor(x);
    }

    public int method_31479() {
        return class_3532.floor(z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    // Rotation as (pitch, yaw).
    public Vector2f method_5802() {
        return new Vector2f(pitch, yaw);
    }

    public float method_17681() {
        return type == null ? 0.6f : type.getWidth();
    }

    public float method_17682() {
        return type == null ? 1.8f : type.getHeight();
    }

    /**
     * Eye height is 0.85 of the height for every entity, so a player gets 1.53, where Minecraft
     * uses 1.62.
     */
    public float method_5751() {
        return method_17682() * 0.85f;
    }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + method_5751(), z);
    }

    // Unit look vector; yaw 0 faces +z, pitch 90 faces down.
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored here and in method_5836, unlike Minecraft, which interpolates from
        // the previous tick.
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_2561 method_5477() {
        // Gives the id path, such as "pig", where Minecraft gives the type's translated name.
        class_2960 id = type == null ? null : class_7923.field_41177.method_10221(type);
        return class_2561.method_43470(id == null ? "entity" : id.method_12832());
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5863() {
        return !removed;
    }

    public void method_31472() {
        removed = true;
        if (world != null) {
            world.removeEntity(this);
        }
    }

    public void tick() {
        field_6012++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5477().getString() + " @ " + x + ", " + y + ", " + z + "]";
    }
}
