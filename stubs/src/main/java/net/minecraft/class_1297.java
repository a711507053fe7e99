// Stand-in for Minecraft's Entity (class_1297): something in a world with a position, a box from its kind's size,
// velocity, a simple fall under gravity onto solid blocks, command tags, riding, and removal (class_5529 says why).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private int id = NEXT_ID.incrementAndGet();
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private double prevX, prevY, prevZ;
    private float yaw, pitch;
    public float field_5982;
    public float field_6004;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private boolean noGravity;
    private class_5529 removalReason;
    private final Set<String> commandTags = new HashSet<>();
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private boolean sneaking;
    public boolean field_6037;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public int method_5628() {
        return id;
    }

    /** Takes the network id the server gave this entity (the client's copy of it). */
    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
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

    public class_243 method_30950(float tickDelta) {
        return new class_243(prevX + (x - prevX) * tickDelta, prevY + (y - prevY) * tickDelta, prevZ + (z - prevZ) * tickDelta);
    }

    public float method_5751() {
        return type.method_18386().field_18068 * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0.0, method_5751(), 0.0);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public float method_5705(float tickDelta) {
        return field_5982 + (yaw - field_5982) * tickDelta;
    }

    public float method_5695(float tickDelta) {
        return field_6004 + (pitch - field_6004) * tickDelta;
    }

    /** The unit vector the entity looks along: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_5836(tickDelta);
        // includeFluids is ignored here, so the ray stops only at blocks, whereas Minecraft's
        // raycast also stops at fluids when it is true.
        return world.raycastBlocks(eye, eye.method_1019(method_5720().method_1021(maxDistance)));
    }

    public class_238 method_5829() {
        return type.method_18386().method_30231(x, y, z);
    }

    public float method_17681() {
        return type.method_18386().field_18067;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
            method_5848();
            for (class_1297 passenger : new ArrayList<>(passengers)) {
                passenger.method_5848();
            }
            world.removeEntity(this);
        }
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    /** Host: why it was removed, or null. */
    public class_5529 removalReason() {
        return removalReason;
    }

    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(passengers);
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    private class_1297 rootVehicle() {
        class_1297 root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean method_5794(class_1297 other) {
        return rootVehicle() == other.rootVehicle();
    }

    public boolean method_48105(class_3218 destination, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // Crossing into another world moves this same object, whereas Minecraft makes a copy of
        // the entity in the destination and removes this one. The call always returns true.
        if (destination != world) {
            world.removeEntity(this);
            world = destination;
            destination.addEntity(this);
        }
        method_5848();
        setPosition(x, y, z);
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        method_36456(yaw);
        method_36457(pitch);
        return true;
    }

    /** Lands: the stand-in has no fall damage, so keeps no fall distance to reset. */
    public void method_38785() {
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Host: whether gravity is off. */
    public boolean hasNoGravity() {
        return noGravity;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    /** Host: moves it, without physics. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** Host: sets whether it sneaks. */
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Whether gravity pulls it this tick. */
    protected boolean falls() {
        return !noGravity && vehicle == null;
    }

    /** How much it speeds downward each tick while falling. */
    protected double gravity() {
        return 0.08;
    }

    /** Host: one game tick: moves along its velocity, falling onto and stopping at solid blocks. */
    public void tick() {
        // Minecraft's Entity.tick does not itself move the entity along its velocity. Here every
        // entity does, with gravity, block collision and drag, in the order shown.
        prevX = x;
        prevY = y;
        prevZ = z;
        field_5982 = yaw;
        field_6004 = pitch;
        if (vehicle != null) {
            setPosition(vehicle.x, vehicle.y + vehicle.type.method_18386().field_18068, vehicle.z);
            return;
        }
        double vx = velocity.field_1352, vy = velocity.field_1351, vz = velocity.field_1350;
        if (falls()) {
            vy -= gravity();
        }
        class_238 box = method_5829();
        if (vx != 0.0 || vz != 0.0) {
            class_238 moved = new class_238(box.minX + vx, box.minY, box.minZ + vz, box.maxX + vx, box.maxY, box.maxZ + vz);
            if (world.method_8587(this, moved)) {
                x += vx;
                z += vz;
            } else {
                vx = 0.0;
                vz = 0.0;
            }
        }
        if (vy != 0.0) {
            double floor = world.floorBelow(method_5829(), y + vy);
            if (vy < 0.0 && floor > y + vy) {
                y = floor;
                vy = 0.0;
            } else if (vy > 0.0 && !world.method_8587(this, method_5829().method_18804(new class_243(0.0, vy, 0.0)))) {
                vy = 0.0;
            } else {
                y += vy;
            }
        }
        onGround = world.floorBelow(method_5829(), y - 1.0E-3) >= y - 1.0E-3;
        double drag = onGround ? 0.546 : 0.91;
        velocity = new class_243(vx * drag, vy * 0.98, vz * drag);
    }

    @Override
    public String toString() {
        return type + "#" + id + " at " + method_19538();
    }

    public enum class_5529 {
        field_26998, field_26999,
        /** Host: unloaded with the world. */
        UNLOADED
    }
}
