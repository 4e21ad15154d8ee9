package com.alvero.util2;

import com.alvero.support.RegexFactory;

/**
 * The matchers of {@link RegexFactory} under the name that the query kinds use.
 */
public final class Patterns extends RegexFactory {
  /**
   * Private constructor, so the class serves only for its inherited static members.
   */
  private Patterns() {
  }
}
