/*
 * Builds a panel that shows a Slot model of a spark tree next to a toolbar and a theme-colored
 * separator strip, with the model placed in a bottom-aligned ScrollWrapper. The toolbar actions
 * all read or change the shared model. They zoom into the selected spark, reset the zoom to the
 * root, pick an alignment from a popup, and, in internal mode only, edit the color scheme's pairs
 * live. Each action's beforeAction hook recomputes its enabled state or icon from the model's
 * current tree and selection.
 */
package com.alvero.ak.render;

import com.alvero.ui.ColorPair;
import com.alvero.ui.ColorStrip;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Position;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.style.HiDpiSupport;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ui.startup.ChoiceBox;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.Log;
import com.alvero.support.SystemProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.jetbrains.annotations.NotNull;

public class SparkViewPanel<ElementType>
extends JPanel
{
  // Constructors

  /** Constructor for SparkViewPanel. */
  public SparkViewPanel(@NotNull final SparkProvider<ElementType> provider, @NotNull final IconSet icons)
  {
    super(new GridBagLayout());

    this.icons = icons;
    // The model must be assigned and rebuilt before the actions are created, because
    // ChooseAlignmentAction's constructor already reads model.getTree() to pick its icon.
    this.model = new Slot<>(provider);
    this.model.rebuild();
    this.zoomInAction = new ZoomInAction();
    this.resetZoomAction = new ResetZoomAction();
    // withoutNulls drops the null placeholder, so outside internal mode the toolbar holds only the
    // zoom, reset and alignment actions.
    this.toolbar = new ActionToolbar(
      new ActionGroup(ArrayUtils.withoutNulls(new MenuAction[]{
        this.zoomInAction,
        this.resetZoomAction,
        ActionGroup.BLANK_SEPARATOR,
        new ChooseAlignmentAction(),
        SystemProperties.isInternalMode() ? new ChooseColorsAction() : null
      })),
      1
    );
    // Escape resets the zoom while focus is anywhere inside this panel, not only on the toolbar.
    this.registerKeyboardAction(this.resetZoomAction, this.resetZoomAction.getAccelerator(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    final GridBuilder gridBuilder = new GridBuilder(Integer.MAX_VALUE);

    // The toolbar is anchored to the north with a quarter-unit scaled inset on every side.
    gridBuilder.add(this.toolbar).span(1).anchor(Position.NORTH).insetTop(Dimens.scale(0.25)).insetLeft(Dimens.scale(0.25)).insetBottom(Dimens.scale(0.25)).insetRight(Dimens.scale(0.25));
    // The strip fills vertically to separate the toolbar from the view.
    gridBuilder.add(ColorStrip.create().setColor(Theme.SEPARATOR)).span(1).fill(Fill.VERTICAL);
    // Added last, so the model view takes the remaining grid cell.
    gridBuilder.addLast(new ScrollWrapper(this.model));
    gridBuilder.buildInto(this);
  }

  // Accessors


  /** Getter for model field. */
  public final @NotNull Slot<ElementType> getModel()
  {
    return this.model;
  }


  /** Getter for zoomInAction field. */
  public final @NotNull MenuAction getZoomInAction()
  {
    return this.zoomInAction;
  }


  /** Getter for resetZoomAction field. */
  public final @NotNull MenuAction getResetZoomAction()
  {
    return this.resetZoomAction;
  }

  // Fields

  private final @NotNull IconSet icons;
  private final @NotNull Slot<ElementType> model;
  private final @NotNull ActionToolbar toolbar;
  private final @NotNull ZoomInAction zoomInAction;
  private final @NotNull ResetZoomAction resetZoomAction;

  // Inner types

  /** Panel that keeps its content aligned to its bottom edge, limited to the content's preferred height. */
  public static final class ScrollWrapper
  extends JPanel
  {
    // Constructors

    /** Constructor for ScrollWrapper. */
    public ScrollWrapper(@NotNull final Slot<?> model)
    {
      // With no layout manager, doLayout below positions the single child by hand.
      super(null);
      // The inner wrapper reports that it is not a validate root, so its revalidation reaches this
      // ScrollWrapper, which declares itself the boundary.
      this.wrapper = new PanelWrapper(model)
      {
        @Override
        public boolean isValidateRoot()
        {
          return false;
        }
      };
      this.wrapper.setBorder(BorderFactory.createEmptyBorder());
      this.add(this.wrapper);
    }

    // Overridden methods


    /** Overridden. */
    @Override
    public void updateUI()
    {
      super.updateUI();

      // Reapplied on every look-and-feel update, so the background follows the current theme.
      this.setBackground(Theme.BACKGROUND.getColor());
    }


    /** Overridden. */
    @Override
    public void doLayout()
    {
      // The content keeps its preferred height, capped at this panel's height, and is pushed to
      // the bottom. For example, preferred 120 in a 200-high panel gives hh=120 at y=80, while
      // preferred 300 gives hh=200 at y=0.
      final int hh = Math.min(this.wrapper.getPreferredSize().height, this.getHeight());
      this.wrapper.setBounds(0, this.getHeight() - hh, this.getWidth(), hh);
    }


    /** This panel acts as a revalidation boundary. */
    @Override
    public final boolean isValidateRoot()
    {
      return true;
    }


    /** Overridden. */
    @Override
    public Dimension getMinimumSize()
    {
      // Minimum, preferred and maximum sizes are all the wrapper's preferred size, so a
      // size-honoring layout keeps this panel fixed to its content.
      return this.getPreferredSize();
    }


    /** Overridden. */
    @Override
    public Dimension getPreferredSize()
    {
      return this.wrapper.getPreferredSize();
    }


    /** Overridden. */
    @Override
    public Dimension getMaximumSize()
    {
      return this.getPreferredSize();
    }

    // Fields

    private final @NotNull JComponent wrapper;
  }


  /** Zoom In action.*/
  private final class ZoomInAction
  extends MenuAction
  {
    // Constructors

    /** Constructor for ZoomInAction. */
    public ZoomInAction()
    {
      this.setText("Zoom in Selection");
      this.setSmallIcon(icons.zoomInIcon);
    }

    // Overridden methods


    /** Overridden. */
    @Override
    public void performAction(@NotNull final ActionContext e)
    {
      final Slot<ElementType> model      = getModel();
      // Zooming needs a selection; when there is none, Checks.fail is called before zoomTo.
      // beforeAction disables the action in that case.
      final Spark<ElementType> sparkNode = model.getSelectedSpark();

      if (sparkNode == null)
      {
        Checks.fail();
      }

      model.zoomTo(sparkNode);
    }


    /** Overridden. */
    @Override
    public void beforeAction(@NotNull final ActionContext e)
    {
      final SparkProvider<ElementType> provider = SparkViewPanel.this.model.getProvider();
      final Spark<ElementType> sparkNode        = getModel().getSelectedSpark();

      if (sparkNode == null)
      {
        // No tree element was selected, disable "zoom-in-selection" menu item.
        this.setEnabled(false);
        return;
      }

      // The comparison uses provider keys, not element instances. Zoom-in is disabled when the
      // selected spark has the same key as the current top node, so selecting the node already
      // zoomed to disables it. A top node without an element compares against null.
      final ElementType nodeElement    = sparkNode.requireElement();
      final Object      nodeUserObject = provider.getKey(nodeElement);
      final ElementType rootElement    = getModel().getTree().getTopNode().getElement();
      this.setEnabled(!Objects.equals(nodeUserObject, rootElement != null ? provider.getKey(rootElement) : null));
    }
  }

  /** Reset zoom action.*/
  private final class ResetZoomAction
  extends MenuAction
  {
    // Constructors

    /** Constructor for ResetZoomAction. */
    public ResetZoomAction()
    {
      this.setText("Reset Zoom");
      // The same Escape keystroke is bound on the panel in the constructor.
      this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
      this.setSmallIcon(icons.resetZoomIcon);
    }

    // Overridden methods


    /** Overridden. */
    @Override
    public void performAction(@NotNull final ActionContext e)
    {
      final SparkTree<ElementType> tree = SparkViewPanel.this.model.getTree();

      // Zooming to the tree root undoes any earlier zoomTo.
      SparkViewPanel.this.model.zoomTo(tree.getRoot());
    }


    /** Overridden. */
    @Override
    public void beforeAction(@NotNull final ActionContext e)
    {
      final SparkTree<ElementType> tree  = SparkViewPanel.this.model.getTree();
      final Spark<ElementType> rootNode  = tree.getRoot();
      final Spark<ElementType> topNode   = tree.getTopNode();
      final ArrayList<?> rootChildren    = rootNode.getChildren();
      // For example, a root with children [A] and top A gives true, so reset is disabled. A root
      // with [A, B] and top A enables it. A top node equal to the root disables it as well.
      final boolean rootHasSingleChild   = rootChildren.size() == 1 && Objects.equals(topNode, rootChildren.get(0));
      // "Reset zoom" enabled if current top node is not the root, and the root does not have just one child
      // (i.e. top node is not the first level of children of root).
      this.setEnabled((topNode != rootNode) && !rootHasSingleChild);
    }
  }

  private final class ChooseAlignmentAction extends MenuAction
  {
    /**
     * The icon is set at construction from the tree's current alignment, which requires the model
     * to be built already.
     */
    public ChooseAlignmentAction() { setText("Choose Flame Alignment"); refreshAlignment(); }

    private void refreshAlignment()
    {
      setSmallIcon(model.getTree().getAlignment().iconFor(icons));
    }

    @Override public void beforeAction(@NotNull final ActionContext e)
    {
      // Refreshed before each action so that the icon tracks alignment changes made through
      // AlignmentAction.
      refreshAlignment();
    }

    @Override public void performAction(@NotNull final ActionContext e)
    {
      // A fresh popup with the three alignment choices is built on each invocation.
      final ActionGroup menuGroup = new ActionGroup();
      menuGroup.add(new AlignmentAction(IconAlignment.LEFT, "Left{L}"));
      menuGroup.add(new AlignmentAction(IconAlignment.CENTER, "Center{C}"));
      menuGroup.add(new AlignmentAction(IconAlignment.RIGHT, "Right{R}"));

      final JComponent peer = getPeer();
      // The popup needs the action's toolbar component as anchor, so a missing peer fails.
      if (peer == null) Checks.fail();
      final ContextMenu popupMenu = new ContextMenu(menuGroup, peer);

      // The popup opens at the peer's bottom-left corner, just below the button.
      popupMenu.show(peer, 0, peer.getHeight());
    }
  }

  private final class AlignmentAction extends MenuAction
  {
    public AlignmentAction(@NotNull final IconAlignment alignment, @NotNull final String text)
    {
      this.alignment = alignment;
      setSmallIcon(alignment.iconFor(icons));
      setText(text);
    }

    @Override public void performAction(@NotNull final ActionContext e)
    {
      // The toolbar is refreshed after the model changes, so the chooser's icon can show the new
      // alignment.
      model.setAlignment(alignment); toolbar.refresh();
    }

    private final @NotNull IconAlignment alignment;
  }

  private final class ChooseColorsAction extends MenuAction
  {
    public ChooseColorsAction()
    {
      setText("Choose Flame Colors"); setSmallIcon(icons.colorsIcon);
    }

    @Override public void performAction(@NotNull final ActionContext e)
    {
      // Entries of this array are replaced in place by the listener below, and the model is then
      // rebuilt from the scheme.
      final ColorPair[] colors = model.getTree().getColorScheme().getColorPairs();
      final ChoiceBox<Integer> chooser = new ChoiceBox<>("Colors");
      for (int i = 0; i < colors.length; ++i)
        chooser.addChoice("#" + (i + 1) + "{" + (i + 1) + "}", i);
      chooser.setSelectedIndex(0);
      final JColorChooser colorChooser = new JColorChooser();
      final AbstractColorChooserPanel[] colorPanels = colorChooser.getChooserPanels();
      // All three indices refer to the array fetched before removal, so removing one panel does
      // not shift the others. At least five panels must exist, or index 4 throws.
      colorChooser.removeChooserPanel(colorPanels[0]);
      colorChooser.removeChooserPanel(colorPanels[1]);
      colorChooser.removeChooserPanel(colorPanels[4]);
      colorChooser.getSelectionModel().addChangeListener(
        event ->
        {
          // Every color change rewrites only one half of the selected pair. With HiDPI enabled the
          // new color replaces first, otherwise it replaces second. The model is then rebuilt so
          // the view redraws with the edited colors.
          final Integer colorIdx = chooser.getSelectedValue();
          final Color color = colorChooser.getColor();
          final ColorPair pair = colors[colorIdx];
          colors[colorIdx] = new ColorPair(
            HiDpiSupport.isEnabled()? color : pair.first,
            HiDpiSupport.isEnabled()? pair.second : color
          );
          model.rebuild();
        }
      );

      // Switching the chosen index loads that pair into the color chooser. Pair 0 is loaded
      // initially to match the preselected choice.
      chooser.addActionListener(event -> colorChooser.setColor(colors[chooser.getSelectedValue()]));
      colorChooser.setColor(colors[0]);

      final JPanel panel = new JPanel(new GridBagLayout());
      panel.add(chooser, new GridConstraints(0, 0, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 0, Dimens.scale(1))));
      panel.add(colorChooser, new GridConstraints(1, 0, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE));
      // Afterwards the current pairs are formatted as Java constant declarations, with RGBA
      // components for both colors, and written to the default log.
      Dialogs.showComponentDialogWithOwner(panel, "Choose Flame Colors", new String[]{"Close"}, 0, null, null, false, null);
      final StringBuilder buf = new StringBuilder();
      for (int i = 0; i < colors.length; i++)
      {
        final ColorPair pair = colors[i];
        final Color first = pair.first, second = pair.second;
        buf.append("@NotNull\nprivate static final Color2 C_0" + (i + 1) + " = new Color2(\n" +
        "  new Color(" + first.getRed() + ", " + first.getGreen() + ", " + first.getBlue() + ", " + first.getAlpha() + "),\n" +
        "  new Color(" + second.getRed() + ", " + second.getGreen() + ", " + second.getBlue() + ", " + second.getAlpha() + ")\n" +
        ");\n\n");
        Log.DEFAULT.print("New Colors:\n" + buf);
      }
    }
  }
}
