/*
 * Turns JSON read from a JsonReader into Attribute objects, picking a ParseStrategy either by
 * Attribute class or by event name. strategyFor resolves class strategies lazily and caches them:
 * GenericAttribute is preset, a static parse method found through MethodHandles is preferred, and
 * reflection is the fallback. The static initializer builds the event-name table from three core
 * events plus whatever the registrars add. Names missing from that table fall back to a reflective
 * strategy over ParsedAttributes. Each parser instance passes itself, with its own ValueInterner,
 * to the strategy it runs.
 */
package com.alvero.cms;

import com.google.gson.stream.JsonReader;
import com.alvero.b.cg;
import com.alvero.cms.a.CoreAttributeRegistrar;
import com.alvero.cms.attributes.Attribute;
import com.alvero.cms.attributes.GenericAttribute;
import com.alvero.cms.b.ExtraAttributeRegistrar;
import com.alvero.cms.c.ProbeAttributeRegistrar;
import com.alvero.cms.d.MemoryAttributeRegistrar;
import com.alvero.cms.g.ProcessStartAttribute;
import com.alvero.cms.g.RunAttribute;
import com.alvero.cms.g.ThreadStartAttribute;
import com.alvero.cms.i.IoAttributeRegistrar;
import com.alvero.util.Asserts;
import com.alvero.util.cw;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

public class AttributeParser {
    static final boolean internValues = cg.a("yk.cms.intern.values", true);

    /**
     * Cache from Attribute class to strategy, seeded in the static block and grown by strategyFor
     * on first request for each class.
     */
    private static final HashMap<Class<? extends Attribute>, ParseStrategy> parsersByType = new HashMap<>();
    /**
     * Event name to strategy, filled once during class initialization and read by parse(String,
     * JsonReader).
     */
    private static final HashMap<String, ParseStrategy> parsersByName = new HashMap<>();
    /**
     * Per-instance interner, so values are not shared between separate AttributeParser objects.
     */
    final ValueInterner interner = new ValueInterner();

    /**
     * Used by parse(String, JsonReader) when the event name has no entry in parsersByName.
     */
    static final ParseStrategy defaultStrategy;

    public static ParseStrategy strategyFor(@NotNull Class<? extends Attribute> aClass) {
        ParseStrategy parseStrategy = parsersByType.get(aClass);
        if (parseStrategy != null) {
            if (parseStrategy != null) {
                return parseStrategy;
            }
            throw new IllegalStateException("Method must not return null");
        }
        MethodHandle method = null;
        try {
            // findStatic needs a static method named parse taking (JsonReader, AttributeParser)
            // and returning exactly aClass; any lookup failure is swallowed and leaves method
            // null, which selects the reflective strategy.
            method = MethodHandles.lookup().findStatic(aClass, "parse", MethodType.methodType(aClass, JsonReader.class, AttributeParser.class));
        } catch (Throwable ignored) {
        }
        if (method != null) {
            parseStrategy = new HandleParseStrategy(aClass, method);
        } else {
            parseStrategy = new ReflectiveParseStrategy(aClass);
        }
        // Caching here means the handle lookup or reflective setup runs once per class, not on
        // every parse.
        parsersByType.put(aClass, parseStrategy);
        if (parseStrategy != null) {
            return parseStrategy;
        }
        throw new IllegalStateException("Method must not return null");
    }

    static {
        // Preset so strategyFor returns this cached entry and never tries a handle or reflection
        // for GenericAttribute.
        parsersByType.put(GenericAttribute.class, new GenericParseStrategy());

        // One shared name-to-class map: the three core events are put first, then each registrar
        // receives the same map in the order below.
        HashMap<String, Class<? extends Attribute>> coreEvents = new HashMap<>();
        coreEvents.put("run", RunAttribute.class);
        coreEvents.put("processStart", ProcessStartAttribute.class);
        coreEvents.put("threadStart", ThreadStartAttribute.class);

        CoreAttributeRegistrar.register(coreEvents);

        ExtraAttributeRegistrar.register(coreEvents);
        ProbeAttributeRegistrar.register(coreEvents);
        MemoryAttributeRegistrar.register(coreEvents);
        IoAttributeRegistrar.register(coreEvents);

        // Resolving every class now means strategyFor runs during class initialization, and
        // parsersByName is complete before any parse call.
        for (Map.Entry<String, Class<? extends Attribute>> entry : coreEvents.entrySet()) {
            parsersByName.put(entry.getKey(), strategyFor(entry.getValue()));
        }

        defaultStrategy = new ReflectiveParseStrategy(ParsedAttributes.class);
    }

    /**
     * IOException is rethrown unchanged so stream errors reach the caller as such; any other
     * failure is wrapped in a RuntimeException naming the class. The cast to T is unchecked.
     */
    public <T extends Attribute> T parse(Class<T> aClass, JsonReader reader) throws IOException {
        ParseStrategy parser = strategyFor(aClass);
        try {
            return (T) parser.parse(reader, this);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("Can not parse " + aClass.getName(), e);
        }
    }

    /**
     * The strategy must produce a ParsedAttributes, whose attributes map is returned; a null map
     * ends in IllegalStateException, and non-I/O failures are wrapped with the event name.
     */
    public Attributes parse(String eventName, JsonReader reader) throws IOException {
        ParseStrategy parser = cw.a(parsersByName.get(eventName), defaultStrategy);

        Attributes result;
        try {
            Attribute attribute = parser.parse(reader, this);
            if (!(attribute instanceof ParsedAttributes)) {
                Asserts.fail();
            }

            result = ((ParsedAttributes) attribute).attributes;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("Can not parse " + eventName, e);
        }

        Attributes attributes = result;
        if (attributes != null) {
            return attributes;
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Rules of conversion from JSON to attributes object for specific event.
     */
    @Repeatable(Rules.class)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Rule {
        String name();

        Class<? extends Attribute> type();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Rules {
        Rule[] value();
    }
}
