/*
 * Rebuilds java.time values from an object's stored day, month and year fields in a heap snapshot.
 * The private constructor means only the three nested subclasses exist. Each subclass chooses
 * which parts it reads, passes a default value to the base decoder and implements createDate to
 * build its own type. readDate reads and range-checks the numbers, and readRaw returns its result.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.LocalDate;
import java.time.Month;
import java.time.MonthDay;
import java.time.Year;
import java.time.YearMonth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoder for formatting java.time dates
 *
 */
public abstract class DateValue<T extends Comparable<?>> extends DefaultedDecoder {
  protected final int dayIndex;
  protected final int monthIndex;
  protected final int yearIndex;

  private DateValue(ClassInfo classInfo, boolean hasDays, boolean hasYear, @NotNull T defaultValue) {
    super(classInfo, defaultValue);
    // The value -2 marks a part this type does not have. It differs from -1, which readDate treats
    // as a method missing from the class.
    this.dayIndex = hasDays ? classInfo.indexOfMethod("day") : -2;
    this.monthIndex = classInfo.indexOfMethod("month");
    this.yearIndex = hasYear ? classInfo.indexOfMethod("year") : -2;
  }

  @Nullable
  public T readDate(@NotNull HeapSnapshot heap, int index) {
    // Only -1 makes the result null; an absent part (-2) passes this check.
    if (dayIndex == -1 || monthIndex == -1 || yearIndex == -1) {
      return null;
    }

    // An absent year becomes 0 and an absent day becomes 1, so MonthDay and YearMonth values still
    // pass the range checks below.
    int year = yearIndex < 0 ? 0 : (int) heap.readField(index, yearIndex);
    int day = dayIndex < 0 ? 1 : (int) heap.readField(index, dayIndex);
    // This check is coarse: LocalDate.of and MonthDay.of still throw DateTimeException for
    // combinations such as month 2, day 30.
    if (day < 1 || day > 31) {
      return null;
    }
    int month = (int) heap.readField(index, monthIndex);
    if (month < 1 || month > 12) {
      return null;
    }
    // The day and month have already been checked to be within 1 to 31 and 1 to 12, so the short
    // casts keep their values.
    return createDate(year, (short) month, (short) day);
  }

  @Nullable
  abstract T createDate(int year, short monthValue, short dayOfMonth);

  @Nullable
  @Override
  public Object readRaw(@NotNull HeapSnapshot heap, int index) {
    return readDate(heap, index);
  }

  public static class LocalDateValue extends DateValue<LocalDate> {

    public LocalDateValue(@NotNull ClassInfo classInfo) {
      // This type reads all three parts and uses LocalDate.MIN as its default.
      super(classInfo, true, true, LocalDate.MIN);
    }

    LocalDate createLocalDate(int year, short monthValue, short dayOfMonth) {
      return LocalDate.of(year, monthValue, dayOfMonth);
    }

    @Override
    LocalDate createDate(int year, short monthValue, short dayOfMonth) {
      return createLocalDate(year, monthValue, dayOfMonth);
    }

    @Nullable
    @Override
    public Object readRaw(@NotNull HeapSnapshot heap, int index) {
      return super.readDate(heap, index);
    }
  }

  public static class YearMonthValue extends DateValue<YearMonth> {

    public YearMonthValue(@NotNull ClassInfo classInfo) {
      // The day is not read, so the fixed day 1 passes the check and is then ignored by
      // createYearMonth.
      super(classInfo, false, true, YearMonth.of(Year.MIN_VALUE, Month.JANUARY));
    }

    YearMonth createYearMonth(int year, short monthValue, short dayOfMonth) {
      return YearMonth.of(year, monthValue);
    }

    @Override
    YearMonth createDate(int year, short monthValue, short dayOfMonth) {
      return createYearMonth(year, monthValue, dayOfMonth);
    }

    @Nullable
    @Override
    public Object readRaw(@NotNull HeapSnapshot heap, int index) {
      return super.readDate(heap, index);
    }
  }

  public static class MonthDayValue extends DateValue<MonthDay> {

    public MonthDayValue(@NotNull ClassInfo classInfo) {
      // The year is not read; createMonthDay ignores the year argument of 0.
      super(classInfo, true, false, MonthDay.of(Month.JANUARY, 1));
    }

    MonthDay createMonthDay(int year, short monthValue, short dayOfMonth) {
      return MonthDay.of(monthValue, dayOfMonth);
    }

    @Override
    MonthDay createDate(int year, short monthValue, short dayOfMonth) {
      return createMonthDay(year, monthValue, dayOfMonth);
    }

    @Nullable
    @Override
    public Object readRaw(@NotNull HeapSnapshot heap, int index) {
      return super.readDate(heap, index);
    }
  }
}
