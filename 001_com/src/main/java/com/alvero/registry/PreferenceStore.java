/*
 * Keeps typed settings in an in-memory tree of named nodes, loaded from and saved to registry8.xml
 * through ConfigStore. Each typed getter and setter validates the key, finds or creates the
 * matching direct child of the root, and reads or replaces that node's single value. readNodes
 * turns element names into child nodes and typed elements such as int or string-array into the
 * enclosing node's value; writeNodes rebuilds the same shape, sorted by name. The constructor
 * registers the store with SaveManager as a Saveable.
 */
package com.alvero.registry;

import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ConfigStore;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Objects2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class PreferenceStore implements Saveable {
    @NotNull
    private static final String ROOT_NAME = "registry8";

    @NotNull
    private final ConfigStore host;
    /**
     * Unnamed top node; every key used by the getters and setters is one of its direct children.
     */
    @NotNull
    private final RegistryNode root;

    /**
     * Registered before loading; when loadConfig returns null the tree stays empty and every
     * scalar getter returns its default.
     */
    public PreferenceStore(@NotNull ConfigStore host, @NotNull SaveManager saveManager) {
        this.host = host;
        root = new RegistryNode();
        saveManager.register(this);

        Element rootEl = host.loadConfig("registry8.xml");
        if (rootEl != null) {
            readNodes(rootEl, root);
        }
    }

    @Override
    public void save() {
        Element rootEl = XmlUtils.createRootElement(ROOT_NAME);
        writeNodes(rootEl, root);
        host.saveConfig("registry8.xml", rootEl.getOwnerDocument());
    }

    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
        validateKey(key);
        Object value = getNode(key).value;
        // A node created on demand holds null, and a node holding another type fails instanceof
        // too, so both give the default; after setInt("k", 5), getBoolean("k", true) returns true.
        return (value instanceof Boolean) ? (Boolean) value : defaultValue;
    }

    public void setBoolean(@NotNull String key, boolean value) {
        validateKey(key);
        getNode(key).value = value;
    }

    public int getInt(@NotNull String key, int defaultValue) {
        validateKey(key);
        Object value = getNode(key).value;
        return (value instanceof Integer) ? (Integer) value : defaultValue;
    }

    public void setInt(@NotNull String key, int value) {
        validateKey(key);
        getNode(key).value = value;
    }

    public long getLong(@NotNull String key, long defaultValue) {
        validateKey(key);
        Object value = getNode(key).value;
        return (value instanceof Long) ? (Long) value : defaultValue;
    }

    public void setLong(@NotNull String key, long value) {
        validateKey(key);
        getNode(key).value = value;
    }

    public double getDouble(@NotNull String key, double defaultValue) {
        validateKey(key);
        Object value = getNode(key).value;
        return (value instanceof Double) ? (Double) value : defaultValue;
    }

    public void setDouble(@NotNull String key, double value) {
        validateKey(key);
        getNode(key).value = value;
    }

    @NotNull
    public String getString(@NotNull String key, @NotNull String defaultValue) {
        validateKey(key);
        Object value = getNode(key).value;
        String result = (value instanceof String) ? (String) value : defaultValue;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public void setString(@NotNull String key, @Nullable2 String value) {
        validateKey(key);
        getNode(key).value = value;
    }

    @NotNull
    public String[] getStringArray(@NotNull String key, @NotNull String[] defaultValue) {
        validateKey(key);
        // The cast expects the node to hold a String[] or null; a node holding any other type
        // throws ClassCastException here instead of yielding the default.
        String[] result = Objects2.firstNonNull((String[]) getNode(key).value, defaultValue);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public void setStringArray(@NotNull String key, @Nullable2 String[] value) {
        validateKey(key);
        getNode(key).value = value;
    }

    @NotNull
    public long[] getLongArray(@NotNull String key, @NotNull long[] defaultValue) {
        validateKey(key);
        long[] result = Objects2.firstNonNull((long[]) getNode(key).value, defaultValue);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public void setLongArray(@NotNull String key, long[] value) {
        validateKey(key);
        getNode(key).value = value;
    }

    @NotNull
    private synchronized RegistryNode getNode(@NotNull String key) {
        RegistryNode cn = root;
        RegistryNode result;
        if (cn.children.containsKey(key)) {
            result = cn.children.get(key);
        } else {
            RegistryNode child = new RegistryNode();
            cn.children.put(key, child);
            result = child;
        }
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * A child with one of the seven type tags sets cn's value; any other tag becomes a child node
     * of that name, read recursively. So <theme><string value="dark"/></theme> under the root
     * gives a root child theme holding "dark"; with several typed elements the last one wins.
     */
    private void readNodes(@NotNull Element e, @NotNull RegistryNode cn) {
        for (Element child : new XmlChildIterator(e)) {
            String name = child.getTagName();
            if ("boolean".equals(name)) {
                // Boolean.valueOf is true only for "true" in any letter case; a missing attribute
                // reads as the empty string and gives false.
                cn.value = Boolean.valueOf(child.getAttribute("value"));
            } else if ("string".equals(name)) {
                cn.value = child.getAttribute("value");
            } else if ("int".equals(name)) {
                // Here and for long and double, a value that does not parse, including the empty
                // string of a missing attribute, is skipped and leaves the node's value as it was.
                try {
                    cn.value = Integer.valueOf(child.getAttribute("value"));
                } catch (NumberFormatException ignored) {
                }
            } else if ("long".equals(name)) {
                try {
                    cn.value = Long.valueOf(child.getAttribute("value"));
                } catch (NumberFormatException ignored) {
                }
            } else if ("double".equals(name)) {
                try {
                    cn.value = Double.valueOf(child.getAttribute("value"));
                } catch (NumberFormatException ignored) {
                }
            } else if ("string-array".equals(name)) {
                ArrayList<String> a = new ArrayList<>();
                // Only item children are read, in document order; an item without a value
                // attribute adds an empty string.
                for (Element child2 : new XmlChildIterator(child, "item")) {
                    a.add(child2.getAttribute("value"));
                }
                cn.value = ArrayUtil.toStringArray(a);
            } else if ("long-array".equals(name)) {
                LongArray a2 = new LongArray();
                for (Element child2 : new XmlChildIterator(child, "item")) {
                    // Items that do not parse are dropped, so values 1, x, 3 load as the array [1,
                    // 3].
                    try {
                        a2.append(Long.parseLong(child2.getAttribute("value")));
                    } catch (NumberFormatException ignored) {
                    }
                }
                cn.value = a2.toArray();
            } else {
                // HashMap.put replaces an existing child of the same name, so a repeated element
                // name keeps only the last subtree.
                RegistryNode child2 = new RegistryNode();
                cn.children.put(name, child2);
                readNodes(child, child2);
            }
        }
    }

    private static void writeNodes(@NotNull Element e, @NotNull RegistryNode cn) {
        Document document = e.getOwnerDocument();

        HashMap<String, RegistryNode> children = cn.children;
        // Sorting the names keeps the written XML order the same across saves whatever the HashMap
        // iteration order.
        ArrayList<String> childNames = new ArrayList<>(children.keySet());
        Collections.sort(childNames);
        for (String name : childNames) {
            Element elem;
            try {
                // Keys become element names, so a key that is not a valid XML name makes
                // createElement throw and the save fails with this RuntimeException.
                elem = document.createElement(name);
            } catch (DOMException ex) {
                throw new RuntimeException("bad element: " + name, ex);
            }
            e.appendChild(elem);
            RegistryNode child = children.get(name);
            Object value = child.value;
            // Each typed value is written as one child element with a value attribute, using the
            // tags readNodes accepts; the numbers' toString output parses back with the matching
            // valueOf.
            if (value instanceof Boolean) {
                Element elem2 = document.createElement("boolean");
                elem2.setAttribute("value", value.toString());
                elem.appendChild(elem2);
            } else if (value instanceof String) {
                Element elem2 = document.createElement("string");
                elem2.setAttribute("value", (String) value);
                elem.appendChild(elem2);
            } else if (value instanceof Integer) {
                Element elem2 = document.createElement("int");
                elem2.setAttribute("value", value.toString());
                elem.appendChild(elem2);
            } else if (value instanceof Long) {
                Element elem2 = document.createElement("long");
                elem2.setAttribute("value", value.toString());
                elem.appendChild(elem2);
            } else if (value instanceof Double) {
                Element elem2 = document.createElement("double");
                elem2.setAttribute("value", value.toString());
                elem.appendChild(elem2);
            } else if (value instanceof String[]) {
                Element a2 = document.createElement("string-array");
                elem.appendChild(a2);
                for (String item : (String[])value) {
                    Element item2 = document.createElement("item");
                    item2.setAttribute("value", item);
                    a2.appendChild(item2);
                }
            } else if (value instanceof long[]) {
                Element a3 = document.createElement("long-array");
                elem.appendChild(a3);
                for (long item2 : (long[])value) {
                    Element item3 = document.createElement("item");
                    item3.setAttribute("value", Long.toString(item2));
                    a3.appendChild(item3);
                }
            } else if (value != null) {
                throw new UnexpectedValueException("type=" + value.getClass());
            }
            // Children go after the value element inside the same element, so readNodes rebuilds
            // the value and the subtree together.
            writeNodes(elem, child);
        }
    }

    private static void validateKey(@NotNull String key) {
        Preconditions2.requireNonEmpty(key);
    }

    /**
     * One tree node: a map of named children plus at most one value, whose runtime type (Boolean,
     * String, Integer, Long, Double, String[] or long[]) picks the XML tag on save.
     */
    private static final class RegistryNode {
        @NotNull
        public final HashMap<String, RegistryNode> children;
        @Nullable2
        public Object value;

        public RegistryNode() {
            children = new HashMap<>();
        }
    }
}
