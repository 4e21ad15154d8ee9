/*
 * Holds the mutable settings for one chart series: line style and width, stroke, colors for
 * positive and negative values, name, value function, label provider and empty check, plus a
 * reusable point path. Setters return the builder so calls can be chained. Getters fill gaps with
 * defaults: a negative width defers to the line style, and a missing stroke is built from the
 * width and cached until the style or width changes. build makes a new builder with the same
 * settings, sharing the same color, function and stroke objects but with its own empty path and no
 * cached stroke.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.DualColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public final class SeriesBuilder<SampleType> {
  @NotNull
  public LineStyle lineStyle = LineStyle.ABSOLUTE_LINE;

        /**
         * A negative value means unset, and getLineWidth then returns the line style's default
         * width.
         */
        private float lineWidth = -1;
          @Nullable2
      private Stroke stroke;
            @Nullable2
  private Stroke cachedStroke;
    @NotNull
  private final PointPathShape path = new PointPathShape();
      @NotNull
  private DualColor positiveColors = new DualColor(new Color(0xf14a99), new Color(0x2af598));
      @NotNull
  private DualColor negativeColors = new DualColor(new Color(0x8826ab), new Color(0x009efd));
    @NotNull
  private String myName = "";
      /**
       * The default maps every sample to 0 until setValueFunction is called.
       */
      @NotNull
  private ValueFunction<SampleType> valueFunction = (samples, index) -> 0;
      @Nullable2
  private LabelProvider<SampleType> labelProvider;

       /**
        * Shared by every sample type; the unchecked cast in defaultEmptyChecker holds because the
        * lambda reads only the axis size.
        */
       @NotNull
  private static final EmptyChecker<?> emptyCheck = axis -> axis.size() == 0;

  @NotNull
  private EmptyChecker<SampleType> emptyChecker = defaultEmptyChecker();

  @NotNull
  public static <SampleType> SeriesBuilder<SampleType> create() {
    return new SeriesBuilder<>();
  }

    /**
     * Makes a separate builder with the same settings; because style and width go through the
     * setters, its cached stroke stays empty and it builds its own on the first getStroke.
     */
    @NotNull
  public SeriesBuilder<SampleType> build() {
    return new SeriesBuilder<SampleType>()
            .setLineStyle(lineStyle)
            .setLineWidth(lineWidth)
            .setStroke(stroke)
            .setPositiveColors(positiveColors)
            .setNegativeColors(negativeColors)
            .setName(myName)
            .setValueFunction(valueFunction)
            .setLabelProvider(labelProvider)
            .setEmptyChecker(emptyChecker)
     ;
  }

  private SeriesBuilder() {}

  @NotNull
  public ValueFunction<SampleType> getValueFunction() {
         @NotNull
    ValueFunction<SampleType> result = this.valueFunction;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * The sample type follows the value function, so SeriesBuilder.create().setName(..)
   * .setValueFunction(f) is typed by f (the builder holds nothing typed before it).
   */
  @NotNull
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <S> SeriesBuilder<S> setValueFunction(@NotNull ValueFunction<S>  valueFunction) {
    if (valueFunction == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Stores the function under the builder's type parameter through a raw cast; the method
    // returns this same object retyped as SeriesBuilder<S>, not a copy.
    this.valueFunction = (ValueFunction) valueFunction;

    return (SeriesBuilder<S>) this;
  }

  @Nullable2
  public LabelProvider<SampleType> getLabelProvider() {
    return labelProvider;
  }

  @NotNull
  public SeriesBuilder<SampleType> setLabelProvider(@Nullable2 LabelProvider<SampleType> labelProvider) {
    this.labelProvider = labelProvider;

    return this;
  }

  @NotNull
  public static <SampleType> EmptyChecker<SampleType> defaultEmptyChecker() {
    @SuppressWarnings("unchecked")
          @NotNull
    EmptyChecker<SampleType> result = (EmptyChecker<SampleType>) emptyCheck;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public EmptyChecker<SampleType> getEmptyChecker() {
         @NotNull
    EmptyChecker<SampleType> result = emptyChecker;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public SeriesBuilder<SampleType> setEmptyChecker(@NotNull EmptyChecker<SampleType>  emptyChecker) {
    if (emptyChecker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.emptyChecker = emptyChecker;

    return this;
  }

  @NotNull
  public LineStyle getLineStyle() {
    LineStyle result = lineStyle;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public SeriesBuilder<SampleType>  setLineStyle(@NotNull LineStyle lineStyle) {
    if (lineStyle == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.lineStyle = lineStyle;
    // Drops the cached stroke so the next getStroke uses the new style's default width.
    cachedStroke = null;

    return this;
  }

  @NotNull
  public DualColor getPositiveColors() {
         @NotNull
    DualColor result = this.positiveColors;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public SeriesBuilder<SampleType> setPositiveColors(@NotNull DualColor positiveColors) {
    if (positiveColors == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.positiveColors = positiveColors;

    return this;
  }

  @NotNull
  public DualColor getNegativeColors() {
         @NotNull
    DualColor result = this.negativeColors;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public SeriesBuilder<SampleType> setNegativeColors(@NotNull DualColor negativeColors) {
    if (negativeColors == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.negativeColors = negativeColors;

    return this;
  }


  /**
   * For example, with no width set and FILLED_HISTOGRAM as the style this returns 3, and after
   * setLineWidth(2) it returns 2 whatever the style; a width of exactly 0 is kept, since only
   * negative values defer to the style.
   */
  public float getLineWidth() {
    if (lineWidth < 0) {
      return lineStyle.getDefaultWidth();
    } else {
      return lineWidth;
    }
  }

  @NotNull
  public SeriesBuilder<SampleType> setLineWidth(float lineWidth) {
    // Any negative value restores the style default; the cached stroke is dropped so that it is
    // rebuilt at the new width.
    this.lineWidth = lineWidth;
    cachedStroke = null;

    return this;
  }


  @NotNull
  private Stroke defaultStroke() {
    if (cachedStroke == null) {
      // Uses butt caps and miter joins at the current width, and is kept until the style or width
      // changes.
      cachedStroke = new BasicStroke(getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    }

          @NotNull
    Stroke result = cachedStroke;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public Stroke getStroke() {
         @NotNull
    Stroke result = stroke != null ? stroke : defaultStroke();

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public SeriesBuilder<SampleType> setStroke(@Nullable2 Stroke stroke) {
    // Null returns to the width-based default stroke; the cached default is left in place because
    // it still matches the current style and width.
    this.stroke = stroke;

    return this;
  }


  @NotNull
  public PointPathShape getPath() {
    PointPathShape result = this.path;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @NotNull
  public String getName() {
    @NotNull
    String result = myName;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /** Typed by the target, as setValueFunction: a new builder holds nothing typed yet. */
  @NotNull
  @SuppressWarnings("unchecked")
  public <S> SeriesBuilder<S> setName(@NotNull String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.myName = name;

    // Returns this same object retyped, so the name is kept when the chain continues with
    // setValueFunction.
    return (SeriesBuilder<S>) this;
  }
}
