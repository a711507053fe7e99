// Stand-in for Minecraft's LivingEntity (class_1309): health, damage with its invulnerability window, Resistance,
// death (removal 20 ticks later), status effects, the two hands, and a random source.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private float health;
    private final float maxHealth;
    public int field_6008;
    public int field_6235;
    public float field_6241;
    public float field_6259;
    private float lastDamageTaken;
    private float damageTiltYaw;
    private int deathTime;
    private boolean dead;
    private class_1282 lastDamageSource;
    private boolean fallFlying;
    private class_1268 swingingHand;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final class_5819 random = new class_5819(uuid.getMostSignificantBits());
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;

    /** Host: a living entity of the given kind with {@code maxHealth} health. */
    protected class_1309(class_1299<?> type, class_1937 world, float maxHealth) {
        super(type, world);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    /** Whether this entity shrugs off the source (a creative player does). */
    protected boolean isInvulnerableTo(class_1282 source) {
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (world.method_8608() || method_31481() || method_29504() || isInvulnerableTo(source)) {
            return false;
        }
        float dealt;
        if (field_6008 > 10) {
            if (amount <= lastDamageTaken) {
                return false;
            }
            dealt = amount - lastDamageTaken;
            lastDamageTaken = amount;
        } else {
            dealt = amount;
            lastDamageTaken = amount;
            field_6008 = 20;
            field_6235 = 10;
        }
        class_1293 resistance = effects.get(class_1294.field_5907);
        if (resistance != null) {
            dealt *= Math.max(0, 25 - (resistance.amplifier() + 1) * 5) / 25.0F;
        }
        lastDamageSource = source;
        class_1297 attacker = source.attacker();
        if (attacker != null) {
            damageTiltYaw = (float) (Math.toDegrees(Math.atan2(attacker.method_23321() - method_23321(),
                    attacker.method_23317() - method_23317())) - method_36454());
        }
        method_6033(health - dealt);
        if (method_29504()) {
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
        if (!dead && !method_31481()) {
            dead = true;
            lastDamageSource = source;
        }
    }

    /** Host: the last damage that landed, or null. */
    public class_1282 lastDamageSource() {
        return lastDamageSource;
    }

    public float method_48157() {
        return damageTiltYaw;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** Host: puts a stack in a hand (a player's hands are slots of the inventory). */
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public void method_6104(class_1268 hand) {
        swingingHand = hand;
    }

    /** Host: the hand last swung, or null. */
    public class_1268 swingingHand() {
        return swingingHand;
    }

    public class_5819 method_6051() {
        return random;
    }

    public boolean method_6092(class_1293 effect) {
        class_1293 old = effects.get(effect.effect());
        if (old != null && !effect.beats(old)) {
            return false;
        }
        effects.put(effect.effect(), effect);
        return true;
    }

    /** Host: the running instance of an effect, or null. */
    public class_1293 effect(class_1291 effect) {
        return effects.get(effect);
    }

    public boolean method_6128() {
        return fallFlying;
    }

    /** Host: starts or stops gliding. */
    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    @Override
    protected double gravity() {
        return effects.containsKey(class_1294.field_5906) && method_18798().field_1351 <= 0.0 ? 0.01 : super.gravity();
    }

    /** Host: whether it is removed 20 ticks after dying (players stay for the respawn screen). */
    protected boolean removedAfterDeath() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (field_6008 > 0) {
            field_6008--;
        }
        if (field_6235 > 0) {
            field_6235--;
        }
        effects.values().removeIf(effect -> !effect.tick());
        if (method_29504() && removedAfterDeath() && ++deathTime >= 20 && !method_31481()) {
            method_5650(class_5529.field_26998);
        }
    }
}
