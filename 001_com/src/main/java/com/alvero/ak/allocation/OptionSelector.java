/*
 * Shows a caption label followed by a clickable value label that displays the current option with
 * a down arrow and a dashed underline. Clicking the value opens a context menu with one
 * OptionMenuItem per option. Picking an item calls setSelected, which checks membership, stores
 * the option, refreshes the value text through the label provider and then notifies onChange. Call
 * setOptions before setSelected, because the selection is checked against that list.
 */
package com.alvero.ak.allocation;

import com.alvero.ui.ClickListener;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.metal.ArrowIcon;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.LabelPair;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionSelector<OptionType> extends JPanel {
  @Nullable
  private OptionType selected;
  
  @NotNull
  private List<? extends OptionType> options = List.of();
  
  @NotNull
  public final JLabel label = SwingUtils.createCaptionLabel("");
  
  @NotNull
  public final JLabel valueLabel = SwingUtils.createCaptionLabel("");
  
  /**
   * Maps an option to an icon and a text; the default uses no icon and the option's toString. Menu
   * items use both parts, while the value label uses only the text.
   */
  @NotNull
  private Function<OptionType, LabelPair<Icon, String>> labelProvider = paramObject -> new LabelPair(null, paramObject.toString());
  
  @NotNull
  private Consumer<OptionType> onChange = paramObject -> {};
  
  public OptionSelector() {
    super(new GridBagLayout());
    GridBuilder gridBuilder = new GridBuilder(3);
    gridBuilder.add(this.label);
    this.valueLabel.setIcon(new ArrowIcon(Theme.DEFAULT.arrowColor, ArrowIcon.Direction.BOTTOM, 7, 5));
    Font font1 = this.valueLabel.getFont();
    // clear the bold style bit
    Font font2 = font1.deriveFont(font1.getStyle() & 0xFFFFFFFE);
    // For a caption font styled BOLD|ITALIC (3), the mask gives ITALIC (2), and a BOLD font (1)
    // becomes PLAIN (0).
    this.valueLabel.setFont(font2);
    // Predefined cursor 12 is Cursor.HAND_CURSOR, which marks the value as clickable.
    this.valueLabel.setCursor(Cursor.getPredefinedCursor(12));
    this.valueLabel.setBorder(new DashedUnderlineBorder());
    this.valueLabel.addMouseListener(new ClickListener()
        {
          @Override
          public void onClick(@NotNull MouseEvent param1MouseEvent) {
            if (param1MouseEvent == null)
              throw new IllegalArgumentException("Parameter 1 must not be null"); 
            OptionSelector.this.showMenu();
          }
        });
    gridBuilder.add(this.valueLabel).setWidth(Dimens.relative(1.0D)).setGridWidth(1);
    gridBuilder.applyTo(this);
  }
  
  /**
   * Only the value label's text is refreshed; the icon set in the constructor stays the arrow.
   */
  public void update() {
    LabelPair labelPair = this.labelProvider.apply(this.selected);
    this.valueLabel.setText((String)labelPair.getSecond());
  }
  
  public void setText(@NotNull String paramString) {
    if (paramString == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    this.label.setText(paramString);
  }
  
  @Nullable
  public OptionType getSelected() {
    return this.selected;
  }
  
  @NotNull
  public OptionType requireSelected() {
    OptionType optionType = (OptionType)getSelected();
    if (optionType == null)
      Checks.fail(); 
    if (optionType == null)
      throw new IllegalStateException("Method must not return null");  
    return optionType;
  }
  
  /**
   * Selecting an option that is not in the current options list goes to Checks.fail. onChange
   * fires on every call, including a re-selection of the option already chosen, because nothing
   * compares it with the previous selection.
   */
  public void setSelected(@NotNull OptionType paramOptionType) {
    if (paramOptionType == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (!this.options.contains(paramOptionType))
      Checks.fail(); 
    this.selected = (OptionType)paramOptionType;
    update();
    this.onChange.accept(paramOptionType);
  }
  
  public void setOptions(@NotNull List<? extends OptionType> paramList) {
    if (paramList == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    this.options = paramList;
  }
  
  public void setLabelProvider(@NotNull Function<OptionType, LabelPair<Icon, String>> paramFunction) {
    if (paramFunction == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    this.labelProvider = paramFunction;
  }
  
  public void setOnChange(@NotNull Consumer<OptionType> paramConsumer) {
    if (paramConsumer == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    this.onChange = paramConsumer;
  }
  
  /**
   * Builds a fresh menu from the options list on each click, so later setOptions calls are
   * reflected. The menu opens just below the value label at its left edge (x 0, y equal to the
   * label's height).
   */
  private void showMenu() {
    List<OptionMenuItem> list = (List)this.options.stream().map(OptionMenuItem::new).collect(Collectors.toList());
    ActionGroup actionGroup = new ActionGroup(list);
    ContextMenu contextMenu = new ContextMenu(actionGroup, this);
    contextMenu.show(this.valueLabel, 0, this.valueLabel.getHeight());
  }
  
  /**
   * Menu entry for one option. Its icon and text come from the label provider at construction, and
   * choosing it goes through setSelected, so the same checks and notification apply.
   */
  private final class OptionMenuItem extends MenuAction {
    @NotNull
    private final OptionType option;
    
    public OptionMenuItem(@NotNull OptionType param1OptionType) {
      if (param1OptionType == null)
        throw new IllegalArgumentException("Parameter 1 must not be null"); 
      super();
      this.option = param1OptionType;
      LabelPair labelPair = OptionSelector.this.labelProvider.apply(param1OptionType);
      setSmallIcon((Icon)labelPair.getFirst());
      setText((String)labelPair.getSecond());
    }
    
    @Override
    public void performAction(@NotNull ActionContext param1ActionContext) {
      if (param1ActionContext == null)
        throw new IllegalArgumentException("Parameter 1 must not be null"); 
      OptionSelector.this.setSelected((OptionType)this.option);
    }
  }
  
  /**
   * Draws a 1-pixel dashed line (3 on, 3 off) along the bottom row of the component. The border is
   * not opaque because the gaps between dashes show what is behind.
   */
  private static class DashedUnderlineBorder implements Border {
    @NotNull
    private static final BasicStroke DASHED_STROKE = new BasicStroke(1.0F, 1, 1, 1.0F, new float[] { 3.0F, 3.0F }, 0.0F);
    
    @Override
    public void paintBorder(Component param1Component, Graphics param1Graphics, int param1Int1, int param1Int2, int param1Int3, int param1Int4) {
      Graphics2D graphics2D = (Graphics2D)param1Graphics;
      graphics2D.setColor(Theme.UNDERLINE_COLOR);
      graphics2D.setStroke(DASHED_STROKE);
      // Coordinates come from the component's own size rather than from the x, y, width and height
      // arguments, so the line sits on the last pixel row, e.g. row 19 of a 20-pixel-high label.
      int i = param1Component.getHeight() - 1;
      graphics2D.drawLine(0, i, param1Component.getWidth() - 1, i);
    }
    
    @Override
    public Insets getBorderInsets(Component param1Component) {
      return new Insets(0, 3, 1, 6);
    }
    
    @Override
    public boolean isBorderOpaque() {
      return false;
    }
  }
  
  @Override
  public int getBaseline(int paramInt1, int paramInt2) {
    // The baseline comes from the caption label at its preferred size and ignores the requested
    // width and height, so in baseline layouts the selector lines up by its caption text.
    Dimension dimension = this.label.getPreferredSize();
    return this.label.getBaseline(dimension.width, dimension.height);
  }
  
  @Override
  public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
    return Component.BaselineResizeBehavior.CENTER_OFFSET;
  }
}
