/*
 * Update result item for a check that threw; construction logs the page and the exception and
 * records whether the cause was a missing file.
 */
package com.alvero.update;

import com.alvero.util2.log.Log;
import com.alvero.util2.net.SitePage;

import java.io.FileNotFoundException;

import org.jetbrains.annotations.NotNull;

public class UpdateCheckFailure implements UpdateItem {
    /**
     * True for FileNotFoundException or any subclass of it, which sets a missing resource apart
     * from other failures.
     */
    final boolean fileNotFound;

    public UpdateCheckFailure(@NotNull SitePage page, @NotNull Exception e) {
        fileNotFound = e instanceof FileNotFoundException;
        Log.error("update check failed; url=" + page, e);
    }
}
