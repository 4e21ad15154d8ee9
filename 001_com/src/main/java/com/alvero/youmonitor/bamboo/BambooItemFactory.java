/*
 * Maps the three Bamboo record type keys to their classes and builds the matching record from an
 * attribute set and an id. registerTypes pairs each key with its class. create is the EventFactory
 * entry point: it checks both arguments and hands them to createBambooItem, which switches on the
 * key.
 */
package com.alvero.youmonitor.bamboo;

import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BambooItemFactory extends EventFactory {
  /**
   * Sends each of the three key and class pairs to the consumer; a null consumer raises
   * IllegalArgumentException before any pair is sent.
   */
  @Override
  public void registerTypes(@NotNull BiConsumer consumer) {
    if (consumer == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    consumer.accept(BambooAttributes.BAMBOO_BUILD, BambooBuild.class);
    consumer.accept(BambooAttributes.BAMBOO_JOB, BambooJob.class);
    consumer.accept(BambooAttributes.BAMBOO_STAGE, BambooStage.class);
  }

  @Nullable
  public BambooItem createBambooItem(
      @NotNull String type,

      @NotNull Attributes attributes,

      long id
  ) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (attributes == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (BambooAttributes.BAMBOO_BUILD.equals(type)) {
      // A build reads the int number plus five string attributes, while job and stage records read
      // only the shared name key.
      return new BambooBuild(id, attributes.requireInt(BambooAttributes.NUMBER), attributes.requireString(BambooAttributes.BUILD_KEY),
          attributes.requireString(BambooAttributes.PLAN_KEY),
          attributes.requireString(BambooAttributes.PLAN_NAME), attributes.requireString(BambooAttributes.PROJECT_KEY),
          attributes.requireString(BambooAttributes.PROJECT_NAME));
    } else if (BambooAttributes.BAMBOO_JOB.equals(type)) {
      return new BambooJob(id, attributes.requireString(BambooAttributes.ENTITY_NAME));
    } else if (BambooAttributes.BAMBOO_STAGE.equals(type)) {
      return new BambooStage(id, attributes.requireString(BambooAttributes.ENTITY_NAME));
    }
    // An unrecognised type key gives null rather than an exception, so callers must handle a
    // missing record.
    return null;
  }

  @Nullable
  @Override
  public MeasurableRecord create(@NotNull String type, @NotNull Attributes attributes, long id) {
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (attributes == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return createBambooItem(type, attributes, id);
  }
}
