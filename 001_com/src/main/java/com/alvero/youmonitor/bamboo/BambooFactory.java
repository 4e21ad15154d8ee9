/*
 * Turns a type string plus parsed attributes into a Bamboo event. registerTypes hands the three
 * type names, with their classes, to a consumer the caller supplies. createEvent routes through
 * create, which picks the class by comparing the type against the same constants and reads that
 * class's constructor arguments from the attributes.
 */
package com.alvero.youmonitor.bamboo;

import static com.alvero.youmonitor.bamboo.BambooAttributeNames.BAMBOO_BUILD_TYPE;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.BAMBOO_JOB_TYPE;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.BAMBOO_STAGE_TYPE;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.BUILD_KEY;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.ITEM_NAME;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.NUMBER;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.PLAN_KEY;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.PLAN_NAME;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.PROJECT_KEY;
import static com.alvero.youmonitor.bamboo.BambooAttributeNames.PROJECT_NAME;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class BambooFactory extends ItemFactory {
  @Override public void registerTypes(@NotNull BiConsumer consumer) {
    consumer.accept(BAMBOO_BUILD_TYPE, BambooBuild.class);
    consumer.accept(BAMBOO_JOB_TYPE, BambooJob.class);
    consumer.accept(BAMBOO_STAGE_TYPE, BambooStage.class);
  }

  @Nullable2 public BambooEntity create(@NotNull String type, @NotNull Attributes a, long id) {
    // Because equals is called on the constant, a null type falls through to the null result. The
    // number must be present through requireInt, while the key and name strings are read with
    // getString.
    if (BAMBOO_BUILD_TYPE.equals(type)) {
      return new BambooBuild(
        id,
        a.requireInt(NUMBER),
        a.getString(BUILD_KEY),
        a.getString(PLAN_KEY),
        a.getString(PLAN_NAME),
        a.getString(PROJECT_KEY),
        a.getString(PROJECT_NAME));
    }
    if (BAMBOO_JOB_TYPE.equals(type)) {
      // Jobs and stages both take their name from the same name attribute.
      return new BambooJob(id, a.getString(ITEM_NAME));
    }
    if (BAMBOO_STAGE_TYPE.equals(type)) {
      return new BambooStage(id, a.getString(ITEM_NAME));
    }
    // Any type that matches none of the constants yields null, and createEvent passes that on
    // unchanged.
    return null;
  }

  @Nullable2 @Override public Event createEvent(@NotNull String type, @NotNull Attributes a, long id) {
    return create(type, a, id);
  }
}
