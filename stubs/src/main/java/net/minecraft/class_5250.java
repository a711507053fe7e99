// Stand-in for Minecraft's MutableText (class_5250): literal or translatable content, a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    /** Host: the loaded language, key to pattern with %s / %n$s slots; a missing key reads as itself. */
    public static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Host: the translation key, or null for a literal. */
    public String key() {
        return key;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String contentString() {
        if (literal != null) {
            return literal;
        }
        String pattern = TRANSLATIONS.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.with(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    /**
     * toString here gives the displayed string from getString, unlike Minecraft's MutableText,
     * whose toString prints a debug form of its content, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
