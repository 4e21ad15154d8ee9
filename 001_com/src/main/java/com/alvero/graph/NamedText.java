/*
 * Mutable named text block with an enabled flag. The one-argument constructor names it "Noname"
 * and enables it, and the copy constructor copies all three fields.
 */
package com.alvero.graph;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class NamedText {
    private boolean enabled;
    private @NotNull String myName;
    private @NotNull String body;

    public NamedText (@NotNull String name, @NotNull String body, boolean enabled) {
        myName = name;
        this.body = body;
        this.enabled = enabled;
    }

    public NamedText (String body) {
        this("Noname", body, true);
    }

    public NamedText (@NotNull NamedText copy) {
        this(copy.getName(), copy.getBody(), copy.isEnabled());
    }

    public @NotNull String getName () {
        return myName;
    }

    public void setName(@NotNull String name) {
        this.myName = name;
    }

    public @NotNull String getBody () {
        return body;
    }

    /**
     * Splits on newlines, trims each line and drops lines starting with '#'. Blank lines stay as
     * empty strings: "a\n # x\n\nb" gives ["a", "", "b"].
     */
    public @NotNull String[] getLines() {
        return Arrays.stream(this.body.split("\n"))
                .map(String::trim)
                .filter(it -> !it.startsWith("#"))
                .toArray(String[]::new);
    }

    public void setBody (@NotNull String body) {
        this.body = body;
    }

    public boolean isEnabled () {
        return enabled;
    }

    public void setEnabled (boolean enabled) {
        this.enabled = enabled;
    }
}
