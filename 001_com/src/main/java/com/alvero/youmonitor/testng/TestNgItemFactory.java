/*
 * Maps four TestNG event type names to node classes and builds the matching node from an event's
 * attributes. registerTypes announces each name with its class to the sink. createEvent delegates
 * to createItem, so both lists of names must stay in step.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class TestNgItemFactory extends ItemFactory {
    @Override
    public void registerTypes(@NotNull BiConsumer sink) {
        sink.accept("testngSuite", TestSuite.class);
        sink.accept("testngTest", TestNgTest.class);
        sink.accept("testngMethod", TestMethod.class);
        sink.accept("testngConfig", ConfigMethod.class);
    }

    @Nullable2
    public TestNgNode createItem(@NotNull String type, @NotNull Attributes attrs, long timeStamp) {
        if ("testngSuite".equals(type)) {
            return new TestSuite(timeStamp, attrs.getString("name"));
        }
        if ("testngTest".equals(type)) {
            return new TestNgTest(timeStamp, attrs.getString("name"));
        }
        if ("testngMethod".equals(type)) {
            return new TestMethod(timeStamp, attrs.getString("class"), attrs.getString("method"));
        }
        if ("testngConfig".equals(type)) {
            return new ConfigMethod(timeStamp, attrs.getString("class"), attrs.getString("method"), attrs.getString("kind"));
        }

        // Unknown type names give null rather than an error.
        return null;
    }

    @Nullable2
    @Override
    public Event createEvent(@NotNull String type, @NotNull Attributes attrs, long timeStamp) {
        return createItem(type, attrs, timeStamp);
    }
}
