/*
 * Declares the key objects that components use to register suppliers through
 * ComponentContextFactory, and that ActionContext and ContextQueries use to read values back.
 * SupplierList matches a key by reference, so a value stored under one field is found only through
 * that same field or an alias assigned from it.
 */
package com.alvero.ui.context;

import com.alvero.ak.alloc.PlainRow;
import com.alvero.ui.capture.ProfilingPanel;
import com.alvero.alloc.AgeRange;
import com.alvero.alloc.ClassKey;
import com.alvero.alloc.HeapClass;
import com.alvero.alloc.RefEdge;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Method;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.VisitTracker;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.ak.al.threadstacks.ThreadNode;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.Labeled;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.TabbedWindow;
import com.alvero.ui.frame.MainFrame;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Each key is its own instance. Keys sharing a value type, such as snapshot and snapshotSource,
 * never see each other's data. Every ActionContext seeds mousePoint from the popup location. For
 * rawData, ContextQueries accepts only a HeapMarker or an int array. For objectCount, a key of 0
 * means no object.
 */
public class PropertyKeys {
	public static final @NotNull DataKey<AgeRange> session = new DataKey<>();
	public static final @NotNull DataKey<MainFrame> appFrame = new DataKey<>();
	public static final @NotNull DataKey<JComponent> rootComponent = new DataKey<>();
	/**
	 * ContextQueries.lookupSnapshot reads this only when snapshotState is unset, and a root frame
	 * here resolves to no method.
	 */
	public static final @NotNull DataKey<CallFrame> snapshot = new DataKey<>();
	public static final @NotNull DataKey<HeapClass> snapshotInfo = new DataKey<>();
	public static final @NotNull DataKey<ClassRef> descriptor = new DataKey<>();
	public static final @NotNull DataKey<FieldRef> info = new DataKey<>();
	/**
	 * ComponentContextFactory.putItem and putList store here. putItem wraps a single non-null item
	 * in a one-element list.
	 */
	public static final @NotNull DataKey<List<? extends ActionInfo>> objectList = new DataKey<>();
	/**
	 * buildCollector prefers this over objectCount. hasObjects counts either one as having
	 * objects.
	 */
	public static final @NotNull DataKey<Labeled> collector = new DataKey<>();
	/**
	 * getDescription looks up a class name from this id in the current heap snapshot, but only
	 * when descriptor is unset.
	 */
	public static final @NotNull DataKey<ClassKey> objectCount = new DataKey<>();
	public static final @NotNull DataKey<Method> snapshotState = new DataKey<>();
	public static final @NotNull DataKey<RefEdge> heapCache = new DataKey<>();
	public static final @NotNull DataKey<Point> mousePoint = new DataKey<>();
	public static final @NotNull DataKey<ProfilingPanel> sourceView = new DataKey<>();
	/**
	 * When set, findSource uses its context and ignores sourceView. findSelectedSource reads its
	 * selected tab for a comparison snapshot.
	 */
	public static final @NotNull DataKey<TabbedWindow> tabbedView = new DataKey<>();
	public static final @NotNull DataKey<PlainRow> selection = new DataKey<>();
	public static final @NotNull DataKey<CallFrame> snapshotSource = new DataKey<>();
	public static final @NotNull DataKey<ThreadNode> item = new DataKey<>();
	public static final @NotNull DataKey<List<? extends ThreadNode>> itemList = new DataKey<>();
	public static final @NotNull DataKey<ThreadRecord> eventInfo = new DataKey<>();
	public static final @NotNull DataKey<MeasureKind> architecture = new DataKey<>();
	public static final @NotNull DataKey<Object> rawData = new DataKey<>();
	public static final @NotNull DataKey<VisitTracker> timeline = new DataKey<>();

	// The same keys under the names that other callers use.
	public static final @NotNull DataKey<MainFrame> FRAME = appFrame;
	/**
	 * Both aliases hold the tabbedView instance, so a value put under any of the three names is
	 * found under the others.
	 */
	public static final @NotNull DataKey<TabbedWindow> TABBED_WINDOW = tabbedView;
	public static final @NotNull DataKey<TabbedWindow> TAB_WINDOW = tabbedView;
	public static final @NotNull DataKey<MeasureKind> MEASURE_KIND = architecture;
	public static final @NotNull DataKey<Point> MOUSE_LOCATION = mousePoint;
	/**
	 * Same instance as mousePoint and MOUSE_LOCATION, so it also receives the popup location
	 * seeded into every ActionContext.
	 */
	public static final @NotNull DataKey<Point> POPUP_POINT = mousePoint;
	public static final @NotNull DataKey<PlainRow> PLAIN_ROW = selection;
	public static final @NotNull DataKey<FieldRef> FIELD = info;
	public static final @NotNull DataKey<RefEdge> REF_EDGE = heapCache;
}
