/*
 * Builds the icon-and-text label for one cell value, first replacing an ObjectRow with its key. A
 * type switch then picks the icon and text for class names, packages, class loaders, modules, app
 * domains and age ranges, and sets the small scale before each text segment. The qualified flag
 * selects full or simple class names, and the optional heap is used only to add array dimension
 * details. A null value, or any other type, throws UnexpectedValueException.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.ActionContext;
import com.alvero.allocation.AgeRange;
import com.alvero.allocation.AppDomain;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.MemPackage;
import com.alvero.allocation.Module;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.HeapObjectRenderer;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextStyle;

public class ObjectLabelRenderer<T> extends ElementBuilder<T> {
  @NotNull
  private final IconSet styles;
  /**
   * When true, class names are shown with their full name; otherwise with their simple name.
   */
  private final boolean qualified;
  @Nullable2
  private final Heap heapTarget;

  /**
   * @param styles styles for icons
   * @param qualified use fully qualified name
   * @param heap target heap, may be null
   */
  public ObjectLabelRenderer(@NotNull IconSet styles, boolean qualified, @Nullable2 Heap heap) {
    this.styles = styles;
    this.qualified = qualified;
    heapTarget = heap;
  }

  @Override
  protected void configure(@NotNull ActionContext<? extends T> context) {
    Object value = context.value;
    if (value instanceof ObjectRow) {
      // Rows are labelled by their key, so a row and its bare key render the same.
      value = ((ObjectRow)value).key;
    }
    switch (value) {
      case com.alvero.config.ClassName label -> {
        addIcon(styles.classLabel);
        setScale(DpiScale.SMALL);
        addText(qualified ? label.getFullName() : label.getSimpleNameNonNull());
      }
      case MemPackage label -> {
        addIcon(styles.packageLabel);
        setScale(DpiScale.SMALL);
        addText(label.getLabel());
      }
      case ClassName label -> appendClass(label);
      case HeapClass label -> {
        addIcon(styles.classLoaderLabel);
        setScale(DpiScale.SMALL);
        addText(label.getLoaderName());
        // The class descriptor is appended only for a non-zero index, using the label's own heap
        // rather than heapTarget.
        int nid = label.getClassIndex();
        if (nid != 0) {
          label.getClassDescriptor().appendDescriptor(this, label.heap, nid);
        }
      }
      case Module label -> {
        addIcon(styles.moduleLabel);
        setScale(DpiScale.SMALL);
        addText(label.getFileName());
        String dir = label.getDirectory();
        // With a directory, the text becomes the file name plus a second segment in focusedTab
        // style, for example "a.jar" then "(lib)"; without one, only the file name shows.
        if (dir != null) {
          setScale(DpiScale.SMALL);
          addText("(" + dir + ")", TextStyle.focusedTab);
        }
      }
      case AppDomain label -> {
        addIcon(styles.appLabel);
        setScale(DpiScale.SMALL);
        String appPath = label.appPath;
        // When a path exists it becomes the main text and the name follows in focusedTab style;
        // otherwise the name alone is the main text.
        if (appPath != null) {
          addText(appPath);
          setScale(DpiScale.SMALL);
          addText(label.getName(), TextStyle.focusedTab);
        }
        else {
          addText(label.getName());
        }
      }
      // Age ranges get no icon, only their description.
      case AgeRange ageRange -> {
        setScale(DpiScale.SMALL);
        addText(ageRange.describe());
      }
      // Null goes to the same error as an unknown type.
      case null, default -> throw new UnexpectedValueException(value);
    }
  }

  protected void appendClass(@NotNull ClassName label) {
    com.alvero.config.ClassName name = label.getName();
    addIcon(styles.classLabel);
    setScale(DpiScale.SMALL);
    addText(qualified ? name.getFullName() : name.getSimpleNameNonNull());
    // Dimension details are added only when the class has dimensions and a heap was given; with a
    // null heap the plain class label is left as is.
    if (label.hasDimensions() && heapTarget != null) {
      setScale(DpiScale.SMALL);
      HeapObjectRenderer.appendExtraInfo(this, heapTarget, label.getDimensions());
    }
  }
}
