/*
 * Holds the list of set definitions and loads it from, and saves it to, an XML document in a
 * DocumentStore. The constructor registers with the SaveRegistry and loads at once. It reads the
 * stored file, or a default from Defaults when no file exists. save writes one set element per
 * definition under a root named SETS_TAG. setSets replaces the whole list.
 */
package com.alvero.ui;

import com.alvero.app.DocumentStore;
import com.alvero.app.SaveRegistry;
import com.alvero.app.Saveable;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.core.model.sets.SetDefinition;
import com.alvero.defaults.Defaults;
import com.alvero.util.ChildElements;
import com.alvero.util.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public final class SetStore implements Saveable {
  /**
   * Used both as the root element name and as the file name.
   */
  @NotNull private static final String SETS_TAG = "sets-20200313";
  @NotNull private final DocumentStore store;
  @NotNull private final Defaults defaults;
  @NotNull private final ArrayList<SetDefinition> sets;

  public SetStore(@NotNull DocumentStore store, @NotNull SaveRegistry saveRegistry, @NotNull Defaults defaults) {
    this.sets = new ArrayList<>();
    this.store = store;
    this.defaults = defaults;
    saveRegistry.register(this);
    load();
  }

  public SetDefinition[] getSets() {
    return sets.toArray(new SetDefinition[0]);
  }

  public void setSets(@NotNull SetDefinition[] newSets) {
    Checks.assertNotNull(newSets);
    sets.clear();
    for (SetDefinition set : newSets) {
      // Each entry is checked against those already added, so two equal definitions in newSets
      // fail this assertion.
      Checks.assertFalse(sets.contains(set));
      sets.add(set);
    }
  }

  private void load() {
    final String path = getFilePath();
    Element root = store.readRoot(path);
    if (root == null) {
      root = DocumentStore.readDefault(defaults, path);
      // With neither a stored nor a default document the list stays empty.
      if (root == null)
        return;
    }
    for (Element setTag : new ChildElements(root, "set")) {
      String name = XmlUtils.requireAttribute(setTag, "name");
      String text = setTag.getAttribute("text");
      // Active defaults to true, matching save, which writes the attribute only for inactive sets.
      boolean active = XmlUtils.getBoolean(setTag, "active", true);
      SetDefinition set = new SetDefinition(name, text, active);
      sets.add(set);
    }
  }

  @Override
  public void save() {
    Element rootTag = XmlUtils.createRoot(SETS_TAG);
    for (SetDefinition set : sets) {
      Element setTag = rootTag.getOwnerDocument().createElement("set");
      setTag.setAttribute("name", set.getName());
      if (!set.isActive()) {
        setTag.setAttribute("active", Boolean.toString(false));
      }
      setTag.setAttribute("text", set.getText());
      rootTag.appendChild(setTag);
    }
    store.write(getFilePath(), rootTag.getOwnerDocument());
  }

  @NotNull
  private static String getFilePath() {
    return "/" + SETS_TAG + ".xml";
  }
}
