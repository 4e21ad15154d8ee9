package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ReachabilityTracker;
import com.alvero.allocation.HeapClass;
import com.alvero.allocation.ObjectId;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Describable;
import com.alvero.ui.MessageItem;
import com.alvero.ui.Saver;
import com.alvero.ui.TabPanel2;
import com.alvero.ui.tabs.TabHost;
import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.threaddump.ThreadItem;
import com.alvero.ae.welcome.SessionPanel;

import java.awt.Point;
import java.util.List;

/**
 * Shared key instances. Lookups compare keys by identity, so callers must use these constants
 * rather than new DataKey objects.
 */
public class MenuKeys
{
	@NotNull public static final DataKey<PopupHost> appFrame = new DataKey<>();

	@NotNull public static final DataKey<ProfilingSession> snapshot = new DataKey<>();

	@NotNull public static final DataKey<CallFrame> selection = new DataKey<>();

	@NotNull public static final DataKey<HeapClass> sampleSet = new DataKey<>();
	@NotNull public static final DataKey<ClassName> label = new DataKey<>();

	@NotNull public static final DataKey<FieldRef> info = new DataKey<>();

	/**
	 * Bound by ActionContexts.setItems and addItem.
	 */
	@NotNull public static final DataKey<List<? extends MessageItem>> itemList = new DataKey<>();
	@NotNull public static final DataKey<Describable> filter = new DataKey<>();

	/**
	 * Read by ContextQueries.findObjectId, where 0 means no object.
	 */
	@NotNull public static final DataKey<ObjectId> frameCount = new DataKey<>();

	@NotNull public static final DataKey<MethodInfo> callNode = new DataKey<>();

	@NotNull public static final DataKey<com.alvero.allocation.FieldRef> ticks = new DataKey<>();

	// Coordinates of popup menu
	@NotNull public static final DataKey<Point> location = PropertyKeys.mousePoint;

	/**
	 * Each key's type parameter fixes what ActionContext.get returns for it.
	 */
	@NotNull public static final DataKey<TabPanel2> dataSource = new DataKey<>();
	@NotNull public static final DataKey<SessionPanel> tabbedPane = new DataKey<>();
	@NotNull public static final DataKey<SourcePoint> dataView = new DataKey<>();
	@NotNull public static final DataKey<ThreadItem> item = new DataKey<>();
	@NotNull public static final DataKey<List<? extends ThreadItem>> items = new DataKey<>();
	@NotNull public static final DataKey<com.alvero.snapshot.ThreadInfo> reference = new DataKey<>();
	/**
	 * ContextQueries.requireMode falls back to CostCategory.CPU when this is absent.
	 */
	@NotNull public static final DataKey<CostCategory> profilingMode = new DataKey<>();

	/**
	 * ContextQueries.fromRawValue accepts a MemPartMarker or int[] here. Any other non-null value
	 * fails its assertion.
	 */
	@NotNull public static final DataKey<Object> rawValue = new DataKey<>();

	@NotNull public static final DataKey<ReachabilityTracker> extra = new DataKey<>();

	// The same keys under the names that other callers use.
	@NotNull public static final DataKey<PopupHost> POPUP_HOST = appFrame;
	@NotNull public static final DataKey<PopupHost> FRAME = appFrame;
	@NotNull public static final DataKey<Point> LOCATION = location;
	@NotNull public static final DataKey<ProfilingSession> SNAPSHOT = snapshot;
	@NotNull public static final DataKey<CallFrame> CALL_FRAME = selection;
	@NotNull public static final DataKey<CallFrame> CALL_NODE = selection;
	@NotNull public static final DataKey<ClassName> CLASS_NAME = label;
	@NotNull public static final DataKey<FieldRef> FIELD = info;
	@NotNull public static final DataKey<ReachabilityTracker> TRACKER = extra;
	@NotNull public static final DataKey<SessionPanel> VIEW = tabbedPane;
	@NotNull public static final DataKey<SessionPanel> VIEW_CONTEXT = tabbedPane;
	@NotNull public static final DataKey<SessionPanel> SNAPSHOT_VIEW = tabbedPane;
	@NotNull public static final DataKey<? extends com.alvero.ui.workspace.ActionTarget> TARGET = tabbedPane;
	@NotNull public static final DataKey<Describable> SELECTION_DETAILS = filter;
	@NotNull public static final DataKey<Saver> SAVER = new DataKey<>();
	@NotNull public static final DataKey<SessionPanel> SELECTION = tabbedPane;
	@NotNull public static final DataKey<ClassName> SELECTED_CLASS = label;
	@NotNull public static final DataKey<Point> INVOKE_LOCATION = location;
	@NotNull public static final DataKey<ThreadItem> THREAD_SELECTION = item;
	@NotNull public static final DataKey<List<? extends ThreadItem>> THREAD_LIST = items;
	@NotNull public static final DataKey<com.alvero.snapshot.ThreadInfo> THREAD_INFO = reference;
	@NotNull public static final DataKey<HeapClass> HEAP_CLASS = sampleSet;
	@NotNull public static final DataKey<ProfilingSession> SESSION = snapshot;
	@NotNull public static final DataKey<Object> MARKER = rawValue;
	@NotNull public static final DataKey<ProfilingSession> selectionKey = snapshot;
	@NotNull public static final DataKey<ProfilingSession> STATE = snapshot;
	@NotNull public static final DataKey<List<? extends MessageItem>> GROUP_OPTIONS = itemList;
	@NotNull public static final DataKey<List<? extends MessageItem>> MESSAGES = itemList;
	@NotNull public static final DataKey<ObjectId> THREADS = frameCount;
	// The session view that holds the snapshot's tabs.
	@NotNull public static final DataKey<? extends TabHost> TABS = tabbedPane;
	@NotNull public static final DataKey<? extends TabHost> SNAPSHOT_ONLY = tabbedPane;
	/** The selected objects that the view's actions open: the same key as filter, which createNodeSet applies. */
	@NotNull public static final DataKey<Describable> OBJECT_SET = filter;
	@NotNull public static final DataKey<? extends com.alvero.ui.menu.MenuHost> MENU_HOST = tabbedPane;
	// The objects of the selected row, which the panels offer under these names (a title, a
	// description and the objects marked into a marker).
	@NotNull public static final DataKey<Describable> SELECTED_NODE = filter;
	@NotNull public static final DataKey<Describable> CONTEXT_MENU = filter;
	@NotNull public static final DataKey<Describable> SUPPLIED_RESULT = filter;
	@NotNull public static final DataKey<Describable> DESCRIPTOR = filter;
	@NotNull public static final DataKey<Describable> CALLEE_QUERY = filter;
	/** The allocation flame graph's selected frame as the objects allocated there (ae.inspect.AllocationSelection.create). */
	@NotNull public static final DataKey<Describable> INSPECT_MENU = filter;
	@NotNull public static final DataKey<Object> OBJECT_IDS = rawValue;
	@NotNull public static final DataKey<Object> MARKER_MENU = rawValue;
	@NotNull public static final DataKey<ClassName> SELECTED_PATH = label;
	@NotNull public static final DataKey<List<? extends MessageItem>> HINTS = itemList;
	@NotNull public static final DataKey<? extends com.alvero.ui.workspace.ActionTarget> CONTEXT = tabbedPane;
}
