/*
 * Holds an immutable help reference made of a page, an optional anchor and a base path. It renders
 * the reference either as a page-plus-anchor id or as a URL under the base path. Every with-style
 * method returns a new instance that keeps the page and base path, so shared instances such as
 * DEFAULT_TOPIC are never altered.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Internal helper to build strings like 'page#anchor'
 *
 * DO NOT MAKE MUTABLE
 */
public final class HelpText {
  /**
   * Empty page, no anchor and the default base path; MessageItem.EMPTY is built on it.
   */
  public static final @NotNull HelpText DEFAULT_TOPIC = new HelpText();
  private final @NotNull String page;
  private final @Nullable2 String anchor;
  private final @NotNull String baseUrl;

  public HelpText(@NotNull String page) {
    this(page, null, "/docs/java-profiler/2026.3/help");
  }

  public HelpText(@NotNull String page, @NotNull String baseUrl) {
    this(page, null, baseUrl);
  }

  public HelpText(@NotNull String page, @Nullable2 String anchor, @NotNull String baseUrl) {
    this.page = page;
    this.anchor = anchor;
    this.baseUrl = baseUrl;
  }

  private HelpText() {
    this("", "/docs/java-profiler/2026.3/help");
  }

  public @NotNull String getPage() {
    return page;
  }

  public @Nullable2 String getAnchor() {
    return anchor;
  }

  /**
   * Without an anchor this is just the page: "intro" stays "intro", while adding the anchor
   * "setup" gives "intro#setup".
   */
  public @NotNull String getFullPath() {
    var buf = new StringBuilder();
    buf.append(page);

    if (anchor != null) {
      buf.append('#').append(anchor);
    }

    return buf.toString();
  }

  public static @NotNull HelpText parse(@NotNull String help) {
    // Splits at the first '#', so "a#b#c" yields page "a" and anchor "b#c", and "a#" yields an
    // empty rather than null anchor; parsed values always get the default base path.
    int index = help.indexOf('#');
    if (index != -1) {
      String folder = help.substring(0, index);
      String link = help.substring(index + 1);
      return new HelpText(folder).withAnchor(link);
    } else {
      return new HelpText(help, null, "/docs/java-profiler/2026.3/help");
    }
  }

  public @NotNull String toUrl() {
    // For base "/h", page "intro" and anchor "setup" this gives "/h/intro.jsp#setup"; without an
    // anchor the '#' part is left off.
    return baseUrl + "/" + page + ".jsp" + (anchor != null ? "#" + anchor : "");
  }

  /**
   * Replaces any existing anchor instead of appending to it.
   */
  public @NotNull HelpText withAnchor(@NotNull String anchor) {
    return new HelpText(page, anchor, baseUrl);
  }

  public @NotNull HelpText withFragment(@NotNull String anchor) { return withAnchor(anchor); }

  public @NotNull HelpText section(@NotNull String anchor) { return withAnchor(anchor); }

  /** The id that {@link #parse} reads back, as a link to this page carries it. */
  public @NotNull String getId() { return getFullPath(); }

  public @NotNull HelpText subTopic(@NotNull String anchor) {
    return withAnchor(anchor);
  }
}
