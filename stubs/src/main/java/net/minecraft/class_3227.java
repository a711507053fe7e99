// Stand-in for Minecraft's ServerLightingProvider (class_3227). The stand-in computes no light: it keeps which
// sections were reported empty or not and which chunks were asked to relight, for whoever wants to look.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_3227 {
    private final Map<class_4076, Boolean> sectionEmpty = new HashMap<>();
    private final Set<class_1923> propagated = new LinkedHashSet<>();

    public void method_15551(class_4076 section, boolean empty) {
        sectionEmpty.put(section, empty);
    }

    public void method_51471(class_1923 chunk) {
        propagated.add(chunk);
    }

    /** Host: the last emptiness reported per section. */
    public Map<class_4076, Boolean> sectionEmpty() {
        return sectionEmpty;
    }

    /** Host: the chunks relit so far. */
    public Set<class_1923> propagated() {
        return propagated;
    }
}
