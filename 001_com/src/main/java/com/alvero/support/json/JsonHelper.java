/*
 * Static helpers around Gson: null-tolerant field getters on JsonObject, typed list, set and map
 * reading, enum lookup that honours @SerializedName, conversion of plain Java values to a
 * JsonElement tree, and a parse check. Typed reading works by building ParameterizedType instances
 * at runtime, so Gson knows the generic target type. The enum helpers share findEnumConstant and
 * getSerializedName, which read the annotation off the constant's field by reflection. convert
 * chains toJsonElement and Gson.fromJson, so a Map or collection can be turned into a typed
 * object.
 */
package com.alvero.support.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;

import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public class JsonHelper {
	@NotNull
	public final static Gson EXPOSE_ONLY_GSON = createBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.create();

	@NotNull
	public static GsonBuilder createBuilder() {
		return new GsonBuilder().disableHtmlEscaping().setPrettyPrinting();
	}

	/**
	 * A missing key and an explicit JSON null both give defaultValue, e.g. {"a":null} with default
	 * 5 returns 5; a value that is neither a number nor numeric text throws from getAsInt.
	 */
	public static int getInt(@NotNull JsonObject jsonObj, @NotNull String name, int defaultValue) {
		JsonElement jsonElement = jsonObj.get(name);
		if ((jsonElement == null) || jsonElement.isJsonNull()) {
			return defaultValue;
		} else {
			return jsonElement.getAsInt();
		}
	}

	public static long getLong(@NotNull JsonObject jsonObj, @NotNull String name, long defaultValue) {
		JsonElement jsonElement = jsonObj.get(name);
		if ((jsonElement == null) || jsonElement.isJsonNull()) {
			return defaultValue;
		} else {
			return jsonElement.getAsLong();
		}
	}

	/**
	 * Returns null for a missing key or JSON null; a number comes back as its text, e.g. 3 gives
	 * "3", while an object or array throws.
	 */
	@Nullable2
	public static String getString(@NotNull JsonObject jsonObj, @NotNull String name) {
		JsonElement jsonElement = jsonObj.get(name);
		if ((jsonElement == null) || jsonElement.isJsonNull()) {
			return null;
		} else {
			return jsonElement.getAsString();
		}
	}

	@NotNull
	public static String getNonNullString(@NotNull JsonObject jsonObj, @NotNull String name) {
		return Preconditions2.requireNonNull(getString(jsonObj, name));
	}

	@NotNull
	public static String getStringOrDefault(@NotNull JsonObject jsonObj, @NotNull String name, @NotNull String defaultValue) {
		return Strings.orDefault(getString(jsonObj, name), defaultValue);
	}

	// E.g.: List<String> stringlist = JsonHelper.fromJsonList(gson, jsonString, ArrayList.class, String.class);
	@NotNull
	@SuppressWarnings("unchecked")
	public static <CollectionType extends List<?>, ElementType> List<ElementType> fromJsonList(@NotNull Gson gson,
	                                                                                           @NotNull String json,
	                                                                                           @NotNull Class<CollectionType> collectionClass,
	                                                                                           @NotNull Class<ElementType> elementClass) {
		// collectionClass becomes the raw type and elementClass the only type argument, e.g.
		// ArrayList.class with String.class describes ArrayList<String>, which Gson then fills;
		// the unchecked result is what the suppression covers.
		return gson.fromJson(json, new CollectionTypeImpl(collectionClass, elementClass));
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <CollectionType extends List<?>, ElementType> List<ElementType> fromJsonList(@NotNull Gson gson, @NotNull JsonElement json, @NotNull Class<CollectionType> collectionClass, @NotNull Class<ElementType> elementClass) {
		return gson.fromJson(json, new CollectionTypeImpl(collectionClass, elementClass));
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <KeyType, ValueType> Map<KeyType, ValueType> fromJsonMap(@NotNull Gson gson, @NotNull String json, @NotNull Class<KeyType> keyClass, @NotNull Class<ValueType> valueClass) {
		// The raw type is always Map, so Gson chooses its own map implementation; each key is read
		// as keyClass, e.g. Integer.class turns the JSON key "1" into 1.
		return gson.fromJson(json, new MapTypeImpl(keyClass, valueClass));
	}

	@NotNull
	public static <KeyType, ValueType> Map<KeyType, ValueType> fromJsonMap(@NotNull Gson gson, @NotNull JsonElement json, @NotNull Class<KeyType> keyClass, @NotNull Class<ValueType> valueClass) {
		return gson.fromJson(json, new MapTypeImpl(keyClass, valueClass));
	}

	@NotNull
	public static <KeyType, ValueType> Map<KeyType, ValueType> fromJsonMap(@NotNull Gson gson, @NotNull Reader json, @NotNull Class<KeyType> keyClass, @NotNull Class<ValueType> valueClass) {
		return gson.fromJson(json, new MapTypeImpl(keyClass, valueClass));
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <CollectionType extends Set<?>, ElementType> Set<ElementType> fromJsonSet(@NotNull Gson gson,
	                                                                                        @NotNull String json,
	                                                                                        @NotNull Class<CollectionType> collectionClass,
	                                                                                        @NotNull Class<ElementType> elementClass) {
		// Same pattern as fromJsonList; collectionClass must be a Set class such as HashSet.class.
		return gson.fromJson(json, new CollectionTypeImpl(collectionClass, elementClass));
	}

	@NotNull
	public static <K extends Enum<?>> String toSerializedName(@NotNull K constant) {
		// Falls back to Enum.name() when the constant has no @SerializedName, e.g. an unannotated
		// RED gives "RED".
		String serName = getSerializedName(constant);
		return (serName != null) ? serName : constant.name();
	}

	@NotNull
	public static <K extends Enum<?>, T extends Class<? extends K>> K fromSerializedName(@NotNull String value, @NotNull T enumClass) {
		K result = findEnumConstant(value, enumClass);
		if (result == null) {
			throw new IllegalArgumentException("Cannot deserialize value=" + value);
		}
		return result;
	}

	@NotNull
	public static <K extends Enum<?>, T extends Class<? extends K>> K fromSerializedNameOr(@Nullable2 String value, @NotNull T enumClass, @NotNull K defaultValue) {
		// Both a null value and an unknown value give defaultValue.
		K result = findEnumConstant(value, enumClass);
		return result != null ? result : defaultValue;
	}

	@NotNull
	public static <K extends Enum<?>, T extends Class<? extends K>, E extends Exception> K fromSerializedNameOrThrow(
				@Nullable2 String value,
				@NotNull T enumClass,
				@NotNull Supplier<E> onNotFound) throws E {
		K result = findEnumConstant(value, enumClass);
		if (result != null) {
			return result;
		} else {
			// The caller's supplier builds the exception, so each call site chooses which checked
			// or unchecked type is thrown.
			throw onNotFound.get();
		}
	}

	@Nullable2
	public static <K extends Enum<?>, T extends Class<? extends K>> K findEnumConstant(@Nullable2 String value, @NotNull T enumClass) {
		if (value == null) {
			return null;
		}
		// Matching is exact and case-sensitive; a constant with @SerializedName matches only its
		// annotated value, not its Java name, and the first match in declaration order wins.
		for (K k : enumClass.getEnumConstants()) {
			String serName = getSerializedName(k);
			if (serName != null) {
				if (Objects.equals(serName, value)) {
					return k;
				}
			} else {
				if (Objects.equals(k.name(), value)) {
					return k;
				}
			}
		}
		return null;
	}

	@Nullable2
	public static <T extends Enum<?>> String getSerializedName(@NotNull T constant) {
		try {
			// Each enum constant is a public static field named after it; getField also searches
			// superclasses, so constants with bodies resolve too. Only value() is read, and
			// alternate names are ignored.
			java.lang.reflect.Field field = constant.getClass().getField(constant.name());
			SerializedName sn = field.getAnnotation(SerializedName.class);
			return (sn != null) ? sn.value() : null;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	@NotNull
	public static JsonElement toJsonElement(@Nullable2 Object o) {
		// Converts recursively: collections and arrays become JsonArray, maps become JsonObject,
		// and each element or value goes through this method again, so nested structures keep
		// their shape; null becomes JsonNull.
		if (o == null) {
			return JsonNull.INSTANCE;
		} else if (o instanceof Collection) {
			Collection<?> c = (Collection<?>) o;
			JsonArray jsonArray = new JsonArray();
			for (Object element : c) {
				jsonArray.add(toJsonElement(element));
			}
			return jsonArray;
		} else if (o.getClass().isArray()) {
			JsonArray jsonArray = new JsonArray();
			int length = Array.getLength(o);
			for (int a = 0; a < length; a++) {
				jsonArray.add(toJsonElement(Array.get(o, a)));
			}
			return jsonArray;
		} else if (o instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) o;
			JsonObject jsonObject = new JsonObject();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys become text through String.valueOf, so a null key becomes "null"; two keys
				// with the same text collide, and the later entry replaces the earlier one.
				jsonObject.add(String.valueOf(entry.getKey()), toJsonElement(entry.getValue()));
			}
			return jsonObject;
		} else {
			if (o instanceof String) {
				return new JsonPrimitive((String) o);
			} else if (o instanceof Number) {
				return new JsonPrimitive((Number) o);
			} else if (o instanceof Character) {
				return new JsonPrimitive((Character) o);
			} else if (o instanceof Boolean) {
				return new JsonPrimitive((Boolean) o);
			} else {
				// Any other object becomes its toString text, so an enum gives its toString
				// result, not its @SerializedName value.
				return new JsonPrimitive(String.valueOf(o));
			}
		}
	}

	@NotNull
	public static <T> T convert(@NotNull Gson gson, @NotNull Class<T> type, @NotNull Object value) {
		JsonElement jsonElement = toJsonElement(value);
		return gson.fromJson(jsonElement, type);
	}

	public static boolean isJson(@Nullable2 String s) {
		// Null, empty and whitespace-only text count as not JSON without reaching the parser.
		if ((s == null) || s.trim().isEmpty()) {
			return false;
		} else {
			try {
				// parseString is lenient, so input such as a single unquoted word also parses and
				// counts as JSON.
				JsonParser.parseString(s);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}
	}

	/**
	 * Describes Map<keyClass, valueClass> with no owner type, which is enough for Gson to pick key
	 * and value adapters.
	 */
	private static final class MapTypeImpl implements ParameterizedType {
		@NotNull
		private final Class<?> keyClass;

		@NotNull
		private final Class<?> valueClass;

		public MapTypeImpl(@NotNull Class<?> keyClass, @NotNull Class<?> valueClass) {
			this.keyClass = keyClass;
			this.valueClass = valueClass;
		}

		@NotNull
		@Override
		public Type[] getActualTypeArguments() {
			return new Type[]{keyClass, valueClass};
		}

		@NotNull
		@Override
		public Type getRawType() {
			return Map.class;
		}

		@Nullable2
		@Override
		public Type getOwnerType() {
			return null;
		}
	}

	/**
	 * The raw type is the caller's concrete class, so Gson targets that class instead of a default
	 * List or Set; elementClass is the single type argument.
	 */
	private static final class CollectionTypeImpl<CollectionType extends Collection<?>, ElementType> implements ParameterizedType {
		@NotNull
		private final Class<?> collectionClass;

		@NotNull
		private final Class<?> elementClass;

		public CollectionTypeImpl(@NotNull Class<CollectionType> collectionClass, @NotNull Class<ElementType> elementClass) {
			this.collectionClass = collectionClass;
			this.elementClass = elementClass;
		}

		@NotNull
		@Override
		public Type[] getActualTypeArguments() {
			return new Type[]{elementClass};
		}

		@NotNull
		@Override
		public Type getRawType() {
			return collectionClass;
		}

		@Nullable2
		@Override
		public Type getOwnerType() {
			return null;
		}
	}
}
