// Stand-in for Minecraft's PlayerManager (class_3324): the players online.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    /** Host: a player comes online. */
    public void add(class_3222 player) {
        players.add(player);
    }

    /** Host: a player goes offline. */
    public void remove(class_3222 player) {
        players.remove(player);
    }
}
