/*
 * Base for the instruction writers. It holds the resource opener, the placeholder names the
 * templates share, and a helper that reads a whole text resource. Subclasses implement
 * writeInstructions for an absolute repository directory.
 */
package com.alvero.youmonitor.setup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;

import java.io.IOException;
import java.io.InputStream;

abstract class InstructionsBase {
  @NotNull
  protected static final String CSS_PLACEHOLDER = "__CSS__";
  @NotNull
  protected static final String REPOSITORY_PATH_PLACEHOLDER = "__REPOSITORY_PATH__";
  @NotNull
  private final ResourceOpener resources;

  public InstructionsBase(@NotNull ResourceOpener resources) {
    this.resources = resources;
  }

  public abstract void writeInstructions(@NotNull String repositoryPath);

  @NotNull
  protected String loadResource(@NotNull String name) {
    // A resource the opener cannot find fails at requireNonNull. The lines read are joined with
    // "\n", and I/O errors become an unchecked RuntimeException.
    try (InputStream in = Preconditions2.requireNonNull(resources.openResource(name))) {
      return Strings.join(FileUtils.readAll(in), "\n", true);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
