/*
 * Base for per-class value renderers over heap objects: subclasses read an object by id and supply
 * its display text, its sort key and its child descriptors. forClass picks a renderer by checking
 * the class's name set against a fixed list of library types in order. It then falls back to
 * collection layouts, boxed types and single-field classes, and returns null if none fits.
 * formatValue turns any object id into short text, preferring string content, then the class's own
 * formatter, then the class name.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.codec.value.BigDecimalValue;
import com.alvero.codec.value.BigIntegerValue;
import com.alvero.codec.value.BoxedValueReader;
import com.alvero.codec.value.BundleLoaderInfo;
import com.alvero.codec.value.BundleRevisionLeak;
import com.alvero.codec.value.CapacityType;
import com.alvero.codec.value.ChunkType;
import com.alvero.memory.heapdump.value.ColorValue;
import com.alvero.memory.heapdump.value.ConstructorValue;
import com.alvero.codec.value.DateTimeType;
import com.alvero.codec.value.DurationType;
import com.alvero.codec.value.EnumType;
import com.alvero.codec.value.EnumValue;
import com.alvero.memory.heapdump.value.FieldValue;
import com.alvero.codec.value.InstantType;
import com.alvero.codec.value.LongType;
import com.alvero.memory.heapdump.value.MethodValue;
import com.alvero.codec.value.NullableStringValue;
import com.alvero.codec.value.OptionalValue;
import com.alvero.codec.value.OriginalLocationValue;
import com.alvero.codec.value.PartialDateType;
import com.alvero.codec.value.PeriodValue;
import com.alvero.codec.value.PrefixedValue;
import com.alvero.codec.value.StringValue;
import com.alvero.codec.value.ThreadReader;
import com.alvero.codec.value.TimeType;
import com.alvero.codec.value.TimestampType;
import com.alvero.codec.value.UuidFieldsReader;
import com.alvero.codec.value.VersionValue;
import com.alvero.codec.value.ZoneOffsetValue;
import com.alvero.codec.value.ZonedDateTimeValue;
import com.alvero.codec.value.ZonedTemporalValue;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

/**
 * Reads a value from the heap and formats it for display.
 */
public abstract class ValueFormatter {
  @NotNull
  protected final ClassMetadata classInfo;

  protected ValueFormatter(@NotNull ClassMetadata classInfo) {
    this.classInfo = classInfo;
  }

  /**
   * The TextOutput parameter is named heap and the Heap parameter is named dest; text is written
   * to the first while the second is read.
   */
  public abstract void writeValue(@NotNull TextOutput heap, @NotNull Heap dest, int objId);

  @NotNull
  public abstract Comparable<?> sortKey(@NotNull Heap heap, int objId);

  /**
   * Renders value
   */
  @NotNull
  public abstract String valueString(@NotNull Heap heap, int objId);

  /**
   * By default there are no children. hasDescriptors and getDescriptors delegate to isExpandable
   * and referencesOf, so overriding those two also changes the aliases.
   */
  @NotNull
  public Descriptor[] referencesOf(@NotNull Heap heap, int objId) {
    return Descriptor.EMPTY;
  }

  @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
  public boolean isExpandable(@NotNull Heap heap, int obj) {
    return false;
  }

  /** Whether {@link #referencesOf} lists any children for the object. */
  public boolean hasDescriptors(@NotNull Heap heap, int obj) { return isExpandable(heap, obj); }

  @NotNull
  public Descriptor[] getDescriptors(@NotNull Heap heap, int objId) { return referencesOf(heap, objId); }

  /** The value as text, as {@link #valueString}. */
  @NotNull
  public String describe(@NotNull Heap heap, int objId) { return valueString(heap, objId); }

  public void appendDescriptor(@NotNull TextOutput out, @NotNull Heap heap, int objId) { writeValue(out, heap, objId); }

