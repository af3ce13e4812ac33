// Stand-in for the game's chat text (the game is not served here): a literal with an optional
// colour and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 color;

    private class_2561(String text) {
        this.text = text;
    }

    /** A literal text. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    /** An empty text. */
    public static class_2561 method_43473() {
        return new class_2561("");
    }

    /** Appends a text. */
    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Sets the colour. */
    public class_2561 method_27692(class_124 color) {
        this.color = color;
        return this;
    }

    /** The plain text, without colours. */
    public String getString() {
        StringBuilder plain = new StringBuilder(text);
        siblings.forEach(sibling -> plain.append(sibling.getString()));
        return plain.toString();
    }

    /** The text as shown, each colour as its § code and a §r after the coloured part. */
    @Override
    public String toString() {
        StringBuilder shown = new StringBuilder(color == null ? "" : "§" + color.code).append(text);
        siblings.forEach(shown::append);
        return color == null ? shown.toString() : shown.append("§r").toString();
    }
}
