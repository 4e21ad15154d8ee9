package com.alvero.support.json;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes values declared as the base type with an extra field that names their subtype, and reads
 * them back as that subtype. A subtype that is not registered, or a name that is not known, throws
 * {@link JsonParseException}.
 */
public class PolymorphicTypeAdapterFactory<T> implements TypeAdapterFactory {
  private final @NotNull Class<T> baseType;
  private final @NotNull String typeField;
  /**
   * The two maps mirror each other, and registerSubtype keeps them in step.
   */
  private final @NotNull Map<String, Class<? extends T>> nameToType = new LinkedHashMap<>();
  private final @NotNull Map<Class<?>, String> typeToName = new LinkedHashMap<>();

  protected PolymorphicTypeAdapterFactory(@NotNull Class<T> baseType, @NotNull String typeField) {
    this.baseType = baseType;
    this.typeField = typeField;
  }

  public static <T> @NotNull PolymorphicTypeAdapterFactory<T> of(@NotNull Class<T> baseType, @NotNull String typeField) {
    return new PolymorphicTypeAdapterFactory<>(baseType, typeField);
  }

  public @NotNull PolymorphicTypeAdapterFactory<T> registerSubtype(@NotNull Class<? extends T> type, @NotNull String name) {
    // Checked before either put, so a rejected pair leaves both maps unchanged.
    if (typeToName.containsKey(type) || nameToType.containsKey(name)) {
      throw new IllegalArgumentException("types and names must be unique: " + type.getName() + ", " + name);
    }
    nameToType.put(name, type);
    typeToName.put(type, name);
    return this;
  }

  public @NotNull PolymorphicTypeAdapterFactory<T> withSubtype(@NotNull Class<? extends T> type, @NotNull String name) {
    return registerSubtype(type, name);
  }

  /** The name registered for exactly this class, or null. */
  public @Nullable2 String getTypeName(@NotNull Class<?> type) {
    // Exact class only: a subclass of a registered class has no name here.
    return typeToName.get(type);
  }

  @Override
  public <R> @Nullable2 TypeAdapter<R> create(@NotNull Gson gson, @NotNull TypeToken<R> type) {
    // A registered subtype gets this adapter too, so that it is written with its name when it is declared only as an
    // element of a list (Gson then picks the adapter of the value's own class).
    if (type.getRawType() != baseType && !typeToName.containsKey(type.getRawType())) {
      return null;
    }
    TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
    Map<String, TypeAdapter<?>> byName = new LinkedHashMap<>();
    Map<Class<?>, TypeAdapter<?>> byType = new LinkedHashMap<>();
    for (Map.Entry<String, Class<? extends T>> entry : nameToType.entrySet()) {
      // getDelegateAdapter skips this factory, so the subtype's own adapter handles its fields.
      // gson.getAdapter would come back here and recurse.
      TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
      byName.put(entry.getKey(), delegate);
      byType.put(entry.getValue(), delegate);
    }

    // The adapter is wrapped in nullSafe, so null is written and read as JSON null without
    // reaching write or read.
    return new TypeAdapter<R>() {
      @Override
      public void write(JsonWriter out, R value) throws IOException {
        // Looks up the exact runtime class, so an unregistered subclass of a registered type is
        // rejected.
        Class<?> valueType = value.getClass();
        String name = typeToName.get(valueType);
        @SuppressWarnings("unchecked")
        TypeAdapter<R> delegate = (TypeAdapter<R>)byType.get(valueType);
        if (name == null || delegate == null) {
          throw new JsonParseException("cannot write " + valueType.getName() + ": not a registered subtype of " + baseType.getName());
        }
        // The delegate must write a JSON object. A subtype written as a primitive or array fails
        // in getAsJsonObject.
        JsonObject fields = delegate.toJsonTree(value).getAsJsonObject();
        JsonObject result = new JsonObject();
        // The name field goes first. A subtype field of the same name would replace its value in
        // the loop below.
        result.add(typeField, new JsonPrimitive(name));
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
          result.add(field.getKey(), field.getValue());
        }
        elementAdapter.write(out, result);
      }

      @Override
      public R read(JsonReader in) throws IOException {
        JsonElement element = elementAdapter.read(in);
        // remove takes the name field out before the delegate reads the rest. A value that is not
        // an object fails here.
        JsonElement nameElement = element.getAsJsonObject().remove(typeField);
        if (nameElement == null) {
          throw new JsonParseException("cannot read " + baseType.getName() + ": no field " + typeField);
        }
        // getAsString also accepts a number or boolean, read as its text.
        String name = nameElement.getAsString();
        @SuppressWarnings("unchecked")
        TypeAdapter<R> delegate = (TypeAdapter<R>)byName.get(name);
        if (delegate == null) {
          throw new JsonParseException("cannot read " + baseType.getName() + ": unknown subtype " + name);
        }
        return delegate.fromJsonTree(element);
      }
    }.nullSafe();
  }
}
