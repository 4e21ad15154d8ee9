/*
 * Keeps typed preference values in an in-memory tree of nodes and persists the whole tree as one
 * XML file through the config store. The constructor registers with the save manager and then
 * fills the tree from any saved XML, and save rebuilds the document from the tree. The accessors
 * address only the root's direct children by key and create a node on first use. The scalar and
 * string getters return the caller's default when a value is absent or of another type.
 */
package com.alvero.prefs;

import com.alvero.di.SaveManager;
import com.alvero.di.Savable;
import com.alvero.di.XmlConfigStore;
import app.hash.ValueArray;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.CommonUtils;
import com.alvero.util2.ElementIterator;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.support.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Non-indexed hierarchy of values stored in an XML configuration file.
 */
public final class PreferenceStore implements Savable {
    /**
     * A tree entry with an optional value and named children; loadNode and saveNode recurse
     * through the children, while the accessors only touch the root's children.
     */
    private static final class Node {
        @NotNull public final HashMap<String, Node> children = new HashMap<>();
        @Nullable public Object value;
    }

    /**
     * With .xml appended this names the file, and it is also the name passed for the document root
     * on save.
     */
    @NotNull private static final String REGISTRY_NAME = "registry8";
    @NotNull private final XmlConfigStore store;
    @NotNull private final Node root;

    public PreferenceStore(@NotNull XmlConfigStore store, @NotNull SaveManager saveManager) {
        this.store = store;
        root = new Node();
        saveManager.register(this);

        // A null result leaves the tree empty, so every getter returns its default until a value
        // is set.
        Element registryRoot = store.loadXml(REGISTRY_NAME + ".xml");
        if (registryRoot != null) {
            loadNode(registryRoot, root);
        }
    }

    /**
     * Each call builds a fresh document from the current tree and writes it whole, including empty
     * nodes that reads of keys never set have created.
     */
    @Override
    public void save() {
        Element root = XmlUtils.createRootElement(REGISTRY_NAME);
        saveNode(root, this.root);
        store.saveXml(REGISTRY_NAME + ".xml", root.getOwnerDocument());
    }

    /**
     * Even a read creates the key's node, and save later writes that node out. A value of another
     * type, such as an Integer 1 stored under the same key, yields the default and is not
     * converted.
     */
    boolean getBoolean(@NotNull String key, boolean defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        Object o = node.value;
        return o instanceof Boolean ? (Boolean)o : defaultValue;
    }

