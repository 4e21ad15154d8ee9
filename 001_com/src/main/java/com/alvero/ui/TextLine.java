/*
 * Records a line of styled text, spacing and icons as items so it can be replayed later into any
 * Row through renderTo. items and itemStyles are parallel lists. Every add appends one entry to
 * each list, so index i in both refers to the same item. Spacing items get a null style. getText
 * builds a plain string from the items and keeps the result.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextLine implements IconTarget {
  @NotNull
  private final ArrayList<Object> items = new ArrayList<>(4);
  @NotNull
  private final ArrayList<Style> itemStyles = new ArrayList<>(4);

  @Nullable
  private String cachedText;
  @Nullable
  private Integer maxWidth;

  public TextLine() {
  }

  public TextLine(@NotNull String text) {
    this();
    appendPlainText(text);
  }

  public String getText() {
    if (cachedText == null) {
      // Strings are joined in order, each spacing item becomes one space, and icons are skipped;
      // for example, text a, then a spacing, then text b gives "a b".
      StringBuilder builder = ThreadLocalBuffers.getBuilder();
      for (int i = 0; i < items.size(); i++) {
        Object item = items.get(i);
        if (item instanceof String) {
          builder.append((String)item);
        }
        else if (item instanceof Dimens) {
          builder.append(' ');
        }
      }
      // The result is kept in cachedText, and later calls return it without rebuilding.
      cachedText = builder.toString();
    }
    return cachedText;
  }

  @Nullable
  public Integer getMaxWidth() {
    return maxWidth;
  }

  public void setMaxWidth(@Nullable Integer maxWidth) {
    this.maxWidth = maxWidth;
  }

  // The sort number that NodeComparator and GcRootsView use is kept as maxWidth, and the text
  // sorts by getText.
  @Nullable
  public Integer getSortNumber() {
    return maxWidth;
  }

  public void setSortNumber(@Nullable Integer sortNumber) {
    this.maxWidth = sortNumber;
  }

  public String getSortText() {
    return getText();
  }

  public void renderTo(@NotNull Row row) {
    int n = items.size();
    for (int i = 0; i < n; i++) {
      Object item = items.get(i);
      if (item instanceof String) {
        row.appendText((String)item, itemStyles.get(i));
      }
      else if (item instanceof Dimens) {
        row.withSpacing((Dimens)item);
      }
      else if (item instanceof Icon) {
        // The style recorded by withIcon is not passed on here.
        row.withIconOnly((Icon)item);
      }
      else {
        // Only strings, Dimens and icons are ever added to items, so this branch is reached only
        // if that holds no longer.
        throw new UnsupportedOsException(item);
      }
    }
  }

  @NotNull
  @Override
  public IconTarget withSpacing(@NotNull Dimens dimens) {
    items.add(dimens);
    itemStyles.add(null);
    return this;
  }

  @NotNull
  @Override
  public IconTarget withIcon(@NotNull Icon icon, @Nullable Style style) {
    items.add(icon);
    itemStyles.add(style);
    return this;
  }

  @NotNull
  @Override
  public IconTarget withText(@NotNull String text, @NotNull Style style) {
    return appendText(text, style);
  }

  public void appendPlainText(@NotNull String text) {
    appendText(text, Style.PLAIN_TEXT);
  }

  @NotNull
  @Override
  public IconTarget appendText(@NotNull String text, @NotNull Style style) {
    items.add(text);
    itemStyles.add(style);
    return this;
  }
}
