/*
 * Shows an ElementView built over the given model beside a toolbar of zoom in, reset zoom and
 * alignment actions, with a color action added only in internal builds. The grid holds the
 * toolbar, a vertical separator and a holder that keeps the view's scroll pane at its bottom edge.
 * The actions read the view's FlameLayout: prepare sets their enabled state or icon from the
 * current element, root and effective root, and perform changes the selection or layout mode on
 * that same view. Escape runs reset zoom while focus is anywhere inside the panel.
 */
package com.alvero.ae.render;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ae.wizard.RadioGroupPanel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Dialogs;
import com.alvero.support.SystemProperties;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.DualColor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.VerticalSeparator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class SparkTreePanel<ElementType> extends JPanel {
  @NotNull
  private final IconSet settings;

  /**
   * Wraps the ElementModel passed to the constructor; every action reads and changes this one
   * view.
   */
  @NotNull
  private final ElementView<ElementType> model;

  /**
   * Kept so AlignmentChoiceAction can refresh the toolbar after the alignment changes.
   */
  @NotNull
  private final ToolStrip toolbar;

  @NotNull
  private final ZoomInAction zoomInAction;

  @NotNull
  private final ResetZoomAction resetZoomAction;

  public SparkTreePanel(@NotNull ElementModel<ElementType> model, @NotNull IconSet iconSet) {
    super(new GridBagLayout());
    settings = iconSet;

    this.model = new ElementView<>(model);
    ElementView<ElementType> elementView = this.model;

    // Refreshed before the actions are built; FlameAlignmentAction's constructor already reads the
    // layout's alignment.
    elementView.refresh();

    zoomInAction = new ZoomInAction();
    resetZoomAction = new ResetZoomAction();

    // removeNulls drops the color slot outside internal builds, leaving three actions instead of
    // four.
    toolbar =
        new ToolStrip(
            new ActionGroup(
                ArrayUtil.removeNulls(
                    new AppAction[] {
                      zoomInAction,
                      resetZoomAction,
                      new FlameAlignmentAction(),
                      SystemProperties.isInternal() ? new ChooseColorsAction() : null
                    })),
            1);

    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape reset the zoom whenever focus is in any
    // descendant of the panel, not just on the toolbar.
    registerKeyboardAction(
        resetZoomAction,
        resetZoomAction.getAccelerator(),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    GridBuilder b = new GridBuilder(Integer.MAX_VALUE);

    // The toolbar is anchored to the top with a quarter-cell margin on every side.
    b.addComponent(toolbar)
        .setSpan(1)
        .setAnchor(Anchor.NORTH)
        .setMarginTop(DpiScale.scaleToCellWidth(0.25))
        .setMarginLeft(DpiScale.scaleToCellWidth(0.25))
        .setMarginBottom(DpiScale.scaleToCellWidth(0.25))
        .setMarginRight(DpiScale.scaleToCellWidth(0.25));

    b.addComponent(VerticalSeparator.create().withColor(ThemeColors.gridColor))
        .setSpan(1)
        .setFill(Fill.VERTICAL);

    b.addFilled(new TreeViewportHolder(elementView));

    b.addTo(this);
  }

  @NotNull
  public final ElementView<ElementType> getModel() {
    return model;
  }

  @NotNull
  public final ElementView<ElementType> getTable() { return getModel(); }

  @NotNull
  public final AppAction getZoomInAction() {
    return zoomInAction;
  }

  @NotNull
  public final AppAction getResetZoomAction() {
    return resetZoomAction;
  }

  /**
   * Zoom out is the reset action, so it goes straight back to the full root rather than up one
   * level.
   */
  @NotNull
  public final AppAction getZoomOutAction() { return getResetZoomAction(); }

  /** Back and forward of the flame graph's menu are the zoom out (reset) and zoom in actions. */
  public final AppAction getNavBackAction() { return getResetZoomAction(); }

  public final AppAction getNavForwardAction() { return getZoomInAction(); }

  /**
   * Holds the view's scroll pane with no layout manager and positions it itself in doLayout. The
   * pane reports that it is not a validate root, so revalidation climbs to this holder, which is
   * one; the holder's minimum, preferred and maximum sizes all equal the pane's preferred size.
   */
  public static final class TreeViewportHolder extends JPanel {
    @NotNull
    private final JComponent view;

    public TreeViewportHolder(@NotNull ElementView<?> model) {
      super((LayoutManager) null);
      view =
          new TitledScrollPane(model) {
            @Override
            public boolean isValidateRoot() {
              return false;
            }
          };
      view.setBorder(BorderFactory.createEmptyBorder());
      add(view);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      // The background is set again on each look-and-feel update so it follows the current theme
      // color.
      setBackground(ThemeColors.iconBase.getColor());
    }

    @Override
    public void doLayout() {
      // Pins the pane to the bottom edge at its preferred height, capped at the holder's height:
      // in a 500-pixel holder, a pane preferring 300 gets y 200 and height 300, and one preferring
      // 800 gets y 0 and height 500.
      int h = Math.min(view.getPreferredSize().height, getHeight());
      view.setBounds(0, getHeight() - h, getWidth(), h);
    }

    @Override
    public final boolean isValidateRoot() {
      return true;
    }

    @Override
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
      return view.getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
      return getPreferredSize();
    }
  }

  /**
   * perform zooms by selecting the current element's node; requireNonNull throws when there is
   * none, the case in which prepare disables the action.
   */
  private final class ZoomInAction extends AppAction {
    public ZoomInAction() {
      setName("Zoom in Selection");
      setSmallIcon(settings.zoomInIcon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      ElementView<ElementType> model = getModel();
      model.select(Preconditions2.requireNonNull(model.getCurrentElement()));
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      // Enabled unless the current node's key equals the effective root's key, e.g. keys "a" and
      // "a" disable it and "a" and "b" enable it. When the effective root node has no element, the
      // action is enabled only if the current key is not null.
      ElementModel<ElementType> mModel = SparkTreePanel.this.model.getModel();
      SparkNode<ElementType> currentSelectedNode = getModel().getCurrentElement();
      if (currentSelectedNode == null) {
        setEnabled(false);
        return;
      }
      ElementType currentSelected = currentSelectedNode.getElementOrThrow();
      Object currentSelectedKey = mModel.keyOf(currentSelected);
      FlameLayout<ElementType> effectiveView = getModel().getFlameLayout();
      SparkNode<ElementType> rootNode = effectiveView.getEffectiveRoot();
      ElementType effectiveRoot = rootNode.getElement();
      boolean enabled;
      if (effectiveRoot == null) {
        enabled = currentSelectedKey != null;
      } else {
        Object effectiveRootKey = mModel.keyOf(effectiveRoot);
        enabled = !Objects.equals(currentSelectedKey, effectiveRootKey);
      }
      setEnabled(enabled);
    }
  }

  private final class ResetZoomAction extends AppAction {
    public ResetZoomAction() {
      setName("Reset Zoom");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
      setSmallIcon(settings.resetZoomIcon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // Selecting the tree root undoes any zoom in one step.
      FlameLayout<ElementType> view = model.getFlameLayout();
      model.select(view.getRoot());
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      FlameLayout<ElementType> view = model.getFlameLayout();

      SparkNode<ElementType> root = view.getRoot();
      SparkNode<ElementType> effectiveRoot = view.getEffectiveRoot();

      ArrayList<? extends SparkNode<ElementType>> rootChildren = root.getChildren();
      // Nodes are compared by identity, since SparkNode does not override equals. The action is
      // disabled when the effective root is the root itself or the root's only child; e.g. root
      // children [A] with A effective gives disabled, and root children [A, B] with A effective
      // gives enabled.
      boolean onlyEffectiveRootUnderRoot =
          rootChildren.size() == 1
              && Objects.equals(effectiveRoot, rootChildren.getFirst());

      setEnabled(effectiveRoot != root && !onlyEffectiveRootUnderRoot);
    }
  }

  /**
   * The toolbar icon follows the layout's current alignment and is updated in each prepare;
   * perform opens a menu with the three alignments.
   */
  private final class FlameAlignmentAction extends AppAction {
    public FlameAlignmentAction() {
      setName("Choose Flame Alignment");
      updateAlignment();
    }

    private void updateAlignment() {
      FlameLayout<ElementType> view = model.getFlameLayout();
      Alignment alignment = view.getAlignment();
      setSmallIcon(alignment.getIcon(settings));
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      updateAlignment();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      ActionGroup ag = new ActionGroup();

      ag.add(new AlignmentChoiceAction(Alignment.LEFT, "Left{L}"));

      ag.add(new AlignmentChoiceAction(Alignment.CENTER, "Center{C}"));

      ag.add(new AlignmentChoiceAction(Alignment.RIGHT, "Right{R}"));

      // Needs the action's peer component; the menu opens at the peer's bottom-left corner, since
      // y is the peer's height.
      JComponent peer = Preconditions2.requireNonNull(getPeer());
      ContextMenu menu = new ContextMenu(ag, peer);
      menu.show(peer, 0, peer.getHeight());
    }
  }

  private final class AlignmentChoiceAction extends AppAction {
    @NotNull
    private final Alignment alignment;

    public AlignmentChoiceAction(@NotNull Alignment alignment, @NotNull String name) {
      this.alignment = alignment;
      setSmallIcon(alignment.getIcon(settings));
      setName(name);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // The toolbar is refreshed after the mode change because the alignment button takes its icon
      // from the current alignment.
      model.setLayoutMode(alignment);
      toolbar.refreshItems();
    }
  }

  /**
   * Lets an internal user edit the palette one slot at a time, in the shade for the current theme,
   * and then logs the colors as Java field declarations.
   */
  private final class ChooseColorsAction extends AppAction {
    public ChooseColorsAction() {
      setName("Choose Flame Colors");
      setSmallIcon(settings.chooseColorsIcon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      FlameLayout<ElementType> view = model.getFlameLayout();

      var palette = view.getPalette();
      DualColor[] colors = palette.getColors();

      RadioGroupPanel<Number> radio = new RadioGroupPanel<>("Colors");

      for (int i = 0, count = colors.length; i < count; ++i) {
        // Option values are 0-based indexes into colors while the labels count from 1.
        radio.addOption("#" + (i + 1) + "{" + (i + 1) + "}", i);
      }

      radio.selectValue(0);

      JColorChooser colorChooser = new JColorChooser();
      AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
      // All three references are taken before any removal, so removing index 0 does not shift
      // which panels indexes 1 and 4 refer to; the chooser must start with at least five panels.
      colorChooser.removeChooserPanel(panels[0]);
      colorChooser.removeChooserPanel(panels[1]);
      colorChooser.removeChooserPanel(panels[4]);

      colorChooser
          .getSelectionModel()
          .addChangeListener(
              e -> {
                // Writes into the array that getColors returned: in a light theme the chosen color
                // replaces the bright shade and keeps the dark one, otherwise it replaces the dark
                // shade and keeps the bright one; the view is refreshed after each write.
                int idx = (Integer) radio.getSelectedValue();
                Color c = colorChooser.getColor();
                DualColor prev = colors[idx];
                colors[idx] =
                    new DualColor(HiDpi.isLight() ? c : prev.bright, HiDpi.isLight() ? prev.dark : c);
                model.refresh();
              });

      radio.addActionListener(
          e -> {
            int idx = (Integer) radio.getSelectedValue();
            // Switching slots loads that slot's color into the chooser.
            colorChooser.setColor(colors[idx]);
          });

      // Starts on slot 0, matching the radio's initial selection.
      colorChooser.setColor(colors[0]);

      JPanel contentPanel = new JPanel(new GridBagLayout());

      contentPanel.add(
          radio,
          new GridConstraints(
              0,
              0,
              1,
              1,
              0,
              0,
              Anchor.NORTHWEST,
              Fill.NONE,
              new Insets(0, 0, 0, DpiScale.scaleToCellWidth(1))));

      contentPanel.add(
          colorChooser, new GridConstraints(1, 0, 1, 1, 0, 0, Anchor.NORTHWEST, Fill.NONE));

      Dialogs.showComponentDialog(
          contentPanel, "Choose Flame Colors", new String[] {"Close"}, 0, null, null, false, null);

      // Dump
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < colors.length; i++) {
        // Each slot becomes a declaration named C_0 plus its 1-based number, e.g. slot 0 gives
        // C_01, with the bright and dark shades as RGBA constructor arguments.
        DualColor dual = colors[i];
        Color lightShade = dual.bright;
        Color darkShade = dual.dark;

        sb.append(
            "@NotNull\n"
                + "private static final Color2 C_0"
                + (i + 1)
                + " = new Color2(\n"
                + "  new Color("
                + lightShade.getRed()
                + ", "
                + lightShade.getGreen()
                + ", "
                + lightShade.getBlue()
                + ", "
                + lightShade.getAlpha()
                + "),\n"
                + "  new Color("
                + darkShade.getRed()
                + ", "
                + darkShade.getGreen()
                + ", "
                + darkShade.getBlue()
                + ", "
                + darkShade.getAlpha()
                + ")\n"
                + ");\n\n");

        Logger2.info("New Colors:\n" + sb);
      }
    }
  }
}
