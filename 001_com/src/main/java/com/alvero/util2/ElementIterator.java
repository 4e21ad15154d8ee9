package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.XmlChildIterator;
import org.w3c.dom.Element;

/**
 * A {@link XmlChildIterator} under the name that the XML readers use.
 */
public final class ElementIterator extends XmlChildIterator {
  public ElementIterator(@NotNull Element parent) {
    super(parent);
  }

  /**
   * tagFilter may be null; it is passed on unchanged.
   */
  public ElementIterator(@NotNull Element parent, @Nullable String tagFilter) {
    super(parent, tagFilter);
  }
}
