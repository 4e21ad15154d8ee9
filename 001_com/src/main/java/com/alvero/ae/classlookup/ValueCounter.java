/*
 * Keeps a running long total together with its text from TimeLabels.formatCount. The text is
 * formatted on first request and cached until add changes the total.
 */
package com.alvero.ae.classlookup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.statistics.TimeLabels;

public class ValueCounter {
  private long myValue;
  @Nullable
  private String cachedText;

  public ValueCounter(final long value) {
    myValue = value;
  }

  public long getMyValue() {
    return myValue;
  }

  public void add(final long value) {
    myValue += value;
    // Clearing the cache makes the next formatValue call show the updated total.
    cachedText = null;
  }

  @NotNull
  public String formatValue() {
    String text = cachedText;
    if (text == null) {
      text = TimeLabels.formatCount(myValue);
      cachedText = text;
    }
    return text;
  }
}
