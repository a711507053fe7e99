package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.registry.ConnectedBlock;
import cyou.rimuru.shootingstardemo.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_4076;

/**
 * Cutting the stone out from under the sky, chunk by chunk, over a few ticks.
 */
public final class Carving {
    /** How many chunks a carving cuts a tick by default. */
    public static final int CHUNKS_PER_TICK = 12;
    public static final int MAX_TICKET_RADIUS = 32;

    /** Most waiting chunks held through tickets at once. */
    private static final int STREAM_WINDOW = 64;
    /** A carving with at most this many chunks left runs to the end when the world stops. */
    private static final int FINISH_ON_STOP = 600;
    /**
     * Every cut block is overwritten with this state, and sections swapped out whole are refilled
     * with it.
     */
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** Every carving still in progress, ticked until done so it survives its caster. */
    private static final List<Carving> LINGERING = new ArrayList<>();

    /** The floor value meaning "do not cut this column". */
    public static final int UNTOUCHED = Integer.MIN_VALUE;

    /** Whether a block is a star core, which {@link #keepsCores()} spares. */
    public static boolean kept(class_2680 state) {
        return state.method_27852(ModBlocks.STAR_CORE);
    }

    /** Every column inside the shape is cut down below the level's bottom; the rest are untouched. */
    private static Floor throughout(class_3218 level, Inside inside) {
        // This is one below the lowest y. In the bottom section of cut the first row cleared is
        // then max(0, f - base + 1) = 0, so the whole column goes, and the surface step skips this
        // floor as out of the world.
        int bottom = level.method_31607() - 1;
        // Each column is tested at its block centre, so (3, 5) is checked at (3.5, 5.5).
        return (x, z) -> inside.inside(x + 0.5, z + 0.5) ? bottom : UNTOUCHED;
    }

    private final class_3218 level;
    /** What was cast, for the tally. */
    private String name;
    /** Leaves star cores standing instead of cutting them away. */
    private boolean keepsCores;
    private final Floor shape;
    /** Centre of a 5 × 5 patch of columns left standing. */
    private final class_2338 spared;

    /** Optionally rewrites the block each column's floor lands on. */
    private Surface surface;

    /**
     * Chunks and reach are parallel lists: reach.get(i) is the distance in blocks of
     * chunks.get(i), compared against the front in tick. The sort method keeps the two lists
     * paired.
     */
    private final List<class_1923> chunks = new ArrayList<>();
    private final List<Double> reach = new ArrayList<>();
    /** Everything before this index has been tried. */
    private int next;
    /** How many chunks this instance cuts a tick. */
    private int perTick = CHUNKS_PER_TICK;
    /** Reached before their chunk loaded; tried again on later ticks. */
    private final List<Integer> waiting = new ArrayList<>();
    /** Indexes of the waiting chunks currently held through {@link #tickets}. */
    private final Set<Integer> held = new HashSet<>();
    /** Loads waiting chunks while streaming. */
    private Tickets tickets;
    /** Tick counter; while streaming, every waiter is retried only every 20th tick. */
    private int sweeps;
    private boolean lazy;

    private long removed;
    private int swapped;
    /**
     * -1 means the carving has not been ticked yet; the logged time runs from the first tick.
     */
    private long started = -1L;

    private Carving(class_3218 level, String name, Floor shape, class_2338 spared) {
        this.level = level;
        this.name = name;
        this.shape = shape;
        this.spared = spared;
    }

