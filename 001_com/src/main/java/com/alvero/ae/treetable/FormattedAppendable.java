/*
 * Renderers implementing this write their current value as text for an export format.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public interface FormattedAppendable {
  int getPreferredWidth();

  void appendTo(@NotNull ExportFormat format, @NotNull StringBuilder sb);
}
