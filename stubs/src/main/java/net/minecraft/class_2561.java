// Stand-in for Minecraft's Text (class_2561): a styled piece of chat text with siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return new class_5250("", null, new Object[0]);
    }

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The text's own content, without siblings: the literal, or the translation with its arguments filled in. */
    String contentString();

    class_5250 method_27661();

    default String getString() {
        StringBuilder out = new StringBuilder(contentString());
        for (class_2561 sibling : method_10855()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }
}
