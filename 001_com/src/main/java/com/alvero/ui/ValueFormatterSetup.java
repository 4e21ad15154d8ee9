package com.alvero.ui;

import com.alvero.support.NativeFieldAccessor;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.statistics.TimeLabels;

import java.text.FieldPosition;

/**
 * Reads the JDK's {@code java.text.DontCareFieldPosition.INSTANCE} by reflection and stores it for
 * use by the value formatters.
 */
public final class ValueFormatterSetup {
  public static void initFormatters() {
    try {
      final Class<?> dontCareFieldPositionClass = Class.forName("java.text.DontCareFieldPosition");
      // The field is read by reflection; any failure, including blocked access, is only logged and
      // leaves the field unchanged.
      TimeLabels.fieldPosition =
          (FieldPosition) new NativeFieldAccessor<>(dontCareFieldPositionClass, "INSTANCE").get(null);
    } catch (Throwable t) {
      Logger2.warn("Cannot setup ValueFormatter", t);
    }
  }
}
