/*
 * Update result item for a response whose content could not be parsed; constructing one logs the
 * page and the raw text as an error.
 */
package com.alvero.update;

import com.alvero.util2.log.Log;
import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;

public class MalformedContentError implements UpdateItem {
    public MalformedContentError(@NotNull SitePage page, @NotNull String jsonText) {
        Log.error("malformed content; url=" + page + "; content=" + jsonText);
    }
}
