// Stand-in for Minecraft's TextRenderer (class_327): measures, trims and wraps text in the stand-in's bitmap font, whose
// glyphs advance 6 px (5 px wide plus 1 px of spacing), a space 4 px and the narrow marks i l ! . , : ; ' | 2 px.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    private static int advance(int codePoint) {
        if (codePoint == ' ') return 4;
        return "il!.,:;'|".indexOf(codePoint) >= 0 ? 2 : 6;
    }

    public int method_1727(String text) {
        return text.codePoints().map(class_327::advance).sum();
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** The longest start of text no wider than width. */
    public String method_27523(String text, int width) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            if (used + advance(cp) > width) break;
            used += advance(cp);
            end += Character.charCount(cp);
        }
        return text.substring(0, end);
    }

    /** The text broken at spaces into lines no wider than width (a single over-long word is cut). */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (method_1727(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(ordered(line));
                line = word;
                while (method_1727(line) > width) {
                    String head = method_27523(line, width);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    lines.add(ordered(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(ordered(line));
        }
        return lines;
    }

    private static class_5481 ordered(String line) {
        return () -> line;
    }
}
