/*
 * Turns tree-selection and table-model events into onSelectionChanged calls that fire only when
 * the selection's key actually changes. Each event restarts a 250 ms one-shot timer, so a burst of
 * events collapses into one refresh. The first selection after none refreshes at once instead.
 * refresh derives a key from the selected items and compares it with currentKey.
 */
package com.alvero.ak.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SelectionWatcher<T> {

   @NotNull private final DataView<T> source;
   @NotNull private Object currentKey;
   @NotNull private final Timer refreshTimer;

   public SelectionWatcher(@NotNull DataView<T> source) {

      this.source = source;
      this.currentKey = keyFor(source.getSelectedItem());
      this.refreshTimer = new Timer(250, e -> refresh());

      this.refreshTimer.setRepeats(false);

      source.getTree().getSelectionModel().addTreeSelectionListener(e -> {
         if ((currentKey == NO_SELECTION) && (source.getSelectedItem() != null)) {
            // Just got selection - no timer
            refresh();
         } else {
            refreshTimer.restart();
         }
      });

      source.getModel().addTableModelListener(e -> refreshTimer.restart());
   }

   /**
    * Sentinel key for an empty selection. It is static, so it already exists when the constructor
    * calls keyFor.
    */
   private final static Object NO_SELECTION = new Object();

   public final void refresh() {
      refreshTimer.stop();

      List<? extends T> selectedItems = source.getSelectedItems();
      int selectedCount = selectedItems.size();

      Object selectionKey = null;

      if (selectedCount == 0) {
         selectionKey = NO_SELECTION;
      } else if (selectedCount == 1) {
         selectionKey = keyFor(selectedItems.get(0));
      } else {
         // Lists compare element by element, so the same keys in another order count as a change
         // and notify with null.
         List<Object> selectedKeys = new ArrayList<>(selectedItems.size());

         for (Object selectedItem : selectedItems) {
            selectedKeys.add(keyFor((T)selectedItem));
         }

         selectionKey = selectedKeys;
      }

      // Only notify if something has changed.
      if (selectionKey.equals(currentKey)) {
         return;
      }

      currentKey = selectionKey;
      // Multiple selections notify with null, just like an empty one.
      onSelectionChanged((selectedCount == 1) ? selectedItems.get(0) : null);
   }

   public final void resetKey() {
      // Rebaselines to the current selected item without notifying, so the next refresh fires only
      // for a later change.
      this.currentKey = keyFor(source.getSelectedItem());
   }

   @NotNull private Object keyFor(@Nullable T value) {
      return (value != null) ? toKey(value) : NO_SELECTION;
   }

   protected abstract void onSelectionChanged(@Nullable T newSelection);

   @NotNull protected Object toKey(@NotNull T value) {
      return value;
   }
}
