package com.alvero.filter;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.naming.ValueNames;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.RegexFactory;
import com.alvero.ae.inspect.ArrayTextDecoder;

import java.util.regex.Matcher;

public abstract class StringMatchFilter extends Filter {
    @NotNull
    private final MemPartMarker input;
    @NotNull
    private final Matcher pattern;
    private final boolean matchValues;
    private final boolean matchNames;
    private final String attributeName;
    private final boolean matchComments;
    public static final Matcher NEVER_MATCH = RegexFactory.createMatcher("$\u0000^");

    public StringMatchFilter(@NotNull MemPartMarker input, @NotNull String pattern, boolean multiline, boolean ignoreCase, boolean matchValues,
                             boolean matchNames, String attributeName, boolean matchComments) {
        this(input, RegexFactory.compileWith(pattern, multiline, ignoreCase), matchValues,
                matchNames, attributeName, matchComments);
    }

    public StringMatchFilter(@NotNull MemPartMarker input, @NotNull Matcher pattern, boolean matchValues, boolean matchNames, @Nullable String attributeName, boolean matchComments) {
        this.input = input;
        this.pattern = pattern;
        this.matchValues = matchValues;
        this.matchNames = matchNames;
        this.attributeName = attributeName;
        this.matchComments = matchComments;
    }

    @Override
    @NotNull
    public final MemPartMarker evaluate(@NotNull Heap heap) {
        MemPartMarker marker = heap.newMarker();
        int maxTextLength = 1048576;
        ArrayTextDecoder decoder = null;
        if (this.attributeName != null) {
            decoder = new ArrayTextDecoder(heap, maxTextLength);
        }

        int i = 0;
        BitIterator it = this.input.iterator();

        while (it.advance()) {
            int id = it.current();
            String name = heap.getValueText(id, true);
            boolean matched = false;
            if (name != null) {
                boolean unnamedOrNotReal;
                boolean isInstance = heap.isInstance(id);
                unnamedOrNotReal = !isInstance;

                if ((isInstance && this.matchValues || unnamedOrNotReal && this.matchNames)
                        && this.pattern.reset(name).find()) {
                    marker.mark(id);
                    matched = true;
                }
            } else if (this.attributeName != null) {
                if (decoder.isTextAvailable(id)) {
                    int len = heap.getValueLength(id, 0);
                    len = Math.min(len, maxTextLength);
                    String text = decoder.decodeText(this.attributeName, id, 0L, len);
                    if (text != null && this.pattern.reset(text).find()) {
                        marker.mark(id);
                        matched = true;
                    }
                }
            } else {
                ValueNames valueNames = heap.valueNames;
                if (valueNames != null && valueNames.hasNames(id)) {
                    name = valueNames.getNameOf(id);
                    String comment = valueNames.getCommentOf(id);
                    if (this.pattern.reset(name).find() || this.pattern.reset(comment).find()) {
                        marker.mark(id);
                        matched = true;
                    }
                }
            }

            if (!matched && this.matchComments) {
                ValueFormatter arrayLayout = heap.getClassMetadataOf(id).getArrayLayout();
                if (arrayLayout != null) {
                    String string = arrayLayout.valueString(heap, id);
                    if (this.pattern.reset(string).find()) {
                        marker.mark(id);
                    }
                }
            }

            if (i % 10000 == 0) {
                this.reportProgress(i);
            }

            ++i;
        }

        return marker;
    }

    protected abstract void reportProgress(int processed);
}
