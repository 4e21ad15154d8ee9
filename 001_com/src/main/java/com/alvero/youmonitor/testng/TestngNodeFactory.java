/*
 * Builds TestNG event nodes from a category string and its attributes. registerTypes maps the four
 * categories to node classes. createNode picks the matching constructor and reads its required
 * attributes, and create exposes it through the EventFactory interface.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestngNodeFactory extends EventFactory {

  @Override
  public void registerTypes(@NotNull BiConsumer consumer) {
    consumer.accept("testngSuite", TestSuiteNode.class);
    consumer.accept("testngTest", TestNode.class);
    consumer.accept("testngMethod", TestMethodNode2.class);
    consumer.accept("testngConfig", ConfigMethodNode.class);
  }

  /**
   * Suites and tests read "name", test methods read "class" and "method", and configuration
   * methods also read "kind" as their config type.
   */
  @Nullable
  public TestngNode createNode(@NotNull String category, @NotNull Attributes attributes, long startTime) {
    if ("testngSuite".equals(category)) {
      return new TestSuiteNode(startTime, attributes.requireString("name"));
    }
    if ("testngTest".equals(category)) {
      return new TestNode(startTime, attributes.requireString("name"));
    }
    if ("testngMethod".equals(category)) {
      return new TestMethodNode2(startTime, attributes.requireString("class"), attributes.requireString("method"));
    }
    if ("testngConfig".equals(category)) {
      return new ConfigMethodNode(startTime, attributes.requireString("class"), attributes.requireString("method"), attributes.requireString("kind"));
    }
    // Any other category yields no node, so callers must handle null.
    return null;
  }

  @Override
  @Nullable
  public MeasurableRecord create(@NotNull String category, @NotNull Attributes attributes, long startTime) {
    return createNode(category, attributes, startTime);
  }
}