    void setBoolean(@NotNull String key, boolean value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    int getInt(@NotNull String key, int defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        Object o = node.value;
        return o instanceof Integer ? (Integer)o : defaultValue;
    }

    void setInt(@NotNull String key, int value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    long getLong(@NotNull String key, long defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        Object o = node.value;
        return o instanceof Long ? (Long)o : defaultValue;
    }

    void setLong(@NotNull String key, long value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    double getDouble(@NotNull String key, double defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        Object o = node.value;
        return o instanceof Double ? (Double)o : defaultValue;
    }

    void setDouble(@NotNull String key, double value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    @NotNull
    public String getString(@NotNull String key, @NotNull String defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        Object o = node.value;
        String result = o instanceof String ? (String)o : defaultValue;
        return result;
    }

    /**
     * A null value clears the node: save then writes the key's element with no value child, and a
     * later load leaves the value null.
     */
    public void setString(@NotNull String key, @Nullable String value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    @NotNull
    String[] getStringArray(@NotNull String key, @NotNull String[] defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        String[] value = (String[])node.value;
        String[] result = CommonUtils.ifNull(value, defaultValue);
        return result;
    }

    void setStringArray(@NotNull String key, @Nullable String[] value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    @NotNull
    long[] getLongArray(@NotNull String key, @NotNull long[] defaultValue) {
        checkKey(key);
        Node node = getNode(key);
        long[] value = (long[])node.value;
        long[] result = CommonUtils.ifNull(value, defaultValue);
        return result;
    }

    void setLongArray(@NotNull String key, long[] value) {
        checkKey(key);
        Node node = getNode(key);
        node.value = value;
    }

    /**
     * A key is a flat name, not a path, because only the root's direct children are searched. The
     * check and the insert run under the instance lock, so two threads asking for the same new key
     * get the same node.
     */
    @NotNull
    private synchronized Node getNode(@NotNull String key) {
        Node result;
        Node root = this.root;
        if (root.children.containsKey(key)) {
            result = root.children.get(key);
        } else {
            result = new Node();
            root.children.put(key, result);
        }
        return result;
    }

    /**
     * A recognized value tag sets dest's value, and any other tag becomes a child node that is
     * loaded recursively. If several value tags appear, the last one that parses wins; a number
     * that fails to parse is skipped and the earlier value stays.
     */
    private void loadNode(@NotNull Element root, @NotNull Node dest) {
        for (Element element : new ElementIterator(root)) {
            String name = element.getTagName();
            if ("boolean".equals(name)) {
                // Boolean.valueOf yields true only for "true" in any case, so "TRUE" reads as true
                // and "yes" reads as false.
                Object value = Boolean.valueOf(element.getAttribute("value"));
                dest.value = value;
                continue;
            }
            if ("string".equals(name)) {
                Object value = element.getAttribute("value");
                dest.value = value;
                continue;
            }
            if ("int".equals(name)) {
                try {
                    // For example, value="12" stores Integer 12, while "12.5" or a number beyond
                    // the int range throws and is ignored.
                    Object value = Integer.valueOf(element.getAttribute("value"));
                    dest.value = value;
                } catch (NumberFormatException ignored) {
                }
                continue;
            }
            if ("long".equals(name)) {
                try {
                    Object value = Long.valueOf(element.getAttribute("value"));
                    dest.value = value;
                } catch (NumberFormatException ignored) {
                }
                continue;
            }
            if ("double".equals(name)) {
                try {
                    Object value = Double.valueOf(element.getAttribute("value"));
                    dest.value = value;
                } catch (NumberFormatException ignored) {
                }
                continue;
            }
            if ("string-array".equals(name)) {
                ArrayList<String> list = new ArrayList<>();
                for (Element item : new ElementIterator(element, "item")) {
                    String value = item.getAttribute("value");
                    list.add(value);
                }
                dest.value = ArrayUtils.toStringArray(list);
                continue;
            }
            if ("long-array".equals(name)) {
                ValueArray list = new ValueArray();
                for (Element item : new ElementIterator(element, "item")) {
                    // Items that do not parse are dropped, so items "3", "x", "4" load as {3, 4}.
                    try {
                        long value = Long.parseLong(item.getAttribute("value"));
                        list.add(value);
                    } catch (NumberFormatException ignored) {
                    }
                }
                dest.value = list.toArray();
                continue;
            }
            // A later sibling with the same tag replaces the earlier child in the map.
            Node node = new Node();
            // TODO: log duplicate key; maybe add index to name
            dest.children.put(name, node);
            loadNode(element, node);
        }
    }

    /**
     * Each child becomes an element named by its key, holding first its value element, if any, and
     * then its own children. For example, a child width holding Integer 5 becomes <width><int
     * value="5"/></width>.
     */
    private static void saveNode(@NotNull Element dest, @NotNull Node root) {
        Document factory = dest.getOwnerDocument();
        HashMap<String, Node> map = root.children;
        ArrayList<String> keys = new ArrayList<>(map.keySet());
        // With sorted keys the output order does not depend on HashMap iteration, so the same tree
        // always saves to the same XML.
        Collections.sort(keys);
        for (String key : keys) {
            Element element;
            try {
                // A key that is not a valid XML name, such as one containing a space, makes
                // createElement throw, and the exception is rethrown naming that key.
                element = factory.createElement(key);
            } catch (DOMException e) {
                throw new RuntimeException("bad element: " + key, e);
            }
            dest.appendChild(element);
            Node node = map.get(key);
            Object value = node.value;
            if (value instanceof Boolean) {
                Element e = factory.createElement("boolean");
                e.setAttribute("value", value.toString());
                element.appendChild(e);
            } else if (value instanceof String) {
                Element e = factory.createElement("string");
                e.setAttribute("value", (String)value);
                element.appendChild(e);
            } else if (value instanceof Integer) {
                Element e = factory.createElement("int");
                e.setAttribute("value", value.toString());
                element.appendChild(e);
            } else if (value instanceof Long) {
                Element e = factory.createElement("long");
                e.setAttribute("value", value.toString());
                element.appendChild(e);
            } else if (value instanceof Double) {
                Element e = factory.createElement("double");
                // Double.toString output such as 0.1 or 1.0E10 is exactly what Double.valueOf
                // reads back in loadNode.
                e.setAttribute("value", value.toString());
                element.appendChild(e);
            } else if (value instanceof String[]) {
                Element e = factory.createElement("string-array");
                element.appendChild(e);
                String[] list = (String[])value;
                for (String c : list) {
                    Element item = factory.createElement("item");
                    item.setAttribute("value", c);
                    e.appendChild(item);
                }
            } else if (value instanceof long[]) {
                Element e = factory.createElement("long-array");
                element.appendChild(e);
                long[] list = (long[])value;
                for (long c : list) {
                    Element item = factory.createElement("item");
                    item.setAttribute("value", Long.toString(c));
                    e.appendChild(item);
                }
            } else if (value != null) {
                // This exception leaves save before the file is written.
                throw new UnsupportedOsException("type=" + value.getClass());
            }
            saveNode(element, node);
        }
    }

    /**
     * Only the empty key is refused here; any other string is accepted, even one that later fails
     * as an element name at save.
     */
    private static void checkKey(@NotNull String key) {
        if (key.isEmpty()) {
            Checks.fail();
        }
    }
}
