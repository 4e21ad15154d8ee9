package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Iterates over child {@link Element children} of an XML element.
 */
public class XmlChildIterator implements Iterable<Element>, Iterator {
  private final NodeList childNodes;
  private int index;
  @Nullable
  private final String tagFilter;

  public XmlChildIterator(@NotNull Element parent) {
    this(parent, null);
  }
  
  /**
   * @param tagFilter fixed non-{@code null} value means that this iterator will consider elements only with tags equal to given value
   * and skip all other elements
   */
  public XmlChildIterator(@NotNull Element parent, @Nullable String tagFilter) {
    this.tagFilter = tagFilter;
    childNodes = parent.getChildNodes();
    index = 0;
  }
  
  /**
   * The iterator is returned as itself, so it can be iterated only once; a second for-loop sees
   * nothing.
   */
  @NotNull
  @Override
  public Iterator<Element> iterator() {
    return this;
  }
  
  @Override
  public boolean hasNext() {
    // hasNext advances index past non-matching nodes, so the index always points at the next match
    // when it returns true.
    for (int count = childNodes.getLength(); index < count; index++) {
      Node node = childNodes.item(index);
      if (node instanceof Element) {
        if (tagFilter == null || tagFilter.equals(((Element) node).getTagName())) {
          return true;
        }
      }
    }
    return false;
  }

  /** @throws NoSuchElementException if this has no more element */
  @NotNull
  public Element nextElement() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // index is left on a matching element by hasNext, so the cast holds.
    return (Element) childNodes.item(index++);
  }

  /** @throws UnsupportedOperationException */
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Counts the number of remaining children of this iterator. The position of the iterator remains the same.
   */
  public int countRemaining() {
    // The scan moves index, so it is restored to keep the position unchanged.
    int saved = index;
    int result = 0;
    while (hasNext()) {
      nextElement();
      result++;
    }
    index = saved;
    return result;
  }

  @NotNull
  @Override
  public Object next() {
    return nextElement();
  }
}
