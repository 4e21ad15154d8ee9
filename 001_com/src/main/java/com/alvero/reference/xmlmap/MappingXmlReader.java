/*
 * Reads an XML mapping file into an array of ClassMapping and fills a NameMapper from its source
 * entries. Only the first mapping element is read. Each class element inside it gives an
 * old-to-new class mapping, with its field and method elements adding renames. The NameMap is
 * handed to the selection before its sources are added, so whoever keeps it sees the entries once
 * read returns.
 */
package com.alvero.reference.xmlmap;

import com.alvero.graph.Method;
import com.alvero.reference.ClassMapping;
import com.alvero.reference.NameMapper;
import com.alvero.util2.ElementIterator;
import com.alvero.util2.FileFilterSelection;
import com.alvero.support.StringUtils;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public final class MappingXmlReader {
    private MappingXmlReader() {
    }

    @SneakyThrows
    public static ClassMapping[] read(@NotNull File mapFile, @NotNull FileFilterSelection<NameMapper> mapperSelection) {
        List<ClassMapping> result = new ArrayList<ClassMapping>();

        Element mappingDocument = XmlUtils.parseFile(mapFile).getDocumentElement();
        ElementIterator iterator = new ElementIterator(mappingDocument, "mapping");
        // Thrown through SneakyThrows, so the IOException escapes although read declares none; any
        // mapping element after the first is ignored.
        if (!iterator.hasNext()) throw new IOException(mapFile.getAbsolutePath() + ": missing tag 'mapping'");
        Element mapping = iterator.nextElement();

        for (Element clazz : new ElementIterator(mapping, "class")) {
            ClassMapping classMapping = new ClassMapping(
                    XmlUtils.getRequiredAttribute(clazz, "old"),
                    XmlUtils.getRequiredAttribute(clazz, "new"));
            result.add(classMapping);

            for (Element field : new ElementIterator(clazz, "field")) {
                classMapping.addFieldMapping(
                        StringUtils.substringBefore(XmlUtils.getRequiredAttribute(field, "old"), ' '),
                        XmlUtils.getRequiredAttribute(field, "new")
                );
            }

            for (Element method : new ElementIterator(clazz, "method")) {
                String oldSignature = XmlUtils.getRequiredAttribute(method, "old");
                // The text before "(" is the method name, and the signature is rebuilt from "("
                // plus the rest and normalised by Method.formatSignature. For "run(I)V" the name
                // is "run".
                classMapping.addMethodMapping(
                        StringUtils.substringBefore(oldSignature, '('), // method name
                        Method.formatSignature('(' + StringUtils.substringFrom(oldSignature, '('), true),
                        XmlUtils.getRequiredAttribute(method, "new")
                );
            }
        }

        NameMap nameMap = new NameMap();
        // The map is registered while still empty; the loop below fills that same object.
        mapperSelection.select(nameMap);

        for (Element sources : new ElementIterator(mapping, "sources")) {
            for (Element e : new ElementIterator(sources, "source")) {
                // The key is the new name and the value the old one, so map translates new names
                // back to old; a repeated new name keeps the last old value.
                nameMap.addMapping(XmlUtils.getRequiredAttribute(e, "new"), XmlUtils.getRequiredAttribute(e, "old"));
            }
        }

        return ClassMapping.fromList(result);
    }

    /**
     * Looks names up in a plain hash map; the description argument is ignored, and an unknown name
     * gives null.
     */
    private static final class NameMap implements NameMapper {
        private final HashMap<String, String> mappings = new HashMap<String, String>();

        @Override
        @Nullable
        public String map(@Nullable String name, @Nullable String description) {
            return mappings.get(name);
        }

        void addMapping(@NotNull String classNameDeobfuscated, @NotNull String classNameObfuscated) {
            mappings.put(classNameDeobfuscated, classNameObfuscated);
        }
    }
}