  /**
   * Checks run top to bottom and the first listed name found in the set decides, so a type listed
   * earlier takes precedence over later ones for the same class.
   */
  @Nullable2
  public static ValueFormatter forClass(@NotNull NameSet names, @NotNull ClassMetadata classInfo) {
    if (names.containsName("java.lang.Thread")) {
      return new ThreadReader(classInfo);
    }
    if (names.containsName("java.lang.Enum")) {
      return new EnumType(classInfo);
    }
    if (names.containsName("java.util.UUID")) {
      return new UuidFieldsReader(classInfo);
    }
    if (names.containsName("java.math.BigDecimal")) {
      return new BigDecimalValue(classInfo);
    }
    if (names.containsName("java.math.BigInteger")) {
      return new BigIntegerValue(classInfo);
    }
    if (names.containsName("java.lang.reflect.Field")) {
      return new FieldValue(classInfo);
    }
    if (names.containsName("java.lang.reflect.Constructor")) {
      return new ConstructorValue(classInfo);
    }
    if (names.containsName("java.lang.reflect.Method")) {
      return new MethodValue(classInfo);
    }
    if (names.containsName("java.util.Date")) {
      return new TimestampType(classInfo);
    }
    if (names.containsName("java.time.LocalDate")) {
      return new PartialDateType.LocalDateType(classInfo);
    }
    if (names.containsName("java.time.YearMonth")) {
      return new PartialDateType.YearMonthType(classInfo);
    }
    if (names.containsName("java.time.MonthDay")) {
      return new PartialDateType.MonthDayType(classInfo);
    }
    if (names.containsName("java.time.LocalTime")) {
      return new TimeType(classInfo);
    }
    if (names.containsName("java.time.LocalDateTime")) {
      return new DateTimeType(classInfo);
    }
    if (names.containsName("java.time.Duration")) {
      return new DurationType(classInfo);
    }
    if (names.containsName("java.time.Instant")) {
      return new InstantType(classInfo);
    }
    if (names.containsName("java.time.OffsetDateTime")) {
      return new ZonedTemporalValue.OffsetDateTimeValue(classInfo);
    }
    if (names.containsName("java.time.OffsetTime")) {
      return new ZonedTemporalValue.OffsetTimeValue(classInfo);
    }
    if (names.containsName("java.time.ZonedDateTime")) {
      return new ZonedDateTimeValue(classInfo);
    }
    if (names.containsName("java.time.Period")) {
      return new PeriodValue(classInfo);
    }
    if (names.containsName("java.time.ZoneOffset")) {
      return new ZoneOffsetValue(classInfo);
    }
    if (names.containsName("java.time.ZoneRegion")) {
      // Several types render as a single string field named by the second argument: id for
      // ZoneRegion, currencyCode for Currency, path for the file types, name for jar, zip and
      // native libraries, and file for URL.
      return new StringValue(classInfo, "id");
    }
    if (names.containsName("java.awt.Color")) {
      return new ColorValue(classInfo);
    }
    if (names.containsName("java.util.Currency")) {
      return new StringValue(classInfo, "currencyCode");
    }
    if (names.containsName("java.io.File") || names.containsName("java.io.FileInputStream") || names.containsName("java.io.FileOutputStream") || names.containsName("java.io.RandomAccessFile") || names.containsName("sun.nio.ch.FileChannelImpl")) {
      return new StringValue(classInfo, "path");
    }
    if (names.containsName("java.util.jar.JarFile")) {
      return new StringValue(classInfo, "name");
    }
    if (names.containsName("java.util.zip.ZipFile")) {
      return new StringValue(classInfo, "name");
    }
    if (names.containsName("java.net.URL")) {
      return new StringValue(classInfo, "file");
    }
    if (names.containsName("java.lang.ClassLoader$NativeLibrary")) {
      return new StringValue(classInfo, "name");
    }
    if (names.containsName("java.nio.Buffer")) {
      return new CapacityType(classInfo);
    }
    if (names.containsName("java.util.Optional")) {
      return new NullableStringValue(classInfo);
    }
    if (names.containsName("java.util.OptionalDouble") || names.containsName("java.util.OptionalInt") || names.containsName("java.util.OptionalLong")) {
      return new OptionalValue(classInfo);
    }
    if (names.containsName("org.osgi.framework.Version")) {
      return new VersionValue(classInfo);
    }
    if (names.containsName("org.apache.felix.framework.cache.BundleArchive")) {
      return new OriginalLocationValue(classInfo);
    }
    if (names.containsName("org.apache.felix.framework.BundleImpl") || names.containsName("org.eclipse.osgi.internal.framework.EquinoxBundle")) {
      return new BundleLoaderInfo(classInfo);
    }
    if (names.containsName("org.apache.felix.framework.BundleWiringImpl$BundleClassLoader") || names.containsName("org.eclipse.osgi.internal.loader.EquinoxClassLoader")) {
      return new BundleRevisionLeak(classInfo);
    }
    // This general ClassLoader check comes after the bundle class loaders, so those keep their own
    // renderer.
    if (names.containsName(ClassLoader.class.getName())) {
      return new PrefixedValue(classInfo);
    }
    // No library type matched, so the class's layout adapter is tried. An adapter that also
    // provides entries gets a ChunkType; any other non-null adapter is shown as a value labelled
    // "size", computed by adapter.sizeOf for the object.
    final CollectionAdapter adapter = classInfo.getLayout();

    if (adapter instanceof EntryProvider) {
      return new ChunkType(classInfo, (EntryProvider) adapter);
    }

    if (adapter != null) {
      return new LongType(SIZE_LABEL, classInfo) {
        @Override
        protected long readLong(@NotNull Heap heap, int objId) {
          return adapter.sizeOf(heap, objId);
        }
      };
    }

    // Classes whose descriptor is a boxed type use the plain boxed reader.
    if (BoxedValueReader.isBoxedType(classInfo.getDescriptor())) {
      return new BoxedValueReader(classInfo);
    }

    // classes with no instance fields and a single reference field
    // are rendered as fieldName = value
    if (classInfo.getInstanceFieldCount() == 0 && classInfo.getPrimitiveFieldCount() == 1) {
      // This variant reports itself as nullable, which makes formatValue prefix the owner's simple
      // class name. writeValue emits a space, the field's name in field-name style, " = " and then
      // the field's value from newValueInfo.
      return new BoxedValueReader(classInfo) {
        @Override
        public boolean isNullable() {
          return true;
        }

        @Override
        public void writeValue(@NotNull TextOutput heap, @NotNull Heap dest, int objId) {
          heap.writeSpacing(DpiScale.SPACE);
          heap.write(classInfo.getPrimitiveField(0).getName(), TextStyle.FIELD_NAME);
          writeEquals(heap);
          newValueInfo(dest, objId).write(heap);
        }
      };
    }
    // Returning null leaves the class without a custom renderer.
    return null;
  }

