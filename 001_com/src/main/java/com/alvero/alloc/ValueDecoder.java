/*
 * Chooses and supplies per-class decoders that turn a heap-snapshot record into display text, a
 * sort key and a short description. forType runs an ordered list of name tests over the class's
 * superclass chain and returns the decoder for the first match. Failing those, it falls back to
 * the class's collection layout, then to boxed-value handling, and returns null when nothing
 * applies. Subclasses implement writeValue, sortKey and describe, and the static writing helpers
 * give them a shared "= value" layout. describeValue turns a referenced record into one short
 * string, reusing the decoder the referenced class returns from getExtraInfo.
 */
package com.alvero.alloc;

import com.alvero.g.d.collections.ArrayElements;
import com.alvero.g.d.collections.EntryAccess;
import com.alvero.alloc.types.BigDecimalDecoder;
import com.alvero.alloc.types.BigIntegerDecoder;
import com.alvero.alloc.types.BoxedValueDecoder;
import com.alvero.alloc.types.BundleRevisionAttr;
import com.alvero.alloc.types.CapacityValue;
import com.alvero.alloc.types.ChunkSizeValue;
import com.alvero.alloc.types.ColorRenderer;
import com.alvero.alloc.types.DurationValue;
import com.alvero.alloc.types.EnumClassType;
import com.alvero.alloc.types.EnumNameValue;
import com.alvero.alloc.types.FieldRenderer;
import com.alvero.alloc.types.InstantValue;
import com.alvero.alloc.types.LengthPrefixedDecoder;
import com.alvero.alloc.types.LocalDateTimeValue;
import com.alvero.alloc.types.LocalTimeValue;
import com.alvero.alloc.types.LongBasedValue;
import com.alvero.alloc.types.LongPairUuidDecoder;
import com.alvero.alloc.types.MethodDescriptionRenderer;
import com.alvero.alloc.types.MethodSignatureRenderer;
import com.alvero.alloc.types.OptionalAttr;
import com.alvero.alloc.types.OsgiBundleAttr;
import com.alvero.alloc.types.PeriodAttr;
import com.alvero.alloc.types.QuotedLocationAttr;
import com.alvero.alloc.types.StringRefAttr;
import com.alvero.alloc.types.StringValueDecoder;
import com.alvero.alloc.types.ThreadDecoder;
import com.alvero.alloc.types.TimestampFormat;
import com.alvero.alloc.types.VersionAttr;
import com.alvero.alloc.types.ZoneOffsetDecoder;
import com.alvero.alloc.types.ZonedDateTimeDecoder;
import com.alvero.alloc.types.DateValue.LocalDateValue;
import com.alvero.alloc.types.DateValue.MonthDayValue;
import com.alvero.alloc.types.DateValue.YearMonthValue;
import com.alvero.alloc.types.TemporalAttr.OffsetDateTimeAttr;
import com.alvero.alloc.types.TemporalAttr.OffsetTimeAttr;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValueDecoder {
    /**
     * The class this decoder was built for; the zero-field, one-method fallback in forType reads
     * its first method's name from here.
     */
    @NotNull
    protected final ClassInfo typeInfo;
    /**
     * Label given to the LongBasedValue that forType builds for classes with a plain element
     * layout, whose number is that layout's element count.
     */
    private static final String SIZE_FIELD = "size";

    protected ValueDecoder(@NotNull ClassInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    /**
     * Each concrete decoder writes its own rendering of the record into r and gives its own sort
     * key and description; the static helpers below supply the shared separator layout.
     */
    public abstract void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex);

    @NotNull
    public abstract Comparable<?> sortKey(@NotNull HeapSnapshot h, int recordIndex);

    @NotNull
    public abstract String describe(@NotNull HeapSnapshot h, int recordIndex);

    /**
     * Default for leaf values: no child descriptors, matching the default of false from
     * isExpandable.
     */
    @NotNull
    public Descriptor[] getFields(@NotNull HeapSnapshot h, int recordIndex) {
        return Descriptor.EMPTY;
    }

    public boolean isExpandable(@NotNull HeapSnapshot h, int recordIndex) {
        return false;
    }

    /**
     * Only delegates to forType, so both names give the same decoder.
     */
    @Nullable
    public static ValueDecoder create(@NotNull SuperChainNames chain, @NotNull ClassInfo type) { return forType(chain, type); }

    /**
     * Tests run top to bottom and the first match wins, so order decides the decoder when a chain
     * holds more than one listed name; a chain holding both a listed Felix or Equinox loader name
     * and java.lang.ClassLoader gets BundleRevisionAttr, not LengthPrefixedDecoder. Returns null
     * when no name test, layout or boxed rule applies.
     */
    @Nullable
    public static ValueDecoder forType(@NotNull SuperChainNames chain, @NotNull ClassInfo type) {
        if (chain.containsName("java.lang.Thread")) return new ThreadDecoder(type);
        if (chain.containsName("java.lang.Enum")) return new EnumNameValue(type);
        if (chain.containsName("java.util.UUID")) return new LongPairUuidDecoder(type);
        if (chain.containsName("java.math.BigDecimal")) return new BigDecimalDecoder(type);
        if (chain.containsName("java.math.BigInteger")) return new BigIntegerDecoder(type);
        if (chain.containsName("java.lang.reflect.Field")) return new FieldRenderer(type);
        if (chain.containsName("java.lang.reflect.Constructor")) return new MethodSignatureRenderer(type);
        if (chain.containsName("java.lang.reflect.Method")) return new MethodDescriptionRenderer(type);
        if (chain.containsName("java.util.Date")) return new TimestampFormat(type);
        if (chain.containsName("java.time.LocalDate")) return new LocalDateValue(type);
        if (chain.containsName("java.time.YearMonth")) return new YearMonthValue(type);
        if (chain.containsName("java.time.MonthDay")) return new MonthDayValue(type);
        if (chain.containsName("java.time.LocalTime")) return new LocalTimeValue(type);
        if (chain.containsName("java.time.LocalDateTime")) return new LocalDateTimeValue(type);
        if (chain.containsName("java.time.Duration")) return new DurationValue(type);
        if (chain.containsName("java.time.Instant")) return new InstantValue(type);
        if (chain.containsName("java.time.OffsetDateTime")) return new OffsetDateTimeAttr(type);
        if (chain.containsName("java.time.OffsetTime")) return new OffsetTimeAttr(type);
        if (chain.containsName("java.time.ZonedDateTime")) return new ZonedDateTimeDecoder(type);
        if (chain.containsName("java.time.Period")) return new PeriodAttr(type);
        if (chain.containsName("java.time.ZoneOffset")) return new ZoneOffsetDecoder(type);
        // Zone regions and currencies have no dedicated decoder and show the field named by the
        // second argument.
        if (chain.containsName("java.time.ZoneRegion")) return new StringValueDecoder(type, "id");
        if (chain.containsName("java.awt.Color")) return new ColorRenderer(type);
        if (chain.containsName("java.util.Currency")) return new StringValueDecoder(type, "currencyCode");
        // Every file, stream, random-access and channel class listed here shows its path field.
        if (chain.containsName("java.io.File") || chain.containsName("java.io.FileInputStream") || chain.containsName("java.io.FileOutputStream") || chain.containsName("java.io.RandomAccessFile") || chain.containsName("sun.nio.ch.FileChannelImpl"))
            return new StringValueDecoder(type, "path");
        if (chain.containsName("java.util.jar.JarFile")) return new StringValueDecoder(type, "name");
        if (chain.containsName("java.util.zip.ZipFile")) return new StringValueDecoder(type, "name");
        if (chain.containsName("java.net.URL")) return new StringValueDecoder(type, "file");
        if (chain.containsName("java.lang.ClassLoader$NativeLibrary")) return new StringValueDecoder(type, "name");
        if (chain.containsName("java.nio.Buffer")) return new CapacityValue(type);
        if (chain.containsName("java.util.Optional")) return new StringRefAttr(type);
        if (chain.containsName("java.util.OptionalDouble") || chain.containsName("java.util.OptionalInt") ||
            chain.containsName("java.util.OptionalLong")) return new OptionalAttr(type);
        if (chain.containsName("org.osgi.framework.Version")) return new VersionAttr(type);
        if (chain.containsName("org.apache.felix.framework.cache.BundleArchive"))
            return new QuotedLocationAttr(type);
        if (chain.containsName("org.apache.felix.framework.BundleImpl") ||
            chain.containsName("org.eclipse.osgi.internal.framework.EquinoxBundle"))
            return new OsgiBundleAttr(type);
        if (chain.containsName("org.apache.felix.framework.BundleWiringImpl$BundleClassLoader") ||
            chain.containsName("org.eclipse.osgi.internal.loader.EquinoxClassLoader"))
            return new BundleRevisionAttr(type);
        // Uses the runtime name of ClassLoader, which is java.lang.ClassLoader; it runs after the
        // OSGi loader tests so those keep their own decoder.
        if (chain.containsName(ClassLoader.class.getName())) return new LengthPrefixedDecoder(type);
        // Past the name tests the class's collection layout decides: an EntryAccess layout gets
        // ChunkSizeValue, and any other non-null layout gets a value whose number is the layout's
        // size for the record.
        ArrayElements l = type.getLayout();
        if (l instanceof EntryAccess) return new ChunkSizeValue(type, (EntryAccess) l);
        if (l != null) return new LongBasedValue(SIZE_FIELD, type) {
            @Override
            protected long readLong(@NotNull HeapSnapshot h, int recordIndex) {
                // Returns whatever the layout reports; the layouts in this package give -1 or
                // NO_INDEX when a field they need was not found.
                return l.size(h, recordIndex);
            }
        };
        if (BoxedValueDecoder.isBoxedType(type.getClassName())) return new BoxedValueDecoder(type);
        // A class with no fields and exactly one method is shown as that method's name in bold, a
        // separator and the sampled value, and is flagged nullable so describeValue puts the type
        // name before its value.
        if (type.getFieldCount() == 0 && type.getMethodCount() == 1)
            return new BoxedValueDecoder(type) {
                @Override
                public boolean isNullable() {
                    return true;
                }

                @Override
                public void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex) {
                    r.withSpacing(Dimens.SPACING_XS);
                    r.withText(this.typeInfo.getMethod(0).getName(), Style.BOLD_TEXT);
                    writeSeparator(r);
                    newSample(h, recordIndex).render(r);
                }
            };
        return null;
    }

    /**
     * Writes "=" with small spacing on both sides; writeNamedField and all the aliases below route
     * through here, so changing it changes every decoder's separator.
     */
    protected static void writeSeparator(@NotNull IconTarget r) {
        r.withSpacing(Dimens.SPACING_XS);
        r.withDefaultText("=");
        r.withSpacing(Dimens.SPACING_XS);
    }

    /**
     * Writes the separator and then name as plain text, so the output reads "= name" after
     * whatever the caller wrote before.
     */
    protected static void writeNamedField(@NotNull IconTarget r, @NotNull String name) {
        writeSeparator(r);
        r.withDefaultText(name);
    }

    /**
     * appendPrefix and writePrefix are aliases of writeSeparator, and appendValue, appendTo and
     * appendText are aliases of writeNamedField, each with identical output.
     */
    protected static void appendPrefix(@NotNull IconTarget r) { writeSeparator(r); }

    protected static void appendValue(@NotNull IconTarget r, @NotNull String value) { writeNamedField(r, value); }

    protected static void appendTo(@NotNull IconTarget r, @NotNull String value) { writeNamedField(r, value); }

    protected static void appendText(@NotNull IconTarget r, @NotNull String value) { writeNamedField(r, value); }

    protected static void writePrefix(@NotNull IconTarget r) { writeSeparator(r); }

    /**
     * Delegates to describeValue, so an override of describeValue changes this result too.
     */
    @NotNull
    protected String formatRef(@NotNull HeapSnapshot h, int record) { return describeValue(h, record); }

    /**
     * Tries in order: 0 gives "null", a readable string is quoted, an empty string gives two
     * quotes, a boxed decoder on the referenced class gives its description, an EnumClassType
     * gives its description, and anything else gives getMethodName of the class from
     * getClassInfoOfObject.
     */
    @NotNull
    protected String describeValue(@NotNull HeapSnapshot h, int record) {
        // Record 0 stands for a null reference, as in the layouts, which treat a 0 reference as
        // absent.
        if (record == 0) return "null";
        String str = h.readString(record, false);
        if (str != null) {
            return StringUtils.quote(str);
        } else {
            // Only reached when readString returns null, so a string the snapshot marks empty
            // still shows as two quotes rather than a class name.
            if (h.isEmptyString(record)) return "\"\"";
            ClassInfo type = h.getClassInfoOf(record);
            ValueDecoder ext = type.getExtraInfo();
            if (ext instanceof BoxedValueDecoder) {
                BoxedValueDecoder d = (BoxedValueDecoder) ext;
                String v = d.describe(h, record);
                // A nullable boxed decoder, such as the one-method fallback in forType, gets the
                // type's method name, a space, then the value, instead of the value alone.
                if (d.isNullable()) {
                    return type.getClassRef().getTypeRef().getMethodName() + " " + v;
                }
                return v;
            } else if (ext instanceof EnumClassType) {
                return ext.describe(h, record);
            } else {
                return h.getClassInfoOfObject(record).getMethodName();
            }
        }
    }
}
