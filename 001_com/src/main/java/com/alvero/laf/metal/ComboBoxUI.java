/*
 * Customizes the Metal combo box. It adds a themed bordered popup, a toString-based renderer, an
 * editor whose Enter key commits the text and clicks the default button, and a preferred height
 * that matches the editor when the combo is editable. The arrow button learns about later changes
 * to "editable" through a listener. That listener is added in configureArrowButton and removed in
 * unconfigureArrowButton, so those two calls must stay paired.
 */
package com.alvero.laf.metal;

import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextCellRenderer;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import org.jetbrains.annotations.NotNull;

public final class ComboBoxUI extends MetalComboBoxUI{
  /**
   * The component argument is ignored. Each call returns a new delegate, so no state is shared
   * between combo boxes.
   */
  public static ComponentUI createUI(JComponent c){
    return new ComboBoxUI();
  }

  @NotNull
  private final PropertyChangeListener editableListener = e -> ((ComboArrowButton)arrowButton).refreshEditable();

  private ComboBoxUI(){
    // Empty
  }

  public int getBaseline(JComponent c,int width,int height){
    // Moves the inherited baseline down by 3 pixels.
    return super.getBaseline(c,width,height) + 3;
  }

  protected ComboPopup createPopup(){
    BasicComboPopup popup = new BorderedComboPopup(comboBox);
    return popup;
  }

  private static final class BorderedComboPopup extends BasicComboPopup{
    public BorderedComboPopup(JComboBox combo){
      super(combo);
    }

    protected void configurePopup(){
      super.configurePopup();

      // The border color is read from the theme each time the popup is configured.
      setBorder(new ColoredLineBorder(Theme.popupScheme.popupBorderColor));
    }
  }

  protected ListCellRenderer createRenderer(){
    return new ComboListRenderer();
  }

  protected ComboBoxEditor createEditor(){
    return new ComboEditor(comboBox);
  }

  public Dimension getPreferredSize(@NotNull JComponent c){
    if(c==null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Dimension d = super.getPreferredSize(c);

    // Editable combos take the editor component's preferred height and keep the inherited width.
    if(((JComboBox)c).isEditable()){
      Dimension min = comboBox.getEditor().getEditorComponent().getPreferredSize();

      return new Dimension(d.width,min.height);
    }

    return d;
  }

  protected JButton createArrowButton(){
    // Passes the editable flag as it is now; later changes reach the button through
    // editableListener.
    return new ComboArrowButton(comboBox,comboBox.isEditable(),currentValuePane,listBox);
  }

  public void configureArrowButton(){
    super.configureArrowButton();

    comboBox.addPropertyChangeListener("editable",editableListener);
  }

  public void unconfigureArrowButton(){
    super.unconfigureArrowButton();

    comboBox.removePropertyChangeListener("editable",editableListener);
  }

  private static final class ComboEditor extends BasicComboBoxEditor implements UIResource{
    public ComboEditor(JComboBox combo){
      // Replaces the field that BasicComboBoxEditor created with the shared default text field.
      editor = SwingUtils2.createDefaultTextField();

      // Pressing Enter while the popup is open only closes it. Otherwise the typed item becomes
      // the selection and the root pane's default button, if there is one, is clicked.
      editor.addActionListener(e -> {
        if(combo.isPopupVisible()){
          combo.setPopupVisible(false);
          return;
        }

        combo.setSelectedItem(getItem());

        JRootPane rp = combo.getRootPane();
        if(rp!=null){
          JButton button = rp.getDefaultButton();

          if(button!=null){
            button.doClick();
          }
        }
      });
    }

    /**
     * Left empty, so listeners added through the editor interface, the combo box's own included,
     * never reach the field; Enter is handled only by the listener above.
     */
    public void addActionListener(ActionListener l){
      // Empty
    }
  }

  private static final class ComboListRenderer extends TextCellRenderer{
    protected void setValue(@NotNull Object value){
      if(value==null) throw new IllegalArgumentException("Parameter 1 must not be null");

      // Shows the value's toString; a null value throws IllegalArgumentException.
      setText(value.toString());
    }

    /** TextCellRenderer's hook and the text setter under the names used above. */
    protected void renderValue(@NotNull Object value){ setValue(value); }
    private void setText(@NotNull String text){ appendText(text); }
  }
}
