/*
 * Holds the list of XmlQuery sets and persists it as XML through the config store. The constructor
 * registers with the save manager and then loads, first from stored XML and otherwise from the
 * bundled default resource. setSets replaces the whole list, and save rebuilds the document from
 * whatever the list holds at that moment.
 */
package com.alvero.ui;

import com.alvero.di.Savable;
import com.alvero.di.SaveManager;
import com.alvero.di.XmlConfigStore;
import com.alvero.query.xml.XmlQuery;
import com.alvero.resource.ResourceLoader;
import com.alvero.util2.Checks;
import com.alvero.util2.ElementIterator;
import com.alvero.support.XmlUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public final class SetStorage implements Savable {
  @NotNull
  private static final String SETS_TAG = "sets-20200313";
  @NotNull
  private final XmlConfigStore storage;
  @NotNull
  private final ResourceLoader defaults;
  @NotNull
  private final ArrayList<XmlQuery> sets;

  public SetStorage(@NotNull XmlConfigStore configStore,
      @NotNull SaveManager saveManager, @NotNull ResourceLoader xmlFileResolver) {
    this.sets = new ArrayList<>();

    this.storage = configStore;
    this.defaults = xmlFileResolver;

    saveManager.register(this);

    loadSets();
  }

  public XmlQuery[] getSets() {
    return this.sets.toArray(new XmlQuery[0]);
  }

  public void setSets(@NotNull XmlQuery[] newSets) {
    Checks.checkElements(newSets);
    this.sets.clear();
    for (final XmlQuery query : newSets) {
      // Duplicates, by equals, go to Checks.fail; the list was cleared above, so it then holds
      // only the entries that came before the duplicate.
      if (this.sets.contains(query)) Checks.fail();
      this.sets.add(query);
    }
  }

  private void loadSets() {
    final String resourcePath = getFileName();
    Element root = this.storage.loadXml(resourcePath);
    if (root == null) {
      root = XmlConfigStore.loadDefaultXml(this.defaults, resourcePath);
      // With neither stored nor default XML, the list stays empty.
      if (root == null) return;
    }

    for (final Element node : new ElementIterator(root, "set")) {
      final String query = XmlUtils.getRequiredAttribute(node, "name");
      final String text = node.getAttribute("text");
      // A missing active attribute means true, which matches save writing the attribute only for
      // inactive sets.
      final boolean active = XmlUtils.getBooleanAttribute(node, "active", true);
      final XmlQuery set = new XmlQuery(query, text, active);
      this.sets.add(set);
    }
  }

  @Override
  public void save() {
    final Element root = XmlUtils.createRootElement(SETS_TAG);
    for (final XmlQuery set : this.sets) {
      final Element elt = root.getOwnerDocument().createElement("set");
      elt.setAttribute("name", set.getName());
      if (!set.isIncludeSubclasses()) elt.setAttribute("active", Boolean.toString(false));
      elt.setAttribute("text", set.getText());
      root.appendChild(elt);
    }
    this.storage.saveXml(getFileName(), root.getOwnerDocument());
  }

  @NotNull
  private static String getFileName() {
    // For example "/sets-20200313.xml"; load and save both use this path.
    return '/' + SETS_TAG + ".xml";
  }
}
