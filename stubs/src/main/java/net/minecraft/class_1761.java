// Stand-in for Minecraft's ItemGroup (class_1761): a creative tab with a title, an icon and entries, built by
// class_7913; its stacks are its own entries followed by what Fabric's ItemGroupEvents add for its key.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

public final class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final EntryCollector entries;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, EntryCollector entries) {
        this.displayName = displayName;
        this.icon = icon;
        this.entries = entries;
    }

    /** Host: the tab's title. */
    public class_2561 displayName() {
        return displayName;
    }

    /** Host: the stacks the tab shows, in order. */
    public List<class_1799> displayStacks() {
        List<class_1799> stacks = new ArrayList<>();
        class_7704 add = item -> stacks.add(new class_1799(item));
        entries.accept(new DisplayContext(), add);
        class_2960 id = class_7923.field_44687.getId(this);
        if (id != null) {
            ItemGroupEvents.modifyEntriesEvent(class_5321.method_29179(class_7923.field_44687.key(), id)).invoker().modifyEntries(add);
        }
        return stacks;
    }

    /** Host: what a tab is being shown for (no feature flags or permissions in the stand-in). */
    public static final class DisplayContext {
    }

    @FunctionalInterface
    public interface EntryCollector {
        void accept(DisplayContext context, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    public static final class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private EntryCollector entries = (context, add) -> {
        };

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(EntryCollector entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entries);
        }
    }
}
