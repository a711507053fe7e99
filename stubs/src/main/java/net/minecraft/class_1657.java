// Stand-in for Minecraft's PlayerEntity (class_1657): a named player with abilities set by game mode, an inventory
// whose selected hotbar slot and off-hand slot are the hands, and mining rules (suitable tool, tool speed).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();
    private GameMode gameMode = GameMode.SURVIVAL;

    /** Host: a player of the given name, with the offline-mode UUID that name gives. */
    protected class_1657(class_1937 world, String name) {
        super(class_1299.PLAYER, world, 20.0F);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    public boolean method_7337() {
        return gameMode == GameMode.CREATIVE;
    }

    @Override
    public boolean method_7325() {
        return gameMode == GameMode.SPECTATOR;
    }

    /** Host: switches game mode and the abilities that come with it. */
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        boolean free = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        abilities.field_7478 = free;
        abilities.field_7480 = free;
        abilities.field_7479 = mode == GameMode.SPECTATOR || free && abilities.field_7479;
        method_7355();
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** Tells the player's client its abilities: the stand-in's client takes the game mode each tick instead. */
    public void method_7355() {
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_5438(inventory.field_7545);
    }

    @Override
    public class_1799 method_6079() {
        return inventory.method_5438(class_1661.OFF_HAND);
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        inventory.setStack(hand == class_1268.field_5808 ? inventory.field_7545 : class_1661.OFF_HAND, stack);
    }

    public void method_23670() {
        setFallFlying(false);
    }

    public boolean method_7305(class_2680 state) {
        return !state.requiresTool() || method_6047().method_7909().isSuitableFor(state);
    }

    public float method_7351(class_2680 state) {
        return method_6047().method_7909().miningSpeed(state);
    }

    @Override
    protected boolean isInvulnerableTo(class_1282 source) {
        return abilities.field_7480;
    }

    @Override
    protected boolean removedAfterDeath() {
        return false;
    }

    @Override
    protected boolean falls() {
        return super.falls() && !abilities.field_7479;
    }

    /** Host: the four game modes. */
    public enum GameMode {
        SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
    }
}