    /** Cuts every column within {@code radius} of {@code at} down to the bottom of the world. */
    public Carving(class_3218 level, class_243 at, double radius, class_2338 spared) {
        this(level, "The Shooting Star",
                throughout(level, (x, z) -> sqr(x - at.field_1352) + sqr(z - at.field_1350) <= radius * radius), spared);
        // This is the square of chunks covering the circle's bounding box; each is tested below.
        int c0x = class_4076.method_42615(at.field_1352 - radius);
        int c1x = class_4076.method_42615(at.field_1352 + radius);
        int c0z = class_4076.method_42615(at.field_1350 - radius);
        int c1z = class_4076.method_42615(at.field_1350 + radius);
        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                // a chunk is kept when its nearest block is inside the circle; it is ordered by its centre.
                double nearX = Math.max(x * 16.0, Math.min(at.field_1352, x * 16.0 + 16.0)) - at.field_1352;
                double nearZ = Math.max(z * 16.0, Math.min(at.field_1350, z * 16.0 + 16.0)) - at.field_1350;
                // A radius 10 circle at (0, 0) keeps chunk (0, 0) because its nearest point is at
                // distance 0. The chunk is ordered at 11.3, its centre (8, 8), so a front has to
                // pass the centre before it is cut.
                if (nearX * nearX + nearZ * nearZ <= radius * radius) {
                    add(new class_1923(x, z),
                            Math.sqrt(sqr(x * 16.0 + 8.0 - at.field_1352) + sqr(z * 16.0 + 8.0 - at.field_1350)));
                }
            }
        }
        sort();
    }

    /**
     * Cuts each column out to {@code radius} blocks down to the given {@code floor}, and lets
     * {@code surface} rewrite the block each floor lands on.
     */
    public static Carving flatten(class_3218 level, class_243 at, double radius, Floor floor, Surface surface, class_2338 spared) {
        Carving carving = new Carving(level, "Seven Stars", floor, spared);
        carving.surface = surface;
        int c0x = class_4076.method_42615(at.field_1352 - radius);
        int c1x = class_4076.method_42615(at.field_1352 + radius);
        int c0z = class_4076.method_42615(at.field_1350 - radius);
        int c1z = class_4076.method_42615(at.field_1350 + radius);
        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                // distance from the centre to the chunk's nearest block, not the chunk's centre:
                // a corner inside the circle keeps its chunk.
                double nearX = Math.max(x * 16.0, Math.min(at.field_1352, x * 16.0 + 16.0));
                double nearZ = Math.max(z * 16.0, Math.min(at.field_1350, z * 16.0 + 16.0));
                double near = Math.sqrt((nearX - at.field_1352) * (nearX - at.field_1352)
                        + (nearZ - at.field_1350) * (nearZ - at.field_1350));
                // Here reach is the nearest-point distance, so the chunk holding the centre sorts
                // at 0. A front reaches each chunk as soon as it touches its nearest corner.
                if (near <= radius) {
                    carving.add(new class_1923(x, z), near);
                }
            }
        }
        carving.sort();
        return carving;
    }

    /**
     * Sets {@code blocks} straight into their chunk sections, each connected to its neighbours
     * (the other painted blocks first, the world otherwise), then relights and resends every
     * touched chunk.
     */
    public static void paint(class_3218 level, Map<class_2338, class_2680> blocks) {
        Long2ObjectOpenHashMap<List<Map.Entry<class_2338, class_2680>>> byChunk = new Long2ObjectOpenHashMap<>();
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2338 at = e.getKey();
            // Positions outside the world's height have no section and are dropped without a word.
            if (at.method_10264() >= level.method_31607() && at.method_10264() <= level.method_31600() - 1) {
                // Grouping by chunk lets each chunk be fetched, lit and resent once, however many
                // blocks land in it.
                byChunk.computeIfAbsent(class_1923.method_37232(at), k -> new ArrayList<>()).add(e);
            }
        }

        class_3227 light = level.method_14178().method_17293();
        for (Long2ObjectMap.Entry<List<Map.Entry<class_2338, class_2680>>> group : byChunk.long2ObjectEntrySet()) {
            class_1923 pos = new class_1923(group.getLongKey());
            class_2818 chunk = level.method_8497(pos.field_9181, pos.field_9180);
            class_2826[] sections = chunk.method_12006();
            boolean[] touched = new boolean[sections.length];
            for (Map.Entry<class_2338, class_2680> e : group.getValue()) {
                class_2338 at = e.getKey();
                int i = chunk.method_31602(at.method_10264());
                // Any block entity at the spot is dropped before the block under it is replaced.
                if (chunk.method_8321(at) != null) {
                    chunk.method_12041(at);
                }
                // Neighbours come from the painted map first, so blocks painted in the same call
                // join each other in whatever order they are written.
                class_2680 state = ConnectedBlock.connect(e.getValue(), at, n ->
                        blocks.containsKey(n) ? blocks.get(n) : level.method_8320(n));
                // The & 15 gives the local coordinate for negative positions too: x = -1 gives 15.
                sections[i].method_12256(at.method_10263() & 15, at.method_10264() & 15, at.method_10260() & 15, state, false);
                touched[i] = true;
            }
            for (int i = 0; i < sections.length; i++) {
                if (touched[i]) {
                    // Only touched sections are reported to the lighting, before the chunk-wide
                    // relight below.
                    light.method_15551(class_4076.method_18681(pos, level.method_31604(i)), sections[i].method_38292());
                }
            }
            relight(level, chunk);
        }
    }

    public Carving named(String name) {
        this.name = name;
        return this;
    }

    public Carving keepsCores() {
        this.keepsCores = true;
        return this;
    }

    /** Advance this many chunks a tick instead of the default {@link #CHUNKS_PER_TICK}. */
    public Carving perTick(int count) {
        // A count of 0 or less becomes 1, so every tick can still make progress.
        this.perTick = Math.max(1, count);
        return this;
    }

    /** Only cut chunks that are already loaded; the rest wait until they are. */
    public Carving lazy() {
        this.lazy = true;
        return this;
    }

    /**
     * {@link #lazy}, but the waiting chunks are loaded through the given tickets and cut when
     * they arrive.
     */
    public Carving streaming(Tickets tickets) {
        this.tickets = tickets;
        // Tickets are only consulted while lazy, so streaming has to imply lazy.
        this.lazy = true;
        return this;
    }

    /** Keeps a carving going after its caster is gone, ticked until done. */
    public static void linger(Carving carving) {
        // A carving listed twice would be ticked twice a server tick, so duplicates are refused.
        if (carving != null && !carving.done() && !LINGERING.contains(carving)) {
            LINGERING.add(carving);
        }
    }

    public static void tickLingering() {
        // Lingering carvings cut with no front limit and drop out on the tick they finish.
        LINGERING.removeIf(carving -> {
            carving.tick(Double.MAX_VALUE);
            return carving.done();
        });
    }

    public static int lingering() {
        return LINGERING.size();
    }

    /** Stops every lingering carving; the world is stopping under it. */
    public static void stopAll() {
        for (Carving carving : LINGERING) {
            // Stop may run a small carving to its end here, which can take a while.
            carving.stop();
        }
        LINGERING.clear();
    }

    /**
     * Runs to the end when at most {@link #FINISH_ON_STOP} chunks are left; otherwise cuts every
     * chunk that is loaded right now, once, and leaves the rest as they are.
     */
    public void stop() {
        if (done()) {
            return;
        }
        // Untried and waiting chunks both count: 500 untried plus 100 waiting gives 600, which
        // still finishes.
        if (chunks.size() - next + waiting.size() <= FINISH_ON_STOP) {
            finish();
            return;
        }
        // one pass over the chunks not yet tried and the waiters; the unloaded ones are left as they were.
        while (next < chunks.size()) {
            waiting.add(next++);
        }
        int left = 0;
        for (int i : waiting) {
            class_1923 pos = chunks.get(i);
            class_2818 chunk = level.method_14178().method_21730(pos.field_9181, pos.field_9180);
            if (chunk != null) {
                cut(chunk);
            } else {
                left++;
            }
        }
        waiting.clear();
        // No later tick will release these tickets, so every held chunk is let go here.
        if (tickets != null) {
            for (int i : held) {
                tickets.release(chunks.get(i));
            }
            held.clear();
        }
        ShootingStarDemo.LOGGER.info("{} stopped with the world: {} of its {} chunks were never loaded and stay as they were",
            name, left, chunks.size());
    }

    /** The chunks this carving covers, nearest first. */
    public List<class_1923> chunks() {
        return Collections.unmodifiableList(chunks);
    }

    /** Cuts every remaining chunk now, loading whatever is not loaded yet. */
    public void finish() {
        // Clearing lazy makes tick use the loading lookup. The loop only ends when done() holds.
        this.lazy = false;
        while (!done()) {
            tick(Double.MAX_VALUE);
        }
        // Anything still held is released so no ticket outlives the carving.
        if (tickets != null) {
            for (int i : held) {
                tickets.release(chunks.get(i));
            }
            held.clear();
        }
    }

    private void add(class_1923 pos, double distance) {
        chunks.add(pos);
        reach.add(distance);
    }

    /** Orders the chunks by their distance, nearest first. */
    private void sort() {
        // The sort works on an array of indexes and then rebuilds both lists, so chunks and reach
        // stay paired. Arrays.sort on objects is stable, so chunks at equal distance keep their
        // x-then-z scan order.
        Integer[] order = new Integer[chunks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingDouble(reach::get));
        List<class_1923> c = new ArrayList<>(chunks);
        List<Double> r = new ArrayList<>(reach);
        chunks.clear();
        reach.clear();
        for (int i : order) {
            chunks.add(c.get(i));
            reach.add(r.get(i));
        }
    }

    public boolean done() {
        // The carving is finished only when nothing is untried and nothing is waiting.
        return next >= chunks.size() && waiting.isEmpty();
    }

    /** Cuts with no limit on how far out. */
    public void tick() {
        tick(Double.MAX_VALUE);
    }

    /**
     * @param front how far out cutting may reach this tick, in blocks from the centre. Chunks
     *     beyond it are left for later ticks.
     */
    public void tick(double front) {
        if (started < 0) {
            started = System.nanoTime();
        }
        int budget = perTick;
        // while streaming, only held waiters are retried, except on every 20th tick.
        boolean all = !lazy || tickets == null || sweeps++ % 20 == 0;
        Iterator<Integer> it = waiting.iterator();
        // Waiters are served before new chunks, so older chunks get the budget first. Only a
        // successful cut spends budget.
        while (it.hasNext() && budget > 0) {
            int i = it.next();
            // Unheld waiters are not being loaded, so they are only looked at on sweep ticks.
            if (!all && !held.contains(i)) {
                continue;
            }
            class_1923 pos = chunks.get(i);
            class_2818 chunk = lazy
                    ? level.method_14178().method_21730(pos.field_9181, pos.field_9180)
                    : level.method_8497(pos.field_9181, pos.field_9180);
            if (chunk != null) {
                cut(chunk);
                it.remove();
                letGo(i);
                budget--;
            }
        }
        // Because chunks are sorted, the first chunk beyond the front stops the loop. A chunk that
        // is missing joins the waiters without spending budget.
        while (budget > 0 && next < chunks.size() && reach.get(next) <= front) {
            class_1923 pos = chunks.get(next);
            class_2818 chunk = lazy
                    ? level.method_14178().method_21730(pos.field_9181, pos.field_9180)
                    : level.method_8497(pos.field_9181, pos.field_9180);
            if (chunk == null) {
                waiting.add(next);
            } else {
                cut(chunk);
                budget--;
            }
            next++;
        }
        if (tickets != null && lazy) {
            // hold tickets for the earliest waiters, up to the window.
            for (int i = 0; i < waiting.size() && held.size() < STREAM_WINDOW; i++) {
                if (held.add(waiting.get(i))) {
                    tickets.hold(chunks.get(waiting.get(i)));
                }
            }
        }
        if (done()) {
            ShootingStarDemo.LOGGER.info("{} cut {} whole sections and {} rim blocks out of {} chunks in {} ms",
                    name, swapped, removed, chunks.size(), (System.nanoTime() - started) / 1_000_000L);
        }
    }

    private void letGo(int index) {
        // held is only filled while tickets is set, so tickets is never used when it is null.
        if (held.remove(index)) {
            tickets.release(chunks.get(index));
        }
    }

    /** The shape's floor for a column, or {@link #UNTOUCHED} around the spared position. */
    private int floorAt(int x, int z) {
        // A distance of at most 2 each way gives a 5 × 5 patch. It is checked before the shape, so
        // it wins over any floor.
        if (spared != null && Math.abs(x - spared.method_10263()) <= 2 && Math.abs(z - spared.method_10260()) <= 2) {
            return UNTOUCHED;
        }
        return shape.floor(x, z);
    }

    private void cut(class_2818 chunk) {
        class_1923 pos = chunk.method_12004();
        // The floor each column wants, read once; a chunk with nothing to cut is left whole.
        int[] floor = new int[256];
        int count = 0, highest = Integer.MIN_VALUE;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int f = floorAt(pos.method_8326() + lx, pos.method_8328() + lz);
                floor[(lx << 4) | lz] = f;
                if (f != UNTOUCHED) {
                    count++;
                    highest = Math.max(highest, f);
                }
            }
        }
        // A chunk with no cut columns is not relit or resent.
        if (count == 0) {
            return;
        }
        class_3227 light = level.method_14178().method_17293();
        class_2826[] sections = chunk.method_12006();
        for (int i = 0; i < sections.length; i++) {
            class_2826 section = sections[i];
            if (section.method_38292()) {
                continue;
            }
            // base is the lowest block y of section i.
            int base = class_4076.method_18688(level.method_31604(i));
            boolean keeps = keepsCores && section.method_19523(Carving::kept);
            // A section is swapped only if all 256 columns are cut and every floor lies below it,
            // with no core to keep. With floors at 63, the section at 64 is swapped and the
            // section at 48 is cut block by block.
            if (count == 256 && base > highest && !keeps) {
                // every column's floor is below this section, so it is swapped for an empty one.
                swapped++;
                sections[i] = new class_2826(new class_2841<>(class_2248.field_10651, AIR,
                        class_2841.class_6563.field_34569), section.method_38294());
            } else {
                boolean changed = false;
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        int f = floor[(lx << 4) | lz];
                        // The top row is base + 15: with base 64, a floor of 79 leaves nothing to
                        // cut and a floor of 78 cuts only row 15.
                        if (f == UNTOUCHED || f >= base + 15) {
                            // nothing of this column in this section lies above its floor.
                            continue;
                        }
                        // The first row cleared is the one above the floor: base 64 and floor 70
                        // clear rows 7 to 15, which is y 71 to 79.
                        for (int ly = Math.max(0, f - base + 1); ly < 16; ly++) {
                            if (keeps && kept(section.method_12254(lx, ly, lz))) {
                                continue;
                            }
                            // The previous state decides whether this write counts as a removed
                            // block.
                            if (!section.method_12256(lx, ly, lz, AIR, false).method_26215()) {
                                removed++;
                                changed = true;
                            }
                        }
                    }
                }
                // Sections left as they were skip the light update.
                if (!changed) {
                    continue;
                }
            }
            light.method_15551(class_4076.method_18681(pos, level.method_31604(i)), sections[i].method_38292());
        }
        // let the surface rewrite the block each floor lands on.
        if (surface != null) {
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    int f = floor[(lx << 4) | lz];
                    // Floors outside the world have no block to rewrite, such as the bottom - 1
                    // floor of throughout.
                    if (f == UNTOUCHED || f < level.method_31607() || f > level.method_31600() - 1) {
                        continue;
                    }
                    // f & 15 is the row inside that section: f = -3 gives 13.
                    class_2826 section = sections[chunk.method_31602(f)];
                    if (section.method_38292()) {
                        continue;
                    }
                    class_2680 was = section.method_12254(lx, f & 15, lz);
                    class_2680 now = was.method_26215() || (keepsCores && kept(was)) ? null
                            : surface.at(pos.method_8326() + lx, f, pos.method_8328() + lz, was);
                    // A null answer or the same state writes nothing.
                    if (now != null && now != was) {
                        section.method_12256(lx, f & 15, lz, now, false);
                    }
                }
            }
        }
        // block entities above the floor go with their blocks.
        for (class_2338 at : new ArrayList<>(chunk.method_12021())) {
            // This uses floorAt, so block entities in the spared patch stay. A block entity goes
            // only strictly above its floor, matching the rows cleared above.
            int f = floorAt(at.method_10263(), at.method_10260());
            if (f != UNTOUCHED && at.method_10264() > f) {
                chunk.method_12041(at);
            }
        }
        relight(level, chunk);
    }

    /**
     * Recomputes an edited chunk's heightmaps and light, then resends it with its light to every
     * player watching it.
     */
    static void relight(class_3218 level, class_2818 chunk) {
        class_1923 pos = chunk.method_12004();
        class_3227 light = level.method_14178().method_17293();
        // Every heightmap type is recomputed, not only the ones a cut obviously touches.
        class_2902.method_16684(chunk, EnumSet.allOf(class_2902.class_2903.class));
        chunk.method_51522();
        light.method_51471(pos);
        chunk.method_12008(true);

        // A single packet is built and sent to every player watching the chunk.
        class_2672 packet = new class_2672(chunk, light, null, null);
        for (class_3222 player : level.method_14178().field_17254.method_17210(pos, false)) {
            player.field_13987.method_14364(packet);
        }
    }

    private static double sqr(double x) {
        return x * x;
    }

    private interface Inside {
        boolean inside(double x, double z);
    }

    /** Rewrites the block a column's floor lands on. */
    public interface Surface {
        /** The state {@code was} should become, or {@code null} to leave it as it is. */
        class_2680 at(int x, int y, int z, class_2680 was);
    }

    /** Where each column is cut down to; everything above its floor goes. */
    public interface Floor {
        /** The column's floor height, or {@link #UNTOUCHED} to leave it as it stands. */
        int floor(int x, int z);
    }

    /** Holds chunks loaded while they wait to be cut, and lets them go afterwards. */
    public interface Tickets {
        void hold(class_1923 pos);
        void release(class_1923 pos);
    }
}
