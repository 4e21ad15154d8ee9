package com.alvero.ak.arrayview;

import com.alvero.alloc.Reference;

import org.jetbrains.annotations.NotNull;

/**
 * A hyperlink row of a reference tree: a title that runs callback when clicked. The callback and
 * the sort position col are unset until the view assigns them.
 */
public class TitledSource implements Reference {
  @NotNull
  public final String title;
  public Runnable callback;
  public int col;

  public TitledSource(@NotNull String title) {
    // The title is fixed here; only callback and col are set afterwards.
    this.title = title;
  }
}
