package com.alvero.ui.inspect.comparison;

import com.alvero.ae.ae.comparison.ObjectLabelRenderer;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.IconSet;

/** The class tables' name column: an ObjectLabelRenderer under the name the class table uses. */
public class XmlConfigs<T> extends ObjectLabelRenderer<T> {
  /**
   * heap may be null; all three arguments go unchanged to ObjectLabelRenderer.
   */
  public XmlConfigs(@NotNull IconSet styles, boolean qualified, @Nullable2 Heap heap) {
    super(styles, qualified, heap);
  }
}
