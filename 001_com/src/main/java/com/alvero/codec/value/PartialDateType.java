/*
 * Reads date parts from a heap object's "day", "month" and "year" primitive fields and builds a
 * LocalDate, YearMonth or MonthDay. Each nested subclass picks which fields exist, its default for
 * DefaultValueReader, and how create combines the parts. Invalid or missing fields give null.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.LocalDate;
import java.time.Month;
import java.time.MonthDay;
import java.time.Year;
import java.time.YearMonth;

public abstract class PartialDateType<T extends Comparable<?>> extends DefaultValueReader {

  private PartialDateType(ClassMetadata cls, boolean hasDay, boolean hasYear, @NotNull T defaultValue) {
    super(cls, defaultValue);
    // -2 marks a part this type does not use, kept apart from -1, which means the class lacks the
    // field.
    this.dayIndex = hasDay ? cls.indexOfPrimitiveField("day") : -2;
    this.monthIndex = cls.indexOfPrimitiveField("month");
    this.yearIndex = hasYear ? cls.indexOfPrimitiveField("year") : -2;
  }

  protected final int dayIndex;
  protected final int monthIndex;
  protected final int yearIndex;

  @Nullable2
  public T readValue(@NotNull Heap heap, int linear) {
    // Only a needed field that is missing (-1) aborts here; unused parts (-2) pass.
    if (dayIndex == -1 || monthIndex == -1 || yearIndex == -1) return null;
    // Unused parts get fixed values, year 0 and day 1, so a YearMonth still passes the day check.
    final int year = yearIndex < 0 ? 0 : (int) heap.getPrimitiveField(linear, yearIndex);
    final int rawDay = dayIndex < 0 ? 1 : (int) heap.getPrimitiveField(linear, dayIndex);
    // Range checks run before narrowing to short, so a raw day of 0 or 32 returns null instead of
    // reaching create.
    if (rawDay < 1 || rawDay > 31) return null;
    final short day = (short) rawDay;
    final int rawMonth = (int) heap.getPrimitiveField(linear, monthIndex);
    if (rawMonth < 1 || rawMonth > 12) return null;
    final short month = (short) rawMonth;
    // create can still throw DateTimeException for combinations such as month 2, day 30.
    return create(year, month, day);
  }

  @Nullable2 abstract T create(int year, short month, short day);

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int linear) {
    return readValue(heap, linear);
  }

  public static class LocalDateType extends PartialDateType<LocalDate> {

    public LocalDateType(@NotNull ClassMetadata cls) {
      super(cls, true, true, LocalDate.MIN);
    }

    LocalDate createLocalDate(int year, short month, short day) {
      // Leap-year rules apply here: month 2, day 29 succeeds only in a leap year.
      return LocalDate.of(year, month, day);
    }

    @Override
    LocalDate create(int year, short month, short day) {
      return createLocalDate(year, month, day);
    }

    @Override
    @Nullable2
    public Object readObject(@NotNull Heap heap, int linear) {
      return super.readValue(heap, linear);
    }
  }

  public static class YearMonthType extends PartialDateType<YearMonth> {

    public YearMonthType(@NotNull ClassMetadata cls) {
      super(cls, false, true, YearMonth.of(Year.MIN_VALUE, Month.JANUARY));
    }

    YearMonth createYearMonth(int year, short month, short day) {
      // The day argument is ignored.
      return YearMonth.of(year, month);
    }

    @Override
    YearMonth create(int year, short month, short day) {
      return createYearMonth(year, month, day);
    }

    @Override
    @Nullable2
    public Object readObject(@NotNull Heap heap, int linear) {
      return super.readValue(heap, linear);
    }
  }

  public static class MonthDayType extends PartialDateType<MonthDay> {

    public MonthDayType(@NotNull ClassMetadata cls) {
      super(cls, true, false, MonthDay.of(Month.JANUARY, 1));
    }

    MonthDay createMonthDay(int year, short month, short day) {
      // The year argument is ignored, so month 2, day 29 is accepted.
      return MonthDay.of(month, day);
    }

    @Override
    MonthDay create(int year, short month, short day) {
      return createMonthDay(year, month, day);
    }

    @Override
    @Nullable2
    public Object readObject(@NotNull Heap heap, int linear) {
      return super.readValue(heap, linear);
    }
  }
}
