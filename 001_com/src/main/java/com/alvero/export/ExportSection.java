package com.alvero.export;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * A named report section identifier used to classify exported content.
 */
public final class ExportSection {
    public @NotNull final String name;

    public boolean expanded;

    public static final ExportSection EMPTY = new ExportSection("");

    /** The section of a view that has none (the empty one). */
    public static final ExportSection NONE = EMPTY;

    public ExportSection(@NotNull String section) {
        name = section;
    }

    /**
     * Creates the section of a table; dots in the table name become {@code --}.
     */
    public static @NotNull ExportSection tableId(@NotNull String tableFqName) {
        // For example, "a.b.C" becomes "Table--a--b--C".
        return new ExportSection("Table--" + StringUtils.replace(tableFqName, ".", "--"));
    }

    /** Creates the section of a chart. */
    public static @NotNull ExportSection chartId(@NotNull String id) {
        return new ExportSection("Chart--" + id);
    }

    /** Collapses non-alphanumeric characters to single dashes, without leading or trailing dashes. */
    public @NotNull String toCssId() {
        // For example, "Table--a--b" becomes "Table-a-b" and "Chart--x y!" becomes "Chart-x-y". An
        // empty or all-symbol name yields "". Character.isLetterOrDigit also keeps non-ASCII
        // letters.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, n = name.length(); i < n; i++)
            appendIdChar(sb, name.charAt(i));
        // appendIdChar drops leading and repeated dashes but cannot know which dash is last, so a
        // trailing dash is removed here.
        int last = sb.length() - 1;
        while (last >= 0 && sb.charAt(last) == '-')
            sb.deleteCharAt(last--);
        return sb.toString();
    }

    /**
     * Appends a letter or digit as is and any other character as a dash, skipping leading and repeated dashes.
     *
     * @param sb  target builder
     * @param raw source character
     */
    private static void appendIdChar(@NotNull StringBuilder sb, char raw) {
        char c = Character.isLetterOrDigit(raw) ? raw : '-';
        final boolean atStart = sb.length() == 0;
        if (atStart & c == '-')
            return;
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '-' && c == '-')
            return;
        sb.append(c);
    }

    /** The file name suggested when the section is exported: its CSS id, which holds no path characters. */
    public @NotNull String getFileName() {
        return toCssId();
    }
}
