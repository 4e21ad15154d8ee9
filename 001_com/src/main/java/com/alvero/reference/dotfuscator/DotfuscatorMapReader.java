/*
 * Reads an XML name map into an array of ClassMapping. It walks the tree recursively from the root
 * through mapping, module and type elements. Each type element gives one mapping from its old
 * class name to its new one, plus renames for its fields. Class names have slashes turned into
 * dots, and everything from a backtick onward is cut off.
 */
package com.alvero.reference.dotfuscator;

import com.alvero.reference.ClassMapping;
import com.alvero.util2.ElementIterator;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public final class DotfuscatorMapReader {
    private DotfuscatorMapReader() {
    }

    public static ClassMapping[] parse(File mapFile) {
        // The root is parsed from the file, and its element tree is handed to parseElement for the
        // recursive walk.
        Element e = XmlUtils.parseFile(mapFile).getDocumentElement();
        ArrayList<ClassMapping> mappings = new ArrayList<ClassMapping>();
        parseElement(e, mappings);
        return ClassMapping.fromList(mappings);
    }

    private static void parseElement(@NotNull Element e, @NotNull ArrayList<ClassMapping> mappings) {
        String tag = e.getTagName();
        // Dispatches on the tag name. A tag other than these four adds nothing, so a root with
        // another tag yields an empty array.
        if ("dotfuscatorMap".equals(tag)) {
            // Only the first mapping child is followed, and getChild throws if none exists.
            parseElement(getChild(e, "mapping"), mappings);
        } else if ("mapping".equals(tag)) {
            for (Element module : new ElementIterator(e, "module")) {
                parseElement(module, mappings);
            }
        } else if ("module".equals(tag)) {
            for (Element type : new ElementIterator(e, "type")) {
                parseElement(type, mappings);
            }
        } else if ("type".equals(tag)) {
            // The newname element is optional; when it is absent the old and new class names are
            // the same.
            Element newNameNode = XmlUtils.findChild(e, "newname");
            String className = toClassName(getChild(e, "name").getTextContent());
            ClassMapping classMapping = new ClassMapping(
                    className,
                    newNameNode != null ? toClassName(newNameNode.getTextContent()) : className);
            parseFields(classMapping, e);
            mappings.add(classMapping);
        }
    }

    /**
     * A type with no fieldlist gets no field mappings.
     */
    private static void parseFields(@NotNull ClassMapping classMapping, @NotNull Element type) {
        Element fieldListNode = XmlUtils.findChild(type, "fieldlist");
        if (fieldListNode == null) return;
        for (Element fieldNode : new ElementIterator(fieldListNode, "field")) {
            Element newNameNode = XmlUtils.findChild(fieldNode, "newname");
            // The name element is required before newname is checked, so a field missing its name
            // throws even when it would be skipped.
            Element nameNode = getChild(fieldNode, "name");
            // A field without newname keeps its name, so no mapping is added.
            if (newNameNode == null) continue;
            classMapping.addFieldMapping(nameNode.getTextContent(), newNameNode.getTextContent());
        }
    }

    @NotNull
    @SneakyThrows
    private static Element getChild(@NotNull Element parent, @NotNull String childName) {
        Element child = XmlUtils.findChild(parent, childName);
        if (child == null) {
            throw new IOException("element '" + parent.getTagName() + "' should contain element '" + childName + "'");
        }
        return child;
    }

    @NotNull
    private static String toClassName(@NotNull String descriptor) {
        // cut off everything from the first backtick
        int backtick = descriptor.indexOf('`');
        if (backtick == -1) {
            return descriptor.replace('/', '.');
        }
        return descriptor.substring(0, backtick).replace('/', '.');
    }
}
