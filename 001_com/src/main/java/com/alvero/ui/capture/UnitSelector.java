/*
 * Extends a labeled numeric field with a combo box of memory units and reports entered values
 * converted to bytes. Each listener multiplies the raw value by the unit that is selected when the
 * value changes.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.TypedComboBox;

import java.util.function.LongConsumer;

class UnitSelector extends LabeledTextField {
  @NotNull private final TypedComboBox<MemoryUnit> unitSelector;

  public UnitSelector(@NotNull String text, @NotNull MemoryUnit... content) {
    super(text);

    // At least one unit is required so the combo box always has a selection to multiply by.
    Preconditions2.requireNonEmpty(content);

    this.unitSelector = new TypedComboBox<>(content);

    addTrailingComponent(unitSelector);
  }

  void setUnit(@NotNull MemoryUnit unit) {
    unitSelector.setSelectedItem(unit);
  }

  void consumeBytes(@NotNull LongConsumer consumer) {
    addBytesListener(consumer);
  }

  public void addBytesListener(@NotNull LongConsumer listener) {
    addValueListener(bytes -> {
      MemoryUnit unit = unitSelector.getSelected();
      // For example, 3 with MiB selected gives 3 × 1048576 = 3145728 bytes.
      listener.accept(bytes * unit.bytesPerUnit);
    });
  }

  enum MemoryUnit {
    BYTE("Bytes", 1),
    KIBIBYTE("KiB", 1 << 10),
    MEBIBYTE("MiB", 1 << 20),
    GIBIBYTE("GiB", 1 << 30);

    @NotNull private final String label;
    private final long bytesPerUnit;

    MemoryUnit(@NotNull String label, long bytesPerUnit) {
      this.label = label;
      this.bytesPerUnit = bytesPerUnit;
    }

    @Override
    public String toString() {
      return label;
    }
  }
}
