/*
 * JComboBox whose getSelected returns the selected item cast to the element type, so call sites
 * need no cast.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class TypedComboBox<E>
  extends JComboBox<E>
{
  @SafeVarargs
  public TypedComboBox(@NotNull E... variants)
  {
    super(variants);
  }
  
  public TypedComboBox(@NotNull ComboBoxModel<E> model)
  {
    super(model);
  }
  
  public E getSelected()
  {
    return (E)getSelectedItem();
  }
}