  /**
   * Emits a scaled space, "=", and another scaled space; writeAssignment appends its text after
   * this, so passing "x" yields " = x".
   */
  protected static void writeEquals(@NotNull TextOutput heap) {
    heap.writeSpacing(DpiScale.SPACE);
    heap.write("=");
    heap.writeSpacing(DpiScale.SPACE);
  }

  protected static void writeAssignment(@NotNull TextOutput heap, @NotNull String fieldName) {
    writeEquals(heap);
    heap.write(fieldName);
  }

  private static final String SIZE_LABEL = "size";

  /**
   * Formats any object as its string value, its boxed or enum value, or its class name.
   */
  @NotNull
  protected String formatValue(@NotNull Heap heap, int object) {
    // Example: id 0 gives "null" and a string object gives its normalized text. An object whose
    // string read is null but which is an empty string gives two quote characters. All other
    // objects continue to the class formatter.
    if (object == 0) return "null";
    final String stringValue = heap.readString(object, false);
    if (stringValue != null) {
      final String normalized = Strings.normalize(stringValue);
      if (normalized != null) return normalized;
      // A string that normalize maps to null raises IllegalStateException instead of falling
      // through to the class-based text.
      throw new IllegalStateException();
    } else {
      if (heap.isEmptyString(object)) return "\"\"";
    }
    final ClassMetadata arrayLayout = heap.getObjectClass(object);
    // The formatter comes from getArrayLayout on the object's class metadata. Only
    // BoxedValueReader and EnumValue formatters are used here; any other kind falls back to the
    // class name from getObjectClassInfo.
    final ValueFormatter customValue = arrayLayout.getArrayLayout();
    if (customValue instanceof BoxedValueReader) {
      final BoxedValueReader pv = (BoxedValueReader) customValue;
      final String value = pv.valueString(heap, object);
      // Example: an owner simple name "Holder" and a value "5" give "Holder 5"; a non-nullable
      // reader returns its value unchanged.
      if (pv.isNullable()) {
        // prefix the value with the simple class name
        final String classInfo = arrayLayout.getOwner().getName().getSimpleName() + " " + value;
        if (classInfo != null) return classInfo;
      } else {
        if (value != null) return value;
      }
    } else if (customValue instanceof EnumValue) {
      final String enumValue = customValue.valueString(heap, object);
      if (enumValue != null) return enumValue;
    } else {
      final String className = heap.getObjectClassInfo(object).getClassName();
      if (className != null) return className;
    }
    // Reached when the chosen branch produced null, such as a null boxed, enum or class-name
    // string, so callers get an exception rather than null text.
    throw new IllegalStateException();
  }
}
