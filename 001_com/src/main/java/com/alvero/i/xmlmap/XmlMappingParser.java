/*
 * Turns an XML mapping document into ClassMappings. It finds the first "map" element, then
 * iterates its children twice. The first pass records "package" renames and the short names given
 * by "class" elements. The second pass builds each class's full new name from both tables and
 * attaches the following "method" and "field" elements to the most recent class. Every child in
 * both passes must carry non-empty "name" and "map" attributes.
 */
package com.alvero.i.xmlmap;

import com.alvero.util2.ElementIterator;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.support.XmlUtils;
import com.alvero.reference.ClassMapping;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlMappingParser {

    private XmlMappingParser() {
    }

    @SneakyThrows
    public static ClassMapping[] parse(@NotNull File xml) {
        if (xml == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        Map<String, String> packageMappings = new HashMap<>();
        List<ClassMapping> classMappings = new ArrayList<>();


        Document document = XmlUtils.parseFile(xml);
        Element rootElement = document.getDocumentElement();

        ElementIterator iterator = new ElementIterator(rootElement, "map");
        // Without a "map" element nothing can be parsed, so the parse fails with an IOException
        // that @SneakyThrows rethrows.
        if (!iterator.hasNext()) throw new IOException(xml.getAbsolutePath() + ": missing tag 'map'");

        Element elementMap = iterator.nextElement();

        // Collect package mappings and class name mappings

        HashMap<String, String> classNameFix = new HashMap<>();

        // All class renames are collected before any class is built, so createClass can rename an
        // outer class that appears later in the document.
        for (Element element : new ElementIterator(elementMap)) {
            String className = getRequiredAttribute(element, "name");
            String classMap  = getRequiredAttribute(element, "map");

            if ("package".equals(element.getTagName())) {
                addPackageMapping(className, classMap, packageMappings);
            } else if ("class".equals(element.getTagName())) {
                classNameFix.put(className, classMap);
            }
        }

        // Process class, method, and field mappings

        ClassMapping clazz = null;

        for (Element element : new ElementIterator(elementMap)) {
            String name = getRequiredAttribute(element, "name");
            String map  = getRequiredAttribute(element, "map");

            if ("class".equals(element.getTagName())) {
                clazz = createClass(name, packageMappings, classNameFix);
                classMappings.add(clazz);
            } else if ("method".equals(element.getTagName())) {
                // A method or field before the first class element has no owner and is passed to
                // Checks.fail.
                if (clazz == null) Checks.fail();
                addMethod(name, map, clazz);
            } else if ("field".equals(element.getTagName())) {
                if (clazz == null) Checks.fail();
                clazz.addField(name, map);
            }
        }

        return ClassMapping.toArray(classMappings);
    }

    private static void addPackageMapping(@NotNull String packageSourceName, String packageRename,
            @NotNull Map<String, String> packageMappings) {
        if (packageSourceName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (packageMappings == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        String packageRenamePrefix = "";

        int lastDotIndex = packageSourceName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            String parentPackageSourceName = packageSourceName.substring(0, lastDotIndex);
            String parentPackageRename = packageMappings.get(parentPackageSourceName);
            // A parent package's rename is used only if it was recorded earlier, so parents must
            // come first. Example: "a" -> "y" and then "a.b" -> "x" store "a.b" -> "y.x"; if "a"
            // has no rename, the result is "a.x".
            packageRenamePrefix = StringUtils.valueOrDefault(parentPackageRename, parentPackageSourceName) + ".";
        }

        packageMappings.put(packageSourceName, packageRenamePrefix + packageRename);
    }

    @NotNull
    private static ClassMapping createClass(@NotNull String classSourceName, @NotNull Map<String, String> packageMappings,
            @NotNull HashMap<String, String> classNameFix) {
        if (classSourceName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (packageMappings == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (classNameFix == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        // Change "packageSourcePart.innerClassSourceName" to "packageFixedPart.innerClassMasterName"

        String packageRenamePrefix = "";

        // The package part is renamed as in addPackageMapping; a class without a dot gets no
        // prefix.
        int lastDotIndex = classSourceName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            String packageSourceName = classSourceName.substring(0, lastDotIndex);
            String panelPackageRename = packageMappings.get(packageSourceName);
            packageRenamePrefix = StringUtils.valueOrDefault(panelPackageRename, packageSourceName) + ".";
        }

        // Iterate through each outer class of inner classes, replacing them with package mapping

        StringBuilder fullClassNameBuilder = new StringBuilder();
        fullClassNameBuilder.append(packageRenamePrefix);

        int position = 0;
        boolean dollarWasAppended = false;
        for (;;) {
            // Each '$' ends a prefix that is looked up in classNameFix. Example: for "a.B$C" with
            // package "a" -> "y", "a.B" -> "Foo" and "a.B$C" -> "Bar", the prefixes "a.B" and
            // "a.B$C" give "y.Foo$Bar".
            int dollarIndex = classSourceName.indexOf('$', position + 1);

            // Take the class name up to the next $ sign, or the whole name

            if (dollarIndex == -1) {
                position = classSourceName.length();
            } else {
                position = dollarIndex;
            }

            // Append additional dollar sign between first and second class name parts

            if (dollarWasAppended) {
                // The first part gets no '$'; every later part is preceded by one.
                fullClassNameBuilder.append('$');
            } else {
                dollarWasAppended = true;
            }

            String classNamePrefix = classSourceName.substring(0, position);

            // Find if the name part have been fixed

            String fixedInnerClassName = classNameFix.get(classNamePrefix);
            if (fixedInnerClassName != null) {
                fullClassNameBuilder.append(fixedInnerClassName);
            } else {
                String innerClassName = StringUtils.replaceChars(classNamePrefix, ".$");
                fullClassNameBuilder.append(innerClassName);
            }

            // Break on the end of string

            if (dollarIndex == -1) break;
        }

        return new ClassMapping(classSourceName, fullClassNameBuilder.toString());
    }

    @SneakyThrows
    private static void addMethod(@NotNull String description, @NotNull String mapping, @NotNull ClassMapping clazz) {
        if (description == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (mapping == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (clazz == null)   throw new IllegalArgumentException("Parameter 3 must not be null");

        int spaceIndex = description.indexOf(' ');
        if (spaceIndex == -1) {
            throw new IOException("Wrong method description, no space between type and name of method: \"" + description + "\"");
        }

        // For "int a(I)", the text after the first space gives name "a" and signature "(I)". The
        // description must contain '(' and end with ')', or the parse aborts.
        String obfuscatedArguments = description.substring(spaceIndex + 1);
        int firstBracketIndex = obfuscatedArguments.indexOf('(');

        if (firstBracketIndex != -1 && obfuscatedArguments.endsWith(")")) {
            String obfuscatedName = obfuscatedArguments.substring(0, firstBracketIndex);
            String obfuscatedSignature = obfuscatedArguments.substring(firstBracketIndex);
            clazz.addMethod(obfuscatedName, obfuscatedSignature, mapping);
        } else {
            throw new IOException("Wrong method signature description, no brackets: \"" + description + "\"");
        }
    }

    @NotNull
    @SneakyThrows
    private static String getRequiredAttribute(@NotNull Element element, @NotNull String name) {
        if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (name == null)    throw new IllegalArgumentException("Parameter 2 must not be null");

        String value = element.getAttribute(name);
        // DOM getAttribute returns "" for a missing attribute, so a single check covers both the
        // absent and the empty case.
        if (value.isEmpty()) {
            throw new IOException("Tag \"" + element.getTagName() + "\" does not have attribute \"" + name + "\" or it is empty");
        }

        return value;
    }

}
