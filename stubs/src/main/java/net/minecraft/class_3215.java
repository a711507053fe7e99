// Stand-in for Minecraft's ServerChunkManager (class_3215): chunk tickets kept until removed, and the loading they
// ask for: each server tick loads a number of missing chunks within a ticket's radius (or players' view), so a chunk
// a ticket wants arrives some ticks later, as in the game. Loaded chunks stay loaded.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_3215 {
    private final class_3218 world;
    private final class_3227 light = new class_3227();
    public final class_3898 field_17254;
    private final List<Ticket> tickets = new ArrayList<>();
    private int loadsPerTick = 32;

    /** Host: a ticket as added. */
    public record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument) {
    }

    class_3215(class_3218 world) {
        this.world = world;
        this.field_17254 = new class_3898(world);
    }

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.add(new Ticket(type, pos, radius, argument));
    }

    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.remove(new Ticket(type, pos, radius, argument));
    }

    /** Host: every ticket held now. */
    public List<Ticket> tickets() {
        return Collections.unmodifiableList(tickets);
    }

    /** Host: how many chunks tickets may load per server tick (0 stands for a server too busy to load any). */
    public void setLoadsPerTick(int loadsPerTick) {
        this.loadsPerTick = loadsPerTick;
    }

    public class_2818 method_21730(int cx, int cz) {
        return world.loadedChunk(cx, cz);
    }

    public class_3227 method_17293() {
        return light;
    }

    /** Host: loads some of the chunks that tickets and players ask for and are not loaded yet. */
    void tick() {
        int budget = loadsPerTick;
        List<Ticket> wanted = new ArrayList<>(tickets);
        for (class_3222 player : world.method_18456()) {
            wanted.add(new Ticket(null, new class_1923(class_2338.method_49638(player.method_19538())), 2, player));
        }
        for (Ticket ticket : wanted) {
            for (int d = 0; d <= ticket.radius() && budget > 0; d++) {
                for (int x = -d; x <= d && budget > 0; x++) {
                    for (int z = -d; z <= d && budget > 0; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) == d
                                && !world.isChunkLoaded(ticket.pos().field_9181 + x, ticket.pos().field_9180 + z)) {
                            world.method_8497(ticket.pos().field_9181 + x, ticket.pos().field_9180 + z);
                            budget--;
                        }
                    }
                }
            }
        }
    }
}
