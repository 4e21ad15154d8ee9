/*
 * Abstract heap-view panel that groups objects by class, either as a flat class list or as a tree
 * of classes under their packages. The mode passed to the constructor must match hasReferences(),
 * which resolves through isPackageList() and then includesInbound(); the base includesInbound()
 * throws, so a subclass must override one of these. Group sizes come from the snapshot's memory
 * part via groupsOf. The base-class callbacks cast each Reachable to CachedTypeRef and delegate to
 * the description, class and children helpers below.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.retention.graph.ReachabilityGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.CachedTypeRef;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.MemPackage;
import com.alvero.allocation.Module;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;

import java.util.HashSet;
import java.util.List;

public abstract class ClassGrouping extends BiggestObjectsPanel {
  public static final String CLASS_LABEL = "Class";
  @NotNull
  public static final MessageItem GROUP_BY_CLASS = new MessageItem(ActionResources.classList, "Group objects by class");

  public HeapClass classObject;
  @Nullable2
  public Module ownerObject;

  public ClassGrouping(
          @NotNull ServiceComponent componentFactory,
          @NotNull Database db,
          @NotNull MemPartMarker snapshot,
          boolean treeMode
  ) {
    // The tree flag picks both the panel id ("class-tree" or "class-list") and the palette title.
    super(componentFactory, CLASS_LABEL, db, snapshot, treeMode ? "class-tree" : "class-list", treeMode ? new Palette("Objects by class and package") : new Palette("Objects by class"));
    // This runs inside the constructor, so a subclass override of the mode methods cannot rely on
    // its own fields, which are not yet assigned; a mismatch with treeMode fails here.
    Preconditions2.requireEqual(treeMode, hasReferences());
  }

  @Override
  public ReachabilityGroup<CachedTypeRef> createSizeCalculator(MemPartMarker snapshot) {
    return snapshot.getMemPart().groupsOf(snapshot);
  }

  @NotNull
  protected ClassName instanceAt(int index) {
    return heap.objectAt(index).asClassName();
  }

  @NotNull
  public String shortDescription(CachedTypeRef group) {
    // Only MemPackage is tested; every other group is cast to ClassName, so any other
    // CachedTypeRef type throws ClassCastException.
    if (group instanceof MemPackage) {
      return "Instances from '" + ((MemPackage)group).getLabel() + "'";
    }
    else {
      return "Instances of '" + ((ClassName)group).getName().getSimpleName() + "'";
    }
  }

  @NotNull
  public String fullDescription(CachedTypeRef group) {
    // Same split as shortDescription, but a class gets its full name and the word "class", while a
    // package text is identical in both.
    if (group instanceof MemPackage) {
      return "Instances from '" + ((MemPackage)group).getLabel() + "'";
    }
    else {
      return "Instances of class '" + ((ClassName)group).getName().getFullName() + "'";
    }
  }

  @Override
  public void configureColumns(@NotNull ColumnSet set) {
  }

  @Override
  protected List<? extends MessageItem> getRootItems() {
    // The single root item follows the mode: tree mode offers the class-and-package action, list
    // mode the shared GROUP_BY_CLASS item.
    if (hasReferences()) {
      final String message = "Group objects by class and package";
      return List.of(new MessageItem(ActionResources.classTree, message));
    }
    else {
      return List.of(GROUP_BY_CLASS);
    }
  }

  /** Tree mode (classes under their packages); subclasses answer under one of these names. */
  @Override
  protected boolean hasReferences() {
    return isPackageList();
  }

  protected boolean isPackageList() {
    return includesInbound();
  }

  /**
   * Final link of the mode chain; it is reached only when a subclass overrides neither
   * hasReferences() nor isPackageList().
   */
  protected boolean includesInbound() {
    throw new UnsupportedOperationException(getClass().getName() + " does not tell its list mode");
  }

  /** The groups found for the selection (onBiggestFound under the name ClassListTab overrides). */
  @Override
  protected void onBiggestFound(HashSet biggestIds) {
    // The raw HashSet is passed on unchecked as a set of CachedTypeRef.
    collectEntries(biggestIds);
  }

  /**
   * Empty by default, so found groups are dropped unless a subclass overrides this.
   */
  public void collectEntries(HashSet<CachedTypeRef> entries) {
  }

  protected com.alvero.config.ClassName getClassOf(CachedTypeRef group) {
    // Packages and other non-class groups yield null here, which getDetails passes on.
    if (group instanceof ClassName) {
      return ((ClassName) group).getName();
    }
    return null;
  }

  protected final CachedTypeRef[] getChildren(@NotNull CachedTypeRef leaf) {
    // Throws unless the leaf is a ClassName; its children come from the snapshot owner.
    ClassName name = Preconditions2.requireInstance(leaf, ClassName.class);
    return snapshot.getOwner().childrenOf(name);
  }

  @NotNull
  @Override
  public String getLabel(Reachable category) {
    // Labels use the full description, while getTypeName uses the short one.
    return fullDescription((CachedTypeRef)category);
  }

  @NotNull
  @Override
  public String getTypeName(Reachable category) {
    return shortDescription((CachedTypeRef)category);
  }

  @Override
  protected com.alvero.config.ClassName getDetails(Reachable category) {
    return getClassOf((CachedTypeRef)category);
  }

  @Override
  protected Reachable[] getReferencedObjects(@NotNull Reachable group) {
    return getChildren((CachedTypeRef)group);
  }

  @NotNull
  @Override
  protected Reachable getObjectAt(int index) {
    return instanceAt(index);
  }
}
