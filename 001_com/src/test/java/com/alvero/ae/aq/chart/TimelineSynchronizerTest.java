package com.alvero.ae.aq.chart;

import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.snapshot.RecordTable;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The charts' shared selection, as TimelineUtils.scrollTo sets it when a record is selected in a timeline. */
class TimelineSynchronizerTest {
  /** A time point selected on the model stays selected. */
  @Test
  @SuppressWarnings("unchecked")
  void selectedTimeStaysSelected() {
    // Every method of the proxy returns null, so selection must work without reading any records.
    // A method with a primitive return type would throw.
    RecordTable<Object> records = (RecordTable<Object>) Proxy.newProxyInstance(
        RecordTable.class.getClassLoader(), new Class<?>[] {RecordTable.class}, (proxy, method, args) -> null);
    TimelineSynchronizer<Object> charts = new TimelineSynchronizer<>(records);
    charts.getSelectionModel().setSelection(new TimeInterval(5));
    assertEquals(new TimeInterval(5), charts.getSelectionModel().getSelection());
  }
}
