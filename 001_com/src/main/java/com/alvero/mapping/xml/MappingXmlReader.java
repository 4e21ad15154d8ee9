/*
 * Reads a mapping XML file into ClassMapping objects and puts a class-to-source-path lookup into
 * the given holder. parse takes the first 'mapping' child of the root and reads each 'class'
 * element with its 'field' and 'method' children. It then walks the 'sources' entries into a
 * MapNameMapper. The holder receives that mapper before any source entry is read, so it is set
 * even when the file lists none.
 */
package com.alvero.mapping.xml;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassMapping;
import com.alvero.config.NameMapper;
import com.alvero.snapshot.MethodInfo;
import com.alvero.support.TimerHolder;
import com.alvero.support.Strings;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MappingXmlReader {

    private MappingXmlReader() {}

    /**
     * SneakyThrows lets checked IOExceptions, such as the missing 'mapping' error below, propagate
     * without a throws clause.
     */
    @SneakyThrows
    public static ClassMapping[] parse(@NotNull File mappingXmlFile, @NotNull TimerHolder<NameMapper> nameMapperHolder) {
        final ArrayList<ClassMapping> classMappings = new ArrayList<>();
        Document document = XmlUtils.parseFile(mappingXmlFile);
        final Element rootElement = document.getDocumentElement();
        XmlChildIterator it = new XmlChildIterator(rootElement, "mapping");
        if (!it.hasNext()) {
            throw new IOException(mappingXmlFile.getAbsolutePath() + ": missing tag 'mapping'");
        }
        // Only the first 'mapping' element is read.
        final Element mappingNode = it.nextElement();
        for (Element node : new XmlChildIterator(mappingNode, "class")) {
            ClassMapping classMapping = new ClassMapping(XmlUtils.getRequiredAttribute(node, "old"), XmlUtils.getRequiredAttribute(node, "new"));
            // The list holds the same object that mapField and mapMethod change below, so the
            // members added later are visible through it.
            classMappings.add(classMapping);
            for (Element field : new XmlChildIterator(node, "field")) {
                // Only the text before the first space is kept as the old name, so "a b" gives
                // "a".
                String oldName = Strings.substringBefore(XmlUtils.getRequiredAttribute(field, "old"), ' ');
                String newName = XmlUtils.getRequiredAttribute(field, "new");
                classMapping.mapField(oldName, newName);
            }
            for (Element method : new XmlChildIterator(node, "method")) {
                String signature = XmlUtils.getRequiredAttribute(method, "old");
                // The old attribute carries the name and the parameters together. The part before
                // '(' is the name; the part after it, with '(' put back in front, is converted to
                // the readable descriptor.
                String oldName = Strings.substringBefore(signature, '(');
                String paramString = Strings.substringAfter(signature, '(');
                String descriptor = MethodInfo.toReadableSignature('(' + paramString, true);
                String newName = XmlUtils.getRequiredAttribute(method, "new");
                classMapping.mapMethod(oldName, descriptor, newName);
            }
        }
        MapNameMapper nameMapper = new MapNameMapper();
        nameMapperHolder.set(nameMapper);
        for (Element sources : new XmlChildIterator(mappingNode, "sources")) {
            for (Element source : new XmlChildIterator(sources, "source")) {
                String className = XmlUtils.getRequiredAttribute(source, "new");
                String sourceFilePath = XmlUtils.getRequiredAttribute(source, "old");
                // The 'new' class name is the key and the 'old' path is the value; a repeated
                // class name overwrites the earlier path.
                nameMapper.addMapping(className, sourceFilePath);
            }
        }
        return ClassMapping.toArray(classMappings);
    }

    private static final class MapNameMapper implements NameMapper {
        private final HashMap<String, String> sourcePaths = new HashMap<>();

        @Override
        @Nullable
        public String map(@Nullable String mappedClassName, @Nullable String mappedMethodName) {
            // The method name is ignored: lookup is by class name alone, and a class without an
            // entry yields null.
            return sourcePaths.get(mappedClassName);
        }

        void addMapping(@NotNull String className, @NotNull String sourceFilePath) {
            sourcePaths.put(className, sourceFilePath);
        }
    }

}
