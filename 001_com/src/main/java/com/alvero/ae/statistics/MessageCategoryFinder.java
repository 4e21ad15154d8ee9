/*
 * Finds the session's root event table and picks out its data columns named "Message" and
 * "Category", then returns them bundled with that table. When the session has no event table the
 * result is null. If either column is missing, the missing column goes to the requireNonNull
 * checks instead of into a pair.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.StringColumn;

public final class MessageCategoryFinder {

    public static @Nullable2 MessageCategoryPair findMessageCategory(@NotNull ProfilingSession session) {
        EventTable root = session.getEvents().getEventTable();
        if (root == null) {
            return null;
        }
        StringColumn category = null;
        StringColumn message = null;
        // Every data column is scanned, so a later column with the same name replaces an earlier
        // match. The casts assume both named columns are StringColumns; any other column type
        // raises a ClassCastException.
        for (EventColumn column : root.getDataColumns()) {
            if ("Message".equals(column.name)) {
                message = (StringColumn) column;
            } else if ("Category".equals(column.name)) {
                category = (StringColumn) column;
            }
        }
        // Both columns must be found before the pair is built, because the pair's fields are
        // declared non-null.
        Preconditions2.requireNonNull(message);
        Preconditions2.requireNonNull(category);

        return new MessageCategoryPair(
            root,
            message,
            category
        );
    }

    /**
     * Keeps the table together with its two columns, so callers read message and category values
     * from the same table.
     */
    public static final class MessageCategoryPair {
        public final @NotNull EventTable root;
        public final @NotNull StringColumn message;
        public final @NotNull StringColumn category;

        public MessageCategoryPair(@NotNull EventTable root, @NotNull StringColumn message,
                @NotNull StringColumn category)
        {
            this.root = root;
            this.message = message;
            this.category = category;
        }
    }
}
