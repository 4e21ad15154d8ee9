/*
 * Base for generators that load text templates from resources through a ResourceLoader and fill in
 * placeholders. Subclasses implement generate for a repository base path and share the CSS and
 * repository-path markers.
 */
package com.alvero.youmonitor.setup;

import com.alvero.resource.ResourceLoader;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

abstract class TemplateGenerator {
  @NotNull protected static final String CSS_PLACEHOLDER = "__CSS__";
  @NotNull protected static final String REPOSITORY_PATH_PLACEHOLDER = "__REPOSITORY_PATH__";

  @NotNull private final ResourceLoader client;

  public TemplateGenerator(@NotNull ResourceLoader client) {
    this.client = client;
  }

  public abstract void generate(@NotNull String repositoryBase);

  @NotNull
  protected String loadTemplate(@NotNull String sourcePath) {
    // A missing resource goes to Checks.fail(); lines are joined with newlines, and I/O errors are
    // rethrown unchecked.
    try (final InputStream stream = client.openStream(sourcePath)) {
      if (stream == null) {
        Checks.fail();
      }
      return StringUtils.join(FileUtils.readLines(stream), "\n", true);
    }
    catch (final IOException ex) {
      throw new RuntimeException(ex);
    }
  }
}
