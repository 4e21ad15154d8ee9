/*
 * Reads JSON from a Gson JsonReader into Attribute objects, using readers chosen by attribute
 * class or by event name. Readers are built on first use and cached in parsersByType. A class with
 * a static parse(JsonReader, AttributeParser) method gets a HandleParser. Any other class gets an
 * ObjectParser, which reads a JSON object key by key and passes the collected Attributes to the
 * class's static create(Attributes) factory. ObjectParser picks a reader for each key from fields
 * marked with AttributeParserHint, building nested readers through parserFor, and infers boolean,
 * string, long or double values for other keys.
 */
package com.alvero.youmonitor.parsing;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Objects2;
import com.alvero.support.json.JsonHelper;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.BooleanAttribute;
import com.alvero.youmonitor.attributes.DoubleAttribute;
import com.alvero.youmonitor.attributes.EnumAttribute;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.attributes.LongAttribute;
import com.alvero.youmonitor.attributes.StackTraceAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.attributes.StringAttribute;
import lombok.SneakyThrows;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttributeParser {
    private static final boolean ENABLED = true;
    @NotNull
    private final HashMap<Class<? extends Attribute>, AttributeReader> parsersByType = new HashMap<Class<? extends Attribute>, AttributeReader>();
    @NotNull
    private final HashMap<String, AttributeReader> parsersByEvent = new HashMap<String, AttributeReader>();
    @NotNull
    private final AttributeReader rootParser = new ObjectParser(AttributeMap.class);

    AttributeParser() {
        // StringArrayAttribute comes from a JSON array, not an object, so its reader is installed
        // directly instead of being looked up through parse or create.
        parsersByType.put(StringArrayAttribute.class, new ListParser());
        // Builds these readers up front so that getParser can find them even if no hinted field
        // ever refers to them.
        parserFor(ErrorAttribute.class);
        parserFor(StackTraceAttribute.StackFrame.class);
    }

    void registerEvent(@NotNull String type, @NotNull Class<? extends Event> eventType) {
        // A name that is already registered causes an error instead of being overwritten.
        if (parsersByEvent.containsKey(type)) {
            throw new RuntimeException("Event " + type + " has been already registered");
        }

        parsersByEvent.put(type, parserFor(eventType));
    }

    @NotNull
    private AttributeReader parserFor(@NotNull Class<? extends Attribute> attributeType) {
        AttributeReader reader = parsersByType.get(attributeType);
        if (reader == null) {
            MethodHandle handle;
            try {
                // The lookup needs a static method named parse that returns exactly attributeType
                // and takes (JsonReader, AttributeParser). If the lookup fails for any reason, the
                // class falls back to an ObjectParser.
                handle = MethodHandles.lookup().findStatic(attributeType, "parse", MethodType.methodType(attributeType, JsonReader.class, AttributeParser.class));
            } catch (Throwable ignored) {
                handle = null;
            }

            ObjectParser objectParser;
            if (handle != null) {
                reader = new HandleParser(attributeType, handle);
                objectParser = null;
            } else {
                objectParser = new ObjectParser(attributeType);
                reader = objectParser;
            }
            // The reader is cached before registerFields runs. A class whose hinted fields lead
            // back to itself then finds this entry instead of recursing without end.
            parsersByType.put(attributeType, reader);
            if (objectParser != null) {
                objectParser.registerFields();
            }
        }
        return reader;
    }

    @Nullable
    AttributeReader parserForEvent(@NotNull String type) {
        return parsersByEvent.get(type);
    }

    @NotNull
    AttributeReader getParser(@NotNull Class<? extends Attribute> type) {
        AttributeReader reader = parsersByType.get(type);
        if (reader == null) {
            throw new RuntimeException("No parser has been registered for " + type.getName());
        }
        return reader;
    }

    public <T extends Attribute> T parse(@NotNull Class<T> type, @NotNull JsonReader jsonReader) {
        AttributeReader reader = getParser(type);
        try {
            //noinspection unchecked
            return (T) reader.read(jsonReader, this);
        } catch (Throwable e) {
            // an IOException from the reader passes through unwrapped
            if (e instanceof IOException) {
                throw e;
            }
            // Any failure other than an IOException is wrapped, with the requested type named in
            // the message.
            throw new RuntimeException("Can not parse " + type.getName(), e);
        }
    }

    @NotNull
    public Attributes parseEvent(@NotNull String type, @NotNull JsonReader jsonReader) {
        AttributeReader reader = Objects2.firstNonNull(parserForEvent(type), rootParser);
        try {
            // The reader must produce an AttributeMap, which ObjectParser returns when the class
            // has no create factory. Only the inner Attributes is handed back to the caller.
            AttributeMap attributes = Preconditions2.requireInstance(reader.read(jsonReader, this), AttributeMap.class);
            return attributes.attributes;
        } catch (Throwable e) {
            // an IOException from the reader passes through unwrapped
            if (e instanceof IOException) {
                throw e;
            }
            throw new RuntimeException("Can not parse " + type, e);
        }
    }

    /**
     * attributeType records the class that a reader produces; EnumParser reports EnumAttribute
     * whatever the enum is.
     */
    abstract static class AttributeReader {
        @NotNull
        public final Class<? extends Attribute> attributeType;

        protected AttributeReader(@NotNull Class<? extends Attribute> attributeType) {
            this.attributeType = attributeType;
        }

        @Nullable
        abstract Attribute read(@NotNull JsonReader jsonReader, @NotNull AttributeParser parser);
    }

    static class ListParser extends AttributeReader {
        ListParser() {
            super(StringArrayAttribute.class);
        }

        @NotNull
        @Override
        @SneakyThrows
        Attribute read(@NotNull JsonReader jsonReader, @NotNull AttributeParser parser) {
            List<String> strings = new ArrayList<String>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                strings.add(jsonReader.nextString().intern());
            }
            jsonReader.endArray();
            return new StringArrayAttribute(ArrayUtil.toStringArray(strings));
        }
    }

    static class EnumParser extends AttributeReader {
        @NotNull
        private final HashMap<String, Enum<?>> valuesByName = new HashMap<String, Enum<?>>();

        EnumParser(@NotNull Class<Enum<?>> enumType) {
            super(EnumAttribute.class);

            // Each constant is keyed by its serialized name from JsonHelper, or by its Java name
            // when that is null. For example, a constant FOO with serialized name "foo" is found
            // by "foo" but not by "FOO".
            for (Enum<?> enumConstant : enumType.getEnumConstants()) {
                String name = JsonHelper.getSerializedName(enumConstant);
                if (name != null) {
                    valuesByName.put(name, enumConstant);
                } else {
                    valuesByName.put(enumConstant.name(), enumConstant);
                }
            }
        }

        @NotNull
        @Override
        @SneakyThrows
        Attribute read(@NotNull JsonReader jsonReader, @NotNull AttributeParser parser) {
            String name = jsonReader.nextString();
            // A name with no matching constant gives an EnumAttribute that holds null instead of
            // an error.
            return new EnumAttribute<>(valuesByName.get(name));
        }
    }

    static class HandleParser extends AttributeReader {
        @NotNull
        final MethodHandle handle;

        HandleParser(@NotNull Class<? extends Attribute> attributeType, @NotNull MethodHandle handle) {
            super(attributeType);
            this.handle = handle;
        }

        @Nullable
        @Override
        @SneakyThrows
        Attribute read(@NotNull JsonReader jsonReader, @NotNull AttributeParser parser) {
            // Anything the static parse method throws passes straight through.
            return (Attribute) handle.invoke(jsonReader, parser);
        }
    }

    /**
     * This is an inner class, not a static one, so registerFields can call the enclosing parserFor
     * and share its cache.
     */
    class ObjectParser extends AttributeReader {
        @Nullable
        private final MethodHandle factoryHandle;
        @NotNull
        final HashMap<String, AttributeReader> fieldParsers = new HashMap<String, AttributeReader>();

        ObjectParser(@NotNull Class<? extends Attribute> attributeType) {
            super(attributeType);

            MethodHandle factoryHandle;
            try {
                // A class without a create(Attributes) factory is allowed only if it is an Event
                // subclass; such a reader returns an AttributeMap. For any other class, a missing
                // factory fails as soon as the reader is constructed.
                factoryHandle = MethodHandles.lookup().findStatic(attributeType, "create", MethodType.methodType(attributeType, Attributes.class));
            } catch (Throwable t) {
                if (!Event.class.isAssignableFrom(attributeType)) {
                    throw new RuntimeException("can not create objects of type " + attributeType.getName());
                }

                factoryHandle = null;
            }
            this.factoryHandle = factoryHandle;
        }

        void registerFields() {
            // Only declared fields that carry AttributeParserHint take part, and the hint value,
            // not the field name, is the JSON key.
            for (Field field : attributeType.getDeclaredFields()) {
                Class<?> fieldType = field.getType();
                AttributeParserHint attributeParserHint = field.getAnnotation(AttributeParserHint.class);
                String name = attributeParserHint == null ? null : attributeParserHint.value();
                if (attributeParserHint == null) {
                    continue;
                }

                AttributeReader fieldParser;
                // A field of an Attribute type goes through parserFor, which may build new cached
                // readers. An enum field gets its own EnumParser.
                if (Attribute.class.isAssignableFrom(fieldType)) {
                    //noinspection unchecked
                    fieldParser = parserFor((Class<? extends Attribute>) fieldType);
                } else if (fieldType.isEnum()) {
                    //noinspection unchecked
                    fieldParser = new EnumParser((Class<Enum<?>>) fieldType);
                } else {
                    throw new RuntimeException("@AttributeParserHint is allowed only for Attribute and Enum fields: class=" + attributeType.getName() + ", field=" + field.getName());
                }

                // If two hinted fields share a key, the later one in getDeclaredFields order
                // replaces the earlier one.
                fieldParsers.put(name, fieldParser);
            }
        }

        @Nullable
        AttributeReader fieldParser(String fieldName) {
            return fieldParsers.get(fieldName);
        }

        @Nullable
        @Override
        @SneakyThrows
        Attribute read(@NotNull JsonReader jsonReader, @NotNull AttributeParser parser) {
            Attributes attributes = new Attributes();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                JsonToken peek = jsonReader.peek();
                if (peek == JsonToken.NULL) {
                    attributes.put(name, null);
                    continue;
                }

                Attribute value;
                AttributeReader fieldParser = fieldParser(name);
                // A key with a registered reader hands its whole value, including nested objects
                // or arrays, to that reader.
                if (fieldParser != null) {
                    value = fieldParser.read(jsonReader, parser);
                } else {
                    if (peek == JsonToken.BOOLEAN) {
                        value = BooleanAttribute.of(jsonReader.nextBoolean());
                    } else if (peek == JsonToken.STRING) {
                        String s = jsonReader.nextString();
                        value = new StringAttribute(s.intern());
                    } else if (peek == JsonToken.NUMBER) {
                        // integral numbers become longs, anything else a double
                        String s = jsonReader.nextString();
                        try {
                            // For example, "3" gives LongAttribute 3. Values such as "3.5", "1e3"
                            // or "9223372036854775808" (too large for a long) fail parseLong and
                            // become DoubleAttribute 3.5, 1000.0 and about 9.22e18.
                            value = new LongAttribute(Long.parseLong(s));
                        } catch (NumberFormatException ignored) {
                            value = new DoubleAttribute(Double.parseDouble(s));
                        }
                    } else if (peek == JsonToken.BEGIN_OBJECT || peek == JsonToken.BEGIN_ARRAY) {
                        // nested values without a registered parser are skipped
                        jsonReader.skipValue();
                        // A skipped key is left out of the attributes entirely instead of being
                        // stored as null.
                        continue;
                    } else {
                        throw new IOException();
                    }
                }

                attributes.put(name, value);
            }
            jsonReader.endObject();

            // With a factory, the result is whatever create builds from the collected attributes.
            // Without one, the attributes are wrapped in an AttributeMap.
            return factoryHandle == null ? new AttributeMap(attributes) : (Attribute) factoryHandle.invoke(attributes);
        }
    }

    /**
     * Holds a parsed object's attributes as they are. rootParser returns it, as do Event readers
     * that have no create factory, and parseEvent unwraps it.
     */
    private static final class AttributeMap implements Attribute {
        @NotNull
        final Attributes attributes;

        AttributeMap(@NotNull Attributes attributes) {
            this.attributes = attributes;
        }

        @NotNull
        public static AttributeMap create(@NotNull Attributes attributes) {
            return new AttributeMap(attributes);
        }
    }
}
