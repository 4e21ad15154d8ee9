/*
 * Keeps the list of named query sets and saves it as XML through ConfigStore. The constructor
 * registers with the SaveManager and loads at once, first from the user's stored config and then
 * from the bundled default. setSets replaces the list, and save() writes one <set> element per
 * entry.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.filter.XmlQuery;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public final class SetsStore implements Saveable, ObjectSetModel {
  @NotNull
  private final ConfigStore storage;
  @NotNull
  private final ResourceOpener defaults;
  @NotNull
  private final ArrayList<XmlQuery> sets;
  @NotNull
  private static final String SETS_TAG = "sets-20200313";


  public SetsStore(@NotNull ConfigStore storage, @NotNull SaveManager registry, @NotNull ResourceOpener e) {
    super();
    if (storage == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (registry == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (e == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    // The list must exist before load() runs, because load() appends to it.
    this.sets = new ArrayList<>();
    this.storage = storage;
    this.defaults = e;
    registry.register(this);
    load();
  }


  public XmlQuery[] getSets() {
    XmlQuery[] array = sets.toArray(new XmlQuery[0]);
    return array;
  }


  public void setSets(@NotNull XmlQuery[] xmlQueries) {
    if (xmlQueries == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The input must have no null elements, and the duplicate check rejects any query equal to one
    // already added. The list is cleared before these per-entry checks.
    Preconditions2.checkNoNullElements(xmlQueries);

    sets.clear();

    for (XmlQuery query : xmlQueries) {
      boolean alreadyInSets = sets.contains(query);
      Preconditions2.requireFalse(alreadyInSets);

      sets.add(query);
    }
  }



  /**
   * Uses the stored config first and the bundled default second. If neither exists, the list stays
   * empty.
   */
  private void load() {
    String fileName = getFileName();
    Element e = storage.loadConfig(fileName);

    if (e == null) {
      e = ConfigStore.loadDefaultConfig(defaults, fileName);
      if (e == null) return;
    }

    Iterable<Element> list = new XmlChildIterator(e, "set");

    for (Element element : list) {
      // Name is required. A missing "text" attribute reads as an empty string, and "active"
      // defaults to true.
      String name = XmlUtils.getRequiredAttribute(element, "name");
      String text = element.getAttribute("text");
      boolean enabled = XmlUtils.getBooleanAttribute(element, "active", true);
      XmlQuery query = new XmlQuery(name, text, enabled);
      sets.add(query);
    }
  }


  @Override
  public void save() {
    Element root = XmlUtils.createRootElement(SETS_TAG);

    for (XmlQuery query : sets) {
      Element child = root.getOwnerDocument().createElement("set");
      child.setAttribute("name", query.getName());
      // "active" is written only when false, matching load's default of true.
      if (!query.getEnabled()) {
        child.setAttribute("active", Boolean.toString(false));
      }
      child.setAttribute("text", query.getText());
      root.appendChild(child);
    }
    storage.saveConfig(getFileName(), root.getOwnerDocument());
  }


  /**
   * Built from SETS_TAG, so the file name and the root tag stay in step.
   */
  @NotNull
  private static String getFileName() {
    return "/" + SETS_TAG + ".xml";
  }
}
