/*
 * Reads an XML rename map into an array of class mappings. The document element is walked
 * recursively by tag name, down the chain dotfuscatorMap, mapping, module, type, and each level
 * descends only into its expected children. Each type element becomes one ClassMapping, its fields
 * are attached, and it is appended to the list shared through the recursion. A required child that
 * is missing aborts the whole read with an IOException.
 */
package com.alvero.j.dotfuscator;

import com.alvero.config.ClassMapping;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;
import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class DotfuscatorMapParser {
    private DotfuscatorMapParser() {}

    public static ClassMapping[] readMapping(File mapFile) {
        Element root = XmlUtils.parseFile(mapFile).getDocumentElement();
        ArrayList<ClassMapping> mapping = new ArrayList<>();
        collectTypes(root, mapping);
        return ClassMapping.toArray(mapping);
    }

    private static void collectTypes(@NotNull Element current, @NotNull ArrayList<ClassMapping> mapping) {
        String name = current.getTagName();
        // Only these four tag names are handled and any other is ignored, so a document whose root
        // has another name yields an empty array.
        if ("dotfuscatorMap".equals(name)) {
            collectTypes(requireChild(current, "mapping"), mapping);
        } else if ("mapping".equals(name)) {
            for (Element child : new XmlChildIterator(current, "module")) {
                collectTypes(child, mapping);
            }
        } else if ("module".equals(name)) {
            for (Element child : new XmlChildIterator(current, "type")) {
                collectTypes(child, mapping);
            }
        } else if ("type".equals(name)) {
            // The newname child is optional; without it the type maps to its own normalized old
            // name.
            String newname = null;
            Element newnameNode = XmlUtils.findChild(current, "newname");
            if (newnameNode != null) {
                newname = newnameNode.getTextContent();
            }
            String oldname = requireChild(current, "name").getTextContent();
            oldname = normalizeName(oldname);
            if (newname != null) {
                newname = normalizeName(newname);
            } else {
                newname = oldname;
            }
            ClassMapping classMapping = new ClassMapping(oldname, newname);
            // Fields are attached before the mapping is added, but the list holds the same object
            // either way.
            collectFields(classMapping, current);
            mapping.add(classMapping);
        }
    }

    private static void collectFields(@NotNull ClassMapping classMapping, @NotNull Element current) {
        Element fieldlist = XmlUtils.findChild(current, "fieldlist");
        if (fieldlist == null) {
            return;
        }

        for (Element field : new XmlChildIterator(fieldlist, "field")) {
            Element newnameElement = XmlUtils.findChild(field, "newname");
            // The name child is required before the newname check, so a field lacking a name
            // aborts the read even when it would have been skipped.
            Element nameElement = requireChild(field, "name");
            if (newnameElement == null) {
                continue;
            }

            // Field names are passed through as written, unlike type names, which go through
            // normalizeName.
            classMapping.mapField(nameElement.getTextContent(), newnameElement.getTextContent());
        }
    }

    @NotNull
    @SneakyThrows
    private static Element requireChild(@NotNull Element parent, @NotNull String tagName) {
        Element element = XmlUtils.findChild(parent, tagName);
        if (element == null) {
            // The IOException is checked, and SneakyThrows lets it escape without a throws clause.
            throw new IOException("element '" + parent.getTagName() + "' should contain element '" + tagName + "'");
        }
        return element;
    }

    @NotNull
    private static String normalizeName(@NotNull String name) {
        // For example, "Ns/List`1" becomes "Ns.List": everything from the first backtick is
        // dropped, then slashes become dots.
        int i = name.indexOf('`');
        if (i == -1) {
            return name.replace('/', '.');
        } else {
            return name.substring(0, i).replace('/', '.');
        }
    }
}
