/*
 * Builds the UI's icons from a Gateway and holds them in final fields. The constructor loads
 * resources at fixed sizes and recolors many with DualColor palettes. It composes overlays such as
 * toolbar start, stop and clear marks, allocation dots and capture backgrounds, and wraps icons
 * with explanatory text as LabeledIcons through a cache. The loader field and the three toolbar
 * marks must be assigned before the private helpers that read them run. The constructor ends by
 * pointing many alternative public names at instances built earlier, so one icon is often
 * reachable through several fields. Static palettes and the triangle and dot icons need no loader
 * and are shared by every instance.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.TriangleIcon;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.ai.svgicons.IconHelper;
import com.alvero.ae.ai.svgicons.IconOverlays;
import com.alvero.ae.ai.svgicons.LabeledIcon;
import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;

/**
 * Final, and its only constructor takes a Gateway, so an instance always has a loader. Many public
 * fields hold the same object: run, mainIcon, defaultStartIcon and runSelectedIcon are all
 * startIcon. Changing how one source icon is built therefore changes every name that aliases it.
 */
public final class IconSet {
    /**
     * Backs labeled(). The outer key is the icon, compared by its equals and hashCode, and the
     * inner key is the text. It is filled during construction and by later labeled() calls, and
     * nothing in this class removes entries, so each cached icon stays reachable as long as this
     * IconSet is.
     */
    @NotNull
    private final HashMap<Icon, HashMap<String, LabeledIcon>> labelCache = new HashMap<>();

    // The names other callers give the icons above (assigned at the end of the constructor)
    @NotNull
    public final HiDpiIcon databaseIcon, jndiIcon, eventsIcon, telemetryIcon, summaryIcon, threadsIcon, defaultIcon,
        allocationsIcon, exceptionsIcon, inspectionsIcon, memoryIcon, jfrIcon, left, center, right, hotSpotLargeLabel;
    /**
     * callDiagCachedIcon is callDiagFilledIcon and callDiagFailedIcon is callDiagFilledRedIcon.
     * callDiagFooterIcon is the empty horizontal call icon. accent, primary and secondary are the
     * third, first and second welcome gradients.
     */
    @NotNull
    public final HiDpiIcon callDiagCachedIcon, callDiagFailedIcon, callDiagFooterIcon, accent, primary, secondary, ideIcon,
        serverIcon, openIcon, demoIcon;
    /**
     * Each field points at an icon composed in the constructor's toolbar block. For a profiling
     * mode, start is the mode's base with the start mark, stop is the same base with the stop
     * mark, and reset is that base with the clear mark. The three snapshot names share one 40-size
     * capture base.
     */
    @NotNull
    public final Icon performanceSnapshot, memorySnapshot, jfrSnapshot, downloadSnapshots, forceGc, pause, refresh,
        startCpuProfiling, stopCpuProfiling, resetCpuProfiling, startThreadProfiling, stopThreadProfiling, resetThreadProfiling,
        startExceptionProfiling, stopExceptionProfiling, resetExceptionProfiling, startMonitorProfiling, stopMonitorProfiling,
        startAllocationProfiling, stopAllocationProfiling, resetAllocationProfiling, startTelemetry, stopTelemetry, resetTelemetry,
        resetMonitorProfiling, startFlightRecording, stopFlightRecording, advanceGeneration, triggerActions;
    /**
     * Declared as plain Icon, yet every one except leftIcon and rightIcon's neighbours holds a
     * LabeledIcon from the Object Explorer block. The Alt variants come from
     * withAllocationRecorded, so their text ends in "; allocation recorded".
     */
    @NotNull
    public final Icon arrayIcon, arrayAltIcon, classAltIcon, classLoaderIcon, classLoaderAltIcon, enumIcon, enumAltIcon,
        objectIcon, objectAltIcon, recordIcon, recordAltIcon, structIcon, structAltIcon;
    /** Reference arrows of the heap views: left before a back reference, right after a direct one. */
    @NotNull
    public final Icon leftIcon, rightIcon;
    // More names callers give the icons (assigned at the end of the constructor)
    @NotNull
    public final HiDpiIcon icon, pathsIcon, oidIcon, plainIcon, heapIcon, probeIcon, heapDumpIcon, snapshotIcon, callTreeIcon,
        callTreeByThreadIcon, flameGraphIcon, frozenThreadsIcon, waitTreeAll, waitTreeByThread, ownerThread, monitorClass,
        hotSpotsIcon, cpuMemoryIcon, trendsIcon, liveIcon, remote, jspIcon, eventIcon, recordedIcon, markIcon, smallMarkIcon,
        smoothIcon, autoscrollIcon, showEmptyIcon, chooseColorsIcon, runSelectedIcon, ok, javaIcon, nativeIcon;
    /**
     * daemonColor, threadColor and lockColor hold icons, not colors. lockColor and MONITOR_ICON
     * are the same monitorTabIcon instance.
     */
    @NotNull
    public final Icon resetZoomIcon, syncIcon, appLabel, stepIcon, error, threadIcon, daemonThreadIcon, daemonColor, threadColor,
        lockColor, focusThreadIcon, MONITOR_ICON, showAllIcon, hideIcon, showIcon, frame;
    /**
     * The same instance as threadTabIcon, so it carries the accentColors recoloring of the thread
     * tab.
     */
    @NotNull
    public final HiDpiIcon toggleStyle;
    /** The cross of the clear-selection buttons. */
    @NotNull
    public static final Color CROSS_COLOR = Color.GRAY;

    @NotNull
    public final HiDpiIcon addIcon;
    @NotNull
    public final HiDpiIcon removeIcon;
    @NotNull
    public final HiDpiIcon filterIcon;
    /**
     * Derived from filterIcon by recolor with highlightColors, so the constructor must assign
     * filterIcon first.
     */
    @NotNull
    public final HiDpiIcon filterIconHighlighted;
    /**
     * Loaded at size 11, while helpBigIcon is loaded at 20. helpIcon aliases the big one.
     */
    @NotNull
    public final Icon helpSmallIcon;
    @NotNull
    public final Icon helpBigIcon;

    // Object Explorer icons and labels
    @NotNull
    public final LabeledIcon regularObjectLabel;
    /**
     * Each allocation variant is built from the plain label declared just before it. The
     * constructor therefore assigns the plain label first, then passes it to
     * withAllocationRecorded on the next line.
     */
    @NotNull
    public final LabeledIcon regularObjectAllocatedLabel;
    @NotNull
    public final LabeledIcon classLoaderLabel;
    @NotNull
    public final LabeledIcon classLoaderAllocatedLabel;
    @NotNull
    public final LabeledIcon arrayLabel;
    @NotNull
    public final LabeledIcon arrayAllocatedLabel;
    @NotNull
    public final LabeledIcon enumLabel;
    @NotNull
    public final LabeledIcon enumAllocatedLabel;
    @NotNull
    public final LabeledIcon structLabel;
    @NotNull
    public final LabeledIcon structAllocatedLabel;
    @NotNull
    public final LabeledIcon recordLabel;
    @NotNull
    public final LabeledIcon recordAllocatedLabel;
    /**
     * The raw 16-size class glyph without a label. classLabel wraps it with the text "Class", and
     * the field icon points at it as well.
     */
    @NotNull
    public final HiDpiIcon classIcon;
    // The names the welcome page uses for the welcome icons and their gradient tints.
    @NotNull
    public final HiDpiIcon idePlugin;
    /**
     * Welcome icons under a second name; localApp is the laptop icon and startProfiling is the
     * docs icon. They are set in the alias block, after the welcome block has loaded them.
     */
    @NotNull
    public final HiDpiIcon localApp;
    @NotNull
    public final HiDpiIcon remoteApp;
    @NotNull
    public final HiDpiIcon docker;
    @NotNull
    public final HiDpiIcon demo;
    @NotNull
    public final HiDpiIcon startProfiling;
    @NotNull
    public final HiDpiIcon connectionBroker;
    @NotNull
    public final HiDpiIcon help;
    @NotNull
    public final HiDpiIcon openSnapshot;
    @NotNull
    public final HiDpiIcon primaryTint;
    @NotNull
    public final HiDpiIcon secondaryTint;
    @NotNull
    public final HiDpiIcon tertiaryTint;
    @NotNull
    public final HiDpiIcon quaternaryTint;
    /**
     * The same object as annotateIcon, a 10-size icon recolored with two colors built with the
     * alpha flag set.
     */
    @NotNull
    public final Icon edit;
    // The names the look and feel defaults use for the file view, dialog and header icons.
    @NotNull
    public final HiDpiIcon computerIcon;
    /**
     * Like the other file chooser names here, this is the matching fileView*Icon, assigned at the
     * end of the constructor.
     */
    @NotNull
    public final HiDpiIcon directoryIcon;
    @NotNull
    public final HiDpiIcon fileIcon;
    @NotNull
    public final HiDpiIcon driveIcon;
    @NotNull
    public final HiDpiIcon detailsViewIcon;
    @NotNull
    public final HiDpiIcon homeFolderIcon;
    @NotNull
    public final HiDpiIcon listViewIcon;
    @NotNull
    public final HiDpiIcon newFolderIcon;
    @NotNull
    public final HiDpiIcon upFolderIcon;
    /**
     * These four reuse helpBigIcon and the 32-size information, question and warning dialog icons.
     */
    @NotNull
    public final Icon helpIcon;
    @NotNull
    public final Icon informationIcon;
    @NotNull
    public final Icon questionIcon;
    @NotNull
    public final Icon warningIcon;
    /**
     * configureIcon and magnifierIcon are the 13-size header icons recolored with highlightColors.
     * curveConfiguratorIcon is plotterConfigureIcon.
     */
    @NotNull
    public final Icon configureIcon;
    @NotNull
    public final Icon magnifierIcon;
    @NotNull
    public final Icon curveConfiguratorIcon;
    // The names the tab and button builders use for the drawer icons above.
    @NotNull
    public final HiDpiIcon databaseDrawerTintedIcon;
    /**
     * Aliases of the highlighted drawer icons: database recolored with monitorColors and jndi with
     * memoryColors.
     */
    @NotNull
    public final HiDpiIcon jndiDrawerTintedIcon;
    /**
     * callTreeAllThreads and callTreeMerged are both callTreeDrawerIcon. CALL_TREE_ICON,
     * callTreeIcon and waitTreeAll also resolve to it.
     */
    @NotNull
    public final HiDpiIcon callTreeAllThreads;
    @NotNull
    public final HiDpiIcon callTreeMerged;
    @NotNull
    public final HiDpiIcon callTreeByThread;
    @NotNull
    public final HiDpiIcon flameGraph;
    @NotNull
    public final HiDpiIcon methodList;
    @NotNull
    public final HiDpiIcon hotSpots;
    @NotNull
    public final HiDpiIcon hotSpotsByCount;
    @NotNull
    public final HiDpiIcon hotSpotsBySize;
    @NotNull
    public final HiDpiIcon database;
    /**
     * servlets, webApplication, servletIcon and jspIcon all end up as webDrawerIcon.
     */
    @NotNull
    public final HiDpiIcon servlets;
    @NotNull
    public final HiDpiIcon webApplication;
    @NotNull
    public final HiDpiIcon jndi;
    @NotNull
    public final HiDpiIcon telemetry;
    @NotNull
    public final HiDpiIcon classes;
    @NotNull
    public final HiDpiIcon classAndPackage;
    @NotNull
    public final HiDpiIcon classLoader;
    @NotNull
    public final HiDpiIcon objectExplorer;
    @NotNull
    public final HiDpiIcon dominators;
    @NotNull
    public final HiDpiIcon inspections;
    @NotNull
    public final HiDpiIcon generation;
    @NotNull
    public final HiDpiIcon reachability;
    @NotNull
    public final HiDpiIcon shallowSize;
    @NotNull
    public final HiDpiIcon objectAges;
    /**
     * run is startIcon and stop is stopIcon, the accent-recolored and stop-recolored 16-size
     * icons.
     */
    @NotNull
    public final HiDpiIcon run;
    @NotNull
    public final HiDpiIcon stop;
    /**
     * Read through the field by labeledIcon, loadBackgroundIcon and getIcon(String, int). The
     * constructor parameter of the same name shadows it only inside the constructor body, so it
     * must be stored before those helpers are first called.
     */
    @NotNull
    private final Gateway iconLoader;
    /**
     * Built by labeled(classIcon, "Class"), so it shares the cache entry any later identical call
     * would return.
     */
    @NotNull
    public final LabeledIcon classLabel;
    /**
     * classLabel passed through withAllocationRecorded: the text becomes "Class; allocation
     * recorded" over an icon with a green dot overlay. classAltIcon aliases it.
     */
    @NotNull
    public final LabeledIcon classLabelHighlighted;

    // Call tree icons and labels
    @NotNull
    private static final DualColor hotSpotColors = new DualColor(new Color(0xE74C3C), new Color(0xEE4935));
    /**
     * Loaded with getIconBySize at 14 by 16 and recolored with the static hotSpotColors.
     * outOfMemoryErrorLabel and both hot spot method labels use the same palette.
     */
    @NotNull
    public final LabeledIcon callerOfHotSpotLabel;
    /**
     * hotSpotMethodLabel and hotSpotSmallMethodLabel share the text "Hot spot method" but wrap
     * different icons. labelCache therefore stores them as two separate entries.
     */
    @NotNull
    public final LabeledIcon hotSpotMethodLabel;
    /**
     * Derived from the same loaded flame_large icon as hotSpotMethodLabel, but recolored with
     * highlightColors. hotSpotLargeLabel aliases it even though it carries no text.
     */
    @NotNull
    public final HiDpiIcon hotSpotLargeHighlightedIcon;
    @NotNull
    public final LabeledIcon hotSpotSmallMethodLabel;
    /**
     * Loaded at size 32. productIcon is the same instance.
     */
    @NotNull
    public final HiDpiIcon appIcon;
    /** The product's icon in the About and licence pages: the application icon. */
    public final HiDpiIcon productIcon;
    /** errorDialogIcon (32 px) under the name the connection dialog uses; servlets as servletIcon. */
    public final Icon errorLarge;
    /** The icon of the "requires administrative privileges" dialogs (errorDialogIcon), and of the .NET launch dialog's Profile button (startIcon). */
    @NotNull
    public final Icon adminIcon, mainIcon;
    /**
     * Assigned from servlets in the alias block, so that line must follow the assignment of
     * servlets.
     */
    public final HiDpiIcon servletIcon;
    /** The filtered-calls mark, for the flame graph's "Expand filtered calls" action. */
    public final Icon expandFiltered;
    /** Section icons of the snapshot comparison window: the drawer icons of the same views. */
    public final HiDpiIcon METHOD_LIST_ICON, CALL_TREE_ICON, CLASSES_ICON, PACKAGES_ICON, EXCEPTIONS_ICON;
    /** Thread marks of the thread dump view: user, daemon, and a placeholder thread (the plain thread label). */
    public final Icon userThread, daemonThread, unknownThread;
    /**
     * Palette for the four horizontal and diagonal call icons. Everything derived from them
     * inherits it: the mirrored diagrams, the rotated filter marks, javaIcon and nativeIcon.
     */
    @NotNull
    private static final DualColor callColors = new DualColor(new Color(0x5383C7), new Color(0xE7A500));
    @NotNull
    public final HiDpiIcon callHorEmptyIcon;
    @NotNull
    public final HiDpiIcon callHorFilledIcon;
    @NotNull
    public final HiDpiIcon callDiagEmptyIcon;
    @NotNull
    public final HiDpiIcon callDiagFilledIcon;
    /**
     * The red variants recolor the already recolored diagrams with DualColor(RED, RED), the same
     * color in both slots. callDiagFailedIcon aliases the filled one.
     */
    @NotNull
    public final HiDpiIcon callDiagEmptyRedIcon;
    @NotNull
    public final HiDpiIcon callDiagFilledRedIcon;
    /**
     * Static, so it is built once at class initialization without any loader and shared by all
     * instances. It is given a DualColor here, whereas withAllocationRecorded passes DotIcon a
     * single Color.
     */
    @NotNull
    public static final Icon defaultLabelIcon = new DotIcon(new DualColor(new Color(0x5082C8), new Color(0xE7A500)), 8);
    /**
     * Produced by transform with a list of flipVertical then flipHorizontal. backCallEmptyIcon and
     * backCallFilledIcon hold these same instances.
     */
    @NotNull
    public final Icon callDiagEmptyMirroredIcon;
    @NotNull
    public final Icon callDiagFilledMirroredIcon;
    /** The back-call (callee-to-caller) marks of the call tree: the mirrored call diagrams. */
    public final Icon backCallEmptyIcon, backCallFilledIcon;
    /**
     * The horizontal call icons passed through three rotate90 steps. iconFor returns these two
     * instances.
     */
    @NotNull
    public final HiDpiIcon callHorEmptyRotatedIcon;
    /**
     * The label text contains escaped quotes, so the cache key is that exact string.
     * expandFiltered points at this same LabeledIcon.
     */
    @NotNull
    public final LabeledIcon filteredMethodLabel;
    @NotNull
    public final HiDpiIcon callHorFilledRotatedIcon;
    @NotNull
    public final LabeledIcon nonFilteredMethodLabel;

    // Error icon
    @NotNull
    public final Icon errorIcon;
    /**
     * Wraps the 16-size errorIcon with the text "Error". The fields error and frame hold the
     * unlabeled errorIcon instead.
     */
    @NotNull
    public final LabeledIcon errorLabel;

    // Dialog icons
    @NotNull
    public final Icon errorDialogIcon;
    /**
     * The four dialog icons are loaded at 32 and not recolored. informationIcon, questionIcon,
     * warningIcon, errorLarge and adminIcon reuse them.
     */
    @NotNull
    public final Icon informationDialogIcon;
    @NotNull
    public final Icon questionDialogIcon;
    @NotNull
    public final Icon warningDialogIcon;
    /**
     * Loaded at 16. stepIcon aliases it.
     */
    @NotNull
    public final Icon hintIcon;
    /**
     * Recolored with ThemeColors.accentColor, not a palette from this class. startAllIcon uses the
     * same color.
     */
    @NotNull
    public final HiDpiIcon startIcon;
    @NotNull
    public final HiDpiIcon startAllIcon;

    /**
     * Recolored with the single-argument DualColor constructor, unlike the two-color palettes used
     * elsewhere.
     */
    @NotNull
    public final HiDpiIcon stopIcon;
    /**
     * The same instance as startIcon.
     */
    @NotNull
    public final Icon defaultStartIcon;

    // tab windows icons
    @NotNull
    private static final DualColor accentColors = new DualColor(new Color(0xB82B97), new Color(0xD56760));
    /**
     * Palette for the memory and allocations tab icons and for jndiHighlightedIcon.
     */
    @NotNull
    private static final DualColor memoryColors = new DualColor(new Color(0x4AA666), new Color(0x64AA60));
    /**
     * Palette for the jfr, monitor and exception tab icons and for databaseHighlightedIcon.
     * Through exceptionDrawerIcon it also colors EXCEPTIONS_ICON.
     */
    @NotNull
    private static final DualColor monitorColors = new DualColor(new Color(0xFF8709), new Color(0xFFAC09));
    /**
     * Palette for the events, inspections, telemetry and summary tabs and for eventWebIcon.
     * DEFAULT_VARIANT, declared just below, reads this field in its initializer, so it must stay
     * after it: Java rejects a forward reference by simple name in a static initializer.
     */
    @NotNull
    public static final DualColor eventColors = new DualColor(new Color(0x4C95D5), new Color(0x4E9AB8));
    /**
     * The colors the look and feel gives the file view and file chooser icons.
     */
    public static final DualColor DEFAULT_VARIANT = eventColors;
    /**
     * Palette for the highlighted variants: the filter, header, apps, refresh, flame graph, chart
     * and tree toolbar icons, and hotSpotLargeHighlightedIcon.
     */
    @NotNull
    public static final DualColor highlightColors = new DualColor(new Color(0x069FCE), new Color(0x51CBBF));

    /**
     * Recolored with accentColors. snapshotIcon and cpuMemoryIcon alias it, and cpuCaptureIcon
     * overlays it onto the capture base.
     */
    @NotNull
    public final HiDpiIcon cpuTabIcon;
    @NotNull
    public final HiDpiIcon jfrTabIcon;
    @NotNull
    public final HiDpiIcon threadTabIcon;
    /**
     * threadTabIcon recolored again with two colors built with the alpha flag set. The thread tab
     * icon must be assigned before it.
     */
    @NotNull
    public final HiDpiIcon daemonThreadTabIcon;
    /**
     * Wraps daemonThreadTabIcon with the text "Daemon thread". daemonThread, daemonThreadIcon and
     * daemonColor are this same object.
     */
    @NotNull
    public final Icon daemonThreadLabel;
    /**
     * The oome glyph recolored with hotSpotColors and labeled "OutOfMemoryError".
     */
    @NotNull
    public final Icon outOfMemoryErrorLabel;
    @NotNull
    public final HiDpiIcon deadlockTabIcon;
    /**
     * userThread, unknownThread, threadIcon and threadColor all hold this one LabeledIcon.
     */
    @NotNull
    public final Icon threadLabel;
    /**
     * plainIcon, heapIcon, heapDumpIcon and memoryIcon alias it, and memoryCaptureIcon overlays
     * it.
     */
    @NotNull
    public final HiDpiIcon memoryTabIcon;
    @NotNull
    public final HiDpiIcon allocationsTabIcon;
    @NotNull
    public final HiDpiIcon monitorTabIcon;
    @NotNull
    public final HiDpiIcon exceptionTabIcon;
    /**
     * eventsIcon, probeIcon, eventIcon and recordedIcon are all this instance.
     */
    @NotNull
    public final HiDpiIcon eventsTabIcon;
    @NotNull
    public final HiDpiIcon inspectionsTabIcon;
    @NotNull
    public final HiDpiIcon telemetryTabIcon;
    @NotNull
    public final HiDpiIcon summaryTabIcon;

    // drawer icons
    @NotNull
    public final HiDpiIcon callTreeDrawerIcon;
    /**
     * Drawer icons are loaded at 16. Most are not recolored; namespace, snowflake and package are,
     * and three fields reuse tab icons.
     */
    @NotNull
    public final HiDpiIcon callTreeByThreadDrawerIcon;
    @NotNull
    public final HiDpiIcon classDrawerIcon;
    @NotNull
    public final HiDpiIcon classLoaderDrawerIcon;
    @NotNull
    public final HiDpiIcon databaseDrawerIcon;
    @NotNull
    public final HiDpiIcon dominatorsDrawerIcon;
    /**
     * Not loaded from the drawer folder: it is exceptionTabIcon and keeps monitorColors.
     * EXCEPTIONS_ICON aliases it.
     */
    @NotNull
    public final HiDpiIcon exceptionDrawerIcon;
    @NotNull
    public final HiDpiIcon flameGraphDrawerIcon;
    @NotNull
    public final HiDpiIcon generationDrawerIcon;
    @NotNull
    public final HiDpiIcon hotspotsDrawerIcon;
    @NotNull
    public final HiDpiIcon hotspotsByCountDrawerIcon;
    @NotNull
    public final HiDpiIcon hotspotsBySizeDrawerIcon;
    /**
     * The same instance as inspectionsTabIcon, so it carries eventColors.
     */
    @NotNull
    public final HiDpiIcon inspectionsDrawerIcon;
    @NotNull
    public final HiDpiIcon jndiDrawerIcon;
    @NotNull
    public final HiDpiIcon listDrawerIcon;
    /**
     * Recolored with ThemeColors.textForegroundColor.
     */
    @NotNull
    public final HiDpiIcon namespaceDrawerIcon;
    /**
     * Kept unrecolored here. moduleLabel recolors it with textForegroundColor before labeling it
     * "Module".
     */
    @NotNull
    public final HiDpiIcon netModuleDrawerIcon;
    @NotNull
    public final HiDpiIcon objectAgesDrawerIcon;
    @NotNull
    public final HiDpiIcon objectExplorerDrawerIcon;
    /**
     * Recolored with accentColors. frozenThreadsIcon aliases it.
     */
    @NotNull
    public final HiDpiIcon snowflakeDrawerIcon;
    /**
     * Recolored with its own two-color DualColor and then labeled "Package". classAndPackage and
     * PACKAGES_ICON point at the unlabeled icon.
     */
    @NotNull
    public final HiDpiIcon packageIcon;
    @NotNull
    public final LabeledIcon packageLabel;
    @NotNull
    public final HiDpiIcon reachabilityDrawerIcon;
    @NotNull
    public final HiDpiIcon shallowSizeDrawerIcon;
    /**
     * The same object as telemetryTabIcon. telemetry aliases it too.
     */
    @NotNull
    public final HiDpiIcon telemetryDrawerIcon;
    /**
     * Loaded from the same tabs/thread.svg path as threadTabIcon but without recoloring.
     * ownerThread and focusThreadIcon alias it.
     */
    @NotNull
    public final HiDpiIcon threadDrawerIcon;
    @NotNull
    public final HiDpiIcon webDrawerIcon;

    /**
     * Three marks read only inside toolbarIcon, toolbarStateIcon and toolbarClearIcon. The
     * compiler does not check definite assignment of these fields inside helper methods, so the
     * constructor must assign them before the first helper call, or the helpers would pass null to
     * overlay.
     */
    @NotNull
    private final HiDpiIcon toolbarActionStartIcon;
    @NotNull
    private final HiDpiIcon toolbarActionStopIcon;
    @NotNull
    private final HiDpiIcon toolbarActionClearIcon;

    // welcome icons
    @NotNull
    public final HiDpiIcon welcomeAppIcon;
    /**
     * Every welcome icon is loaded at 40 without recoloring.
     */
    @NotNull
    public final HiDpiIcon welcomeAppsIcon;
    @NotNull
    public final HiDpiIcon welcomeBrokerIcon;
    @NotNull
    public final HiDpiIcon welcomeCiServerIcon;
    @NotNull
    public final HiDpiIcon welcomeDemoIcon;
    @NotNull
    public final HiDpiIcon welcomeDockerIcon;
    @NotNull
    public final HiDpiIcon welcomeDocsIcon;
    @NotNull
    public final HiDpiIcon welcomeHelpIcon;
    @NotNull
    public final HiDpiIcon welcomeIdeIcon;
    @NotNull
    public final HiDpiIcon welcomeIisIcon;
    @NotNull
    public final HiDpiIcon welcomeLaptopIcon;
    @NotNull
    public final HiDpiIcon welcomeOpenIcon;
    @NotNull
    public final HiDpiIcon welcomeRemoteIcon;
    /**
     * The four gradients become primaryTint through quaternaryTint. primary, secondary and accent
     * in turn alias the first, second and third of them.
     */
    @NotNull
    public final HiDpiIcon welcomeGradient1Icon;
    @NotNull
    public final HiDpiIcon welcomeGradient2Icon;
    @NotNull
    public final HiDpiIcon welcomeGradient3Icon;
    @NotNull
    public final HiDpiIcon welcomeGradient4Icon;

    // toolbar icons
    @NotNull
    public final Icon cpuToolbarIcon;
    /**
     * Each profiling mode has a start, state and clear icon composed from one shared base. The JFR
     * mode has no clear icon.
     */
    @NotNull
    public final Icon cpuToolbarStateIcon;
    @NotNull
    public final Icon cpuToolbarClearIcon;
    @NotNull
    public final Icon threadToolbarIcon;
    @NotNull
    public final Icon threadToolbarStateIcon;
    @NotNull
    public final Icon threadToolbarClearIcon;
    @NotNull
    public final Icon allocationsToolbarIcon;
    @NotNull
    public final Icon allocationsToolbarStateIcon;
    @NotNull
    public final Icon allocationsToolbarClearIcon;
    @NotNull
    public final Icon flagToolbarIcon;
    /**
     * gcToolbarIcon, flagToolbarIcon and triggersToolbarIcon are loadBackgroundIcon results with
     * no mark overlaid.
     */
    @NotNull
    public final Icon gcToolbarIcon;
    @NotNull
    public final Icon triggersToolbarIcon;
    @NotNull
    public final Icon monitorToolbarIcon;
    @NotNull
    public final Icon monitorToolbarStateIcon;
    @NotNull
    public final Icon monitorToolbarClearIcon;
    @NotNull
    public final Icon exceptionToolbarIcon;
    @NotNull
    public final Icon exceptionToolbarStateIcon;
    @NotNull
    public final Icon exceptionToolbarClearIcon;
    @NotNull
    public final Icon telemetryToolbarIcon;
    @NotNull
    public final Icon telemetryToolbarStateIcon;
    @NotNull
    public final Icon telemetryToolbarClearIcon;
    /**
     * jfrToolbarIcon and jfrToolbarStateIcon both use the arguments 28, 26 on an unscaled base.
     */
    @NotNull
    public final Icon jfrToolbarIcon;
    @NotNull
    public final Icon jfrToolbarStateIcon;
    /**
     * The three capture icons overlay a tab icon onto one base: capture.svg merged with
     * background4_big, both loaded at 40.
     */
    @NotNull
    public final Icon jfrCaptureIcon;
    @NotNull
    public final Icon cpuCaptureIcon;
    @NotNull
    public final Icon memoryCaptureIcon;
    @NotNull
    public final Icon pauseToolbarIcon;
    @NotNull
    public final Icon refreshToolbarIcon;
    @NotNull
    public final Icon downloadToolbarIcon;

    // recolored drawer icons
    @NotNull
    public final HiDpiIcon databaseHighlightedIcon;
    /**
     * jndiDrawerIcon recolored with memoryColors. jndiDrawerTintedIcon is the same object.
     */
    @NotNull
    public final HiDpiIcon jndiHighlightedIcon;

    // event icons
    @NotNull
    public final HiDpiIcon eventWebIcon;
    /**
     * Not recolored, unlike eventWebIcon. defaultIcon aliases it.
     */
    @NotNull
    public final HiDpiIcon eventOtherIcon;
    /**
     * Loaded at size 10.
     */
    @NotNull
    public final HiDpiIcon tableFullIcon;
    /**
     * Static TriangleIcon built with a GRAY and LIGHT_GRAY DualColor. The right arrow gets 7, 9
     * and the bottom arrow 9, 7 as its two size arguments. expandIcon, collapseIcon, treeElements
     * and treeStyle share these two instances.
     */
    public static final Icon rightArrowIcon = new TriangleIcon(new DualColor(Color.GRAY, Color.LIGHT_GRAY), TriangleIcon.Direction.RIGHT, 7, 9);
    /**
     * Must be declared before expandIcon and treeStyle, which read it by simple name in their
     * static initializers.
     */
    public static final Icon bottomArrowIcon = new TriangleIcon(new DualColor(Color.GRAY, Color.LIGHT_GRAY), TriangleIcon.Direction.BOTTOM, 9, 7);
    /** The tree's open and closed node handles: a down arrow when expanded, a right arrow when collapsed. */
    @NotNull
    public static final Icon expandIcon = bottomArrowIcon, collapseIcon = rightArrowIcon;
    /** The same handles under the names the counter selection tree sets them by (closed, open). */
    @NotNull
    public static final Icon treeElements = rightArrowIcon, treeStyle = bottomArrowIcon;
    /**
     * Loaded with getIconBySize at 9 by 12 and recolored with textForegroundColor. resetZoomIcon
     * aliases it.
     */
    @NotNull
    public final Icon unfoldIcon;
    /**
     * directRefLabel and backRefLabel share the text "Reference" but wrap different recolored
     * icons, so they are separate cache entries. rightIcon and leftIcon alias them.
     */
    @NotNull
    public final Icon directRefLabel;
    @NotNull
    public final Icon backRefLabel;
    /**
     * The app_domain glyph recolored with its own DualColor and labeled "Application domain".
     * appLabel aliases it.
     */
    @NotNull
    public final Icon appDomainLabel;
    @NotNull
    public final Icon moduleLabel;
    @NotNull
    public final Icon headerConfigureIcon;
    @NotNull
    public final Icon headerMagnifierIcon;
    @NotNull
    public final Icon plotterConfigureIcon;
    @NotNull
    public final Icon editAppsIcon;
    @NotNull
    public final Icon remoteAppsIcon;
    @NotNull
    public final Icon annotateIcon;
    @NotNull
    public final Icon refreshIcon;
    /**
     * Built by labeledIcon at size 10, so this Icon field actually holds a LabeledIcon.
     */
    @NotNull
    public final Icon excludedByAdaptiveTracingIcon;
    @NotNull
    public final Icon thisMachineIcon;
    /**
     * markOkIcon and markNotOkIcon are loaded at 16 and markOk32Icon at 32. ok aliases markOkIcon.
     */
    @NotNull
    public final HiDpiIcon markOkIcon;
    @NotNull
    public final HiDpiIcon markOk32Icon;
    @NotNull
    public final HiDpiIcon markNotOkIcon;

    // file view icons
    @NotNull
    public final HiDpiIcon fileViewDirectoryIcon;
    @NotNull
    public final HiDpiIcon fileViewFileIcon;
    @NotNull
    public final HiDpiIcon fileViewComputerIcon;
    @NotNull
    public final HiDpiIcon fileViewDriveIcon;
    @NotNull
    public final HiDpiIcon fileViewDetailsIcon;
    @NotNull
    public final HiDpiIcon fileViewHomeIcon;
    @NotNull
    public final HiDpiIcon fileViewListIcon;
    @NotNull
    public final HiDpiIcon fileViewNewIcon;
    @NotNull
    public final HiDpiIcon fileViewUpIcon;
    /**
     * The align, colors and zoom icons are all recolored with highlightColors. left, center and
     * right alias the three align icons.
     */
    @NotNull
    public final HiDpiIcon alignCenterIcon;
    @NotNull
    public final HiDpiIcon alignLeftIcon;
    @NotNull
    public final HiDpiIcon alignRightIcon;
    @NotNull
    public final HiDpiIcon colorsIcon;
    @NotNull
    public final HiDpiIcon zoomInIcon;
    @NotNull
    public final HiDpiIcon zoomOutIcon;

    /**
     * Loaded at 20, the same size as helpBigIcon.
     */
    @NotNull
    public final HiDpiIcon warningBigIcon;

    // ide integration icons
    @NotNull
    public final HiDpiIcon eclipseIcon;
    @NotNull
    public final HiDpiIcon ideaIcon;
    @NotNull
    public final HiDpiIcon netbeansIcon;
    /**
     * Loaded by getIcon with no size argument, unlike every other resource in this class.
     */
    @NotNull
    public final HiDpiIcon terminalPngIcon;

    /**
     * smoothIcon and autoscrollIcon alias the two tele icons.
     */
    @NotNull
    public final HiDpiIcon teleSmoothIcon;
    @NotNull
    public final HiDpiIcon teleStickyIcon;

    @NotNull
    public final HiDpiIcon expandAllIcon;
    @NotNull
    public final HiDpiIcon collapseAllIcon;
    @NotNull
    public final HiDpiIcon copyAllIcon;
    /**
     * markIcon and smallMarkIcon are both this single instance.
     */
    @NotNull
    public final HiDpiIcon pinIcon;
    /**
     * visibility.svg is loaded twice: once recolored with highlightColors for this field, and once
     * with ThemeColors.mutedColor for visibilityIcon. showAllIcon and showIcon therefore differ
     * only in color.
     */
    @NotNull
    public final HiDpiIcon visibilityHighlightedIcon;
    @NotNull
    public final HiDpiIcon visibilityOffIcon;
    @NotNull
    public final HiDpiIcon visibilityIcon;

    // Marks the label's icon with a small dot in its upper right part
    @NotNull
    private LabeledIcon withAllocationRecorded(@NotNull LabeledIcon label) {
        // The argument is checked explicitly, so a null raises IllegalArgumentException even
        // though the parameter is annotated @NotNull.
        if (label == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // A new dot icon is made on every call, with a single Color at size 5. The overlay gets
        // the arguments 11, 0 and the label itself as base, which works because a LabeledIcon is
        // an Icon.
        var allocationsRecordedHighlightDotIcon = new DotIcon(new Color(0x46C50F), 5);
        Icon icon = IconOverlays.overlay(label, allocationsRecordedHighlightDotIcon, 11, 0);
        // The text is the source label's text with "; allocation recorded" appended; "Enum"
        // becomes "Enum; allocation recorded". Going through labeled() also stores the result in
        // labelCache under the new overlay icon.
        LabeledIcon recorded = labeled(icon, label.getText() + "; allocation recorded");
        // This check, like those in the other helpers, turns a null result into an
        // IllegalStateException when the icon is created, instead of storing null in a @NotNull
        // field.
        if (recorded == null)
            throw new IllegalStateException("Method must not return null");
        return recorded;
    }

    /**
     * true returns callHorEmptyIcon and false returns callHorFilledIcon. These are the same
     * instances as nativeIcon and javaIcon.
     */
    @NotNull
    public Icon callHorIcon(boolean empty) {
        // Both candidates are final fields set in the constructor, so the choice involves no
        // loading.
        HiDpiIcon icon = empty ? callHorEmptyIcon : callHorFilledIcon;
        if (icon == null)
            throw new IllegalStateException("Method must not return null");
        return icon;
    }

    /**
     * Builds a toolbar button face. The glyph at path is loaded at 24 and merged with the given
     * background, which the constructor always loads at 24. That is overlaid with the arguments 8,
     * 8 onto a DefaultIcons of 40. IconHelper.toMultiResIcon converts the composite back to a
     * HiDpiIcon, which the constructor needs in order to call scale() on several results.
     */
    @NotNull
    private HiDpiIcon loadBackgroundIcon(@NotNull String path, @NotNull HiDpiIcon background) {
        if (path == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (background == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // Reads the iconLoader field, so the constructor must have assigned it first.
        HiDpiIcon icon = iconLoader.getIconOfSize(path, 24).mergeWith(background);
        // Elsewhere in this class overlay's result is stored as a plain Icon; this conversion
        // supplies the HiDpiIcon return type.
        HiDpiIcon result = IconHelper.toMultiResIcon(IconOverlays.overlay(new DefaultIcons(40), icon, 8, 8));
        if (result == null)
            throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Overlays toolbarActionStartIcon on base and passes width and height through as overlay's two
     * placement arguments. For example, the CPU start icon gets 25, 25 on a base scaled to 23, 23.
     * The same base is then handed to the state and clear variants.
     */
    @NotNull
    private Icon toolbarIcon(@NotNull HiDpiIcon base, int width, int height) {
        if (base == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // toolbarActionStartIcon is read here, so this must not run before the constructor assigns
        // it.
        Icon icon = IconOverlays.overlay(base, toolbarActionStartIcon, width, height);
        if (icon == null)
            throw new IllegalStateException("Method must not return null");
        return icon;
    }

    /**
     * Same as toolbarIcon with toolbarActionStopIcon. The constructor usually passes one more than
     * the start icon's numbers, such as 26, 26 against 25, 25 for CPU, but telemetry uses 26, 26
     * for both.
     */
    @NotNull
    private Icon toolbarStateIcon(@NotNull HiDpiIcon base, int width, int height) {
        if (base == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        Icon icon = IconOverlays.overlay(base, toolbarActionStopIcon, width, height);
        if (icon == null)
            throw new IllegalStateException("Method must not return null");
        return icon;
    }

    /**
     * Same composition with toolbarActionClearIcon. Every call in the constructor passes the same
     * arguments as the matching state icon, and the JFR mode has no clear variant.
     */
    @NotNull
    private Icon toolbarClearIcon(@NotNull HiDpiIcon base, int width, int height) {
        if (base == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        Icon icon = IconOverlays.overlay(base, toolbarActionClearIcon, width, height);
        if (icon == null)
            throw new IllegalStateException("Method must not return null");
        return icon;
    }

    /**
     * Returns the single LabeledIcon for this icon and text, creating it on first request. Because
     * both map levels use computeIfAbsent, a repeat of labeled(threadTabIcon, "Thread") returns
     * the object stored in threadLabel. Another text on the same icon, or the same text on another
     * icon, gives a separate instance.
     */
    @NotNull
    public LabeledIcon labeled(@NotNull Icon icon, @NotNull String text) {
        if (icon == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (text == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        // The outer step creates an empty inner map for a new icon. The inner step builds the
        // LabeledIcon only when the text is absent; its lambda uses the captured text, which
        // equals its key.
        LabeledIcon label = labelCache.computeIfAbsent(icon, key -> new HashMap<>()).
                computeIfAbsent(text, key -> new LabeledIcon(icon, text));
        if (label == null)
            throw new IllegalStateException("Method must not return null");
        return label;
    }

    /**
     * Loads path at size through the loader field, then labels it through the cache. For example
     * ("/icons/object-explorer/object.svg", 16, "Regular object") gives regularObjectLabel.
     */
    @NotNull
    private LabeledIcon labeledIcon(@NotNull String path, int size, @NotNull String text) {
        if (path == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (text == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        // The loaded icon becomes the cache key, so the entry depends on how the loaded icon's
        // equals and hashCode behave.
        LabeledIcon label = labeled(iconLoader.getIconOfSize(path, size), text);
        if (label == null)
            throw new IllegalStateException("Method must not return null");
        return label;
    }

    /**
     * Loads and composes every icon in blocks, then publishes aliases. Order rules: store
     * iconLoader before any helper runs; build a source icon before anything recolored, labeled or
     * overlaid from it; assign the three toolbar marks before the toolbar helpers; set the aliases
     * last. A null loader throws IllegalArgumentException before any field is set. Any exception
     * from the loader or an overlay propagates, and no instance results.
     */
    public IconSet(@NotNull Gateway iconLoader) {
        if (iconLoader == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // Must be the first assignment, since labeledIcon and loadBackgroundIcon read the field
        // and this constructor calls them further down.
        this.iconLoader = iconLoader;
        // The apps-monitoring icons are loaded at 16 and left unrecolored, apart from the derived
        // filter variant.
        addIcon = iconLoader.getIconOfSize("/icons/apps-monitoring/add.svg", 16);
        removeIcon = iconLoader.getIconOfSize("/icons/apps-monitoring/remove.svg", 16);
        filterIcon = iconLoader.getIconOfSize("/icons/apps-monitoring/filter.svg", 16);
        // Depends on filterIcon from the previous line.
        filterIconHighlighted = filterIcon.recolor(highlightColors);
        helpSmallIcon = iconLoader.getIconOfSize("/icons/help_small.svg", 11);
        helpBigIcon = iconLoader.getIconOfSize("/icons/help_big.svg", 20);

        // Object Explorer icons and labels
        classIcon = iconLoader.getIconOfSize("/icons/object-explorer/class.svg", 16);
        // classLabel must exist before the next line passes it to withAllocationRecorded.
        classLabel = labeled(classIcon, "Class");
        classLabelHighlighted = withAllocationRecorded(classLabel);
        // Each plain label is loaded at 16 through labeledIcon and paired with its allocation
        // variant on the next line.
        regularObjectLabel = labeledIcon("/icons/object-explorer/object.svg", 16, "Regular object");
        regularObjectAllocatedLabel = withAllocationRecorded(regularObjectLabel);
        classLoaderLabel = labeledIcon("/icons/object-explorer/class-loader.svg", 16, "Class loader");
        classLoaderAllocatedLabel = withAllocationRecorded(classLoaderLabel);
        arrayLabel = labeledIcon("/icons/object-explorer/array.svg", 16, "Array");
        arrayAllocatedLabel = withAllocationRecorded(arrayLabel);
        enumLabel = labeledIcon("/icons/object-explorer/enum.svg", 16, "Enum");
        enumAllocatedLabel = withAllocationRecorded(enumLabel);
        structLabel = labeledIcon("/icons/object-explorer/struct.svg", 16, "Struct");
        structAllocatedLabel = withAllocationRecorded(structLabel);
        recordLabel = labeledIcon("/icons/object-explorer/record.svg", 16, "Record");
        recordAllocatedLabel = withAllocationRecorded(recordLabel);

        // Call tree icons and labels
        callerOfHotSpotLabel = labeled(
                iconLoader.getIconBySize("/icons/call-tree/caller_of_hotspot.svg", 14, 16).recolor(hotSpotColors),
                "Caller of a hot spot method");
        // Loaded once at 12 by 16. Recoloring it with hotSpotColors makes the method label's icon;
        // recoloring it with highlightColors makes the large highlighted icon.
        HiDpiIcon flameLargeIcon = iconLoader.getIconBySize("/icons/call-tree/flame_large.svg", 12, 16);
        hotSpotMethodLabel = labeled(flameLargeIcon.recolor(hotSpotColors), "Hot spot method");
        // Uses the unrecolored flameLargeIcon, not the hotSpotColors version in
        // hotSpotMethodLabel.
        hotSpotLargeHighlightedIcon = flameLargeIcon.recolor(highlightColors);
        hotSpotSmallMethodLabel = labeled(
                iconLoader.getIconBySize("/icons/call-tree/flame_small.svg", 8, 11).recolor(hotSpotColors),
                "Hot spot method");
        appIcon = iconLoader.getIconOfSize("/icons/app_icon.svg", 32);
        productIcon = appIcon;
        // The four call icons are recolored with callColors. The red, mirrored and rotated
        // variants below derive from these recolored results, so they must follow.
        callHorEmptyIcon = iconLoader.getIconOfSize("/icons/call-tree/call_hor_empty.svg", 16).recolor(callColors);
        callHorFilledIcon = iconLoader.getIconOfSize("/icons/call-tree/call_hor_filled.svg", 16).recolor(callColors);
        callDiagEmptyIcon = iconLoader.getIconOfSize("/icons/call-tree/call_diag_empty.svg", 16).recolor(callColors);
        callDiagFilledIcon = iconLoader.getIconOfSize("/icons/call-tree/call_diag_filled.svg", 16).recolor(callColors);
        // Derived from the recolored diagram, so the red color is applied on top of callColors.
        callDiagEmptyRedIcon = callDiagEmptyIcon.recolor(new DualColor(Color.RED, Color.RED));
        callDiagFilledRedIcon = callDiagFilledIcon.recolor(new DualColor(Color.RED, Color.RED));
        // transform receives flipVertical then flipHorizontal as a list. The filled diagram on the
        // next line gets the same pair.
        callDiagEmptyMirroredIcon = callDiagEmptyIcon.transform(List.of(ImageUtil::flipVertical, ImageUtil::flipHorizontal));
        callDiagFilledMirroredIcon = callDiagFilledIcon.transform(List.of(ImageUtil::flipVertical, ImageUtil::flipHorizontal));
        backCallEmptyIcon = callDiagEmptyMirroredIcon;
        backCallFilledIcon = callDiagFilledMirroredIcon;
        // Three rotate90 steps in a row. The filled icon two lines down gets the same list.
        callHorEmptyRotatedIcon = callHorEmptyIcon.transform(List.of(ImageUtil::rotate90, ImageUtil::rotate90, ImageUtil::rotate90));
        // Labels the rotated icon, so iconFor(true) and this label show the same instance.
        filteredMethodLabel = labeled(callHorEmptyRotatedIcon, "Filtered method - see \"Settings | Filters...\"");
        callHorFilledRotatedIcon = callHorFilledIcon.transform(List.of(ImageUtil::rotate90, ImageUtil::rotate90, ImageUtil::rotate90));
        nonFilteredMethodLabel = labeled(callHorFilledRotatedIcon, "Non-filtered method - see \"Settings | Filters...\"");

        // Error icon
        errorIcon = iconLoader.getIconOfSize("/icons/error.svg", 16);
        errorLabel = labeled(errorIcon, "Error");

        // Dialog icons
        errorDialogIcon = iconLoader.getIconOfSize("/icons/dialog/error.svg", 32);
        informationDialogIcon = iconLoader.getIconOfSize("/icons/dialog/information.svg", 32);
        questionDialogIcon = iconLoader.getIconOfSize("/icons/dialog/question.svg", 32);
        warningDialogIcon = iconLoader.getIconOfSize("/icons/dialog/warning.svg", 32);
        hintIcon = iconLoader.getIconOfSize("/icons/hint.svg", 16);
        // ThemeColors.accentColor is used here, not the class's accentColors palette. startAllIcon
        // gets the same color.
        startIcon = iconLoader.getIconOfSize("/icons/start.svg", 16).recolor(ThemeColors.accentColor);
        startAllIcon = iconLoader.getIconOfSize("/icons/start_all.svg", 16).recolor(ThemeColors.accentColor);

        // Built with the single-argument DualColor.
        stopIcon = iconLoader.getIconOfSize("/icons/stop.svg", 16).recolor(new DualColor(new Color(0xEC573C)));
        defaultStartIcon = startIcon;

        // tab windows icons
        cpuTabIcon = iconLoader.getIconOfSize("/icons/tabs/cpu.svg", 16).recolor(accentColors);
        // jfr, monitor and exception tabs take monitorColors. cpu, thread and deadlock take
        // accentColors.
        jfrTabIcon = iconLoader.getIconOfSize("/icons/tabs/jfr.svg", 16).recolor(monitorColors);
        threadTabIcon = iconLoader.getIconOfSize("/icons/tabs/thread.svg", 16).recolor(accentColors);
        // Recolors the already accent-colored threadTabIcon, so threadTabIcon must be assigned
        // first.
        daemonThreadTabIcon = threadTabIcon.recolor(
                new DualColor(new Color(0x93828282, true), new Color(0xA7BABABA, true)));
        outOfMemoryErrorLabel = labeled(
                iconLoader.getIconOfSize("/icons/oome.svg", 16).recolor(hotSpotColors), "OutOfMemoryError");
        // Needs daemonThreadTabIcon from a few lines up.
        daemonThreadLabel = labeled(daemonThreadTabIcon, "Daemon thread");
        deadlockTabIcon = iconLoader.getIconOfSize("/icons/tabs/deadlock.svg", 16).recolor(accentColors);
        threadLabel = labeled(threadTabIcon, "Thread");
        // These thread aliases are set here rather than in the final alias block. threadIcon,
        // daemonThreadIcon and the color names later read them by simple name, which the compiler
        // only allows after this assignment.
        userThread = threadLabel;
        daemonThread = daemonThreadLabel;
        unknownThread = threadLabel;
        memoryTabIcon = iconLoader.getIconOfSize("/icons/tabs/memory.svg", 16).recolor(memoryColors);
        allocationsTabIcon = iconLoader.getIconOfSize("/icons/tabs/allocations.svg", 16).recolor(memoryColors);
        monitorTabIcon = iconLoader.getIconOfSize("/icons/tabs/monitor.svg", 16).recolor(monitorColors);
        exceptionTabIcon = iconLoader.getIconOfSize("/icons/tabs/exception.svg", 16).recolor(monitorColors);
        eventsTabIcon = iconLoader.getIconOfSize("/icons/tabs/events.svg", 16).recolor(eventColors);
        inspectionsTabIcon = iconLoader.getIconOfSize("/icons/tabs/inspections.svg", 16).recolor(eventColors);
        telemetryTabIcon = iconLoader.getIconOfSize("/icons/tabs/telemetry.svg", 16).recolor(eventColors);
        summaryTabIcon = iconLoader.getIconOfSize("/icons/tabs/summary.svg", 16).recolor(eventColors);

        // drawer icons
        callTreeDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/call_tree.svg", 16);
        callTreeByThreadDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/call_tree_by_thread.svg", 16);
        classDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/class.svg", 16);
        classLoaderDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/class_loader.svg", 16);
        databaseDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/database.svg", 16);
        dominatorsDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/dominators.svg", 16);
        // A reuse rather than a load, so the tab icons above must be built before this line.
        // inspections and telemetry drawer icons follow the same pattern.
        exceptionDrawerIcon = exceptionTabIcon;
        flameGraphDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/flame_graph.svg", 16);
        generationDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/generation.svg", 16);
        hotspotsDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/hotspots.svg", 16);
        hotspotsByCountDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/hotspots_by_count.svg", 16);
        hotspotsBySizeDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/hotspots_by_size.svg", 16);
        inspectionsDrawerIcon = inspectionsTabIcon;
        jndiDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/jndi.svg", 16);
        listDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/list.svg", 16);
        // The only drawer icon here recolored with ThemeColors.textForegroundColor.
        namespaceDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/namespace.svg", 16).
                recolor(ThemeColors.textForegroundColor);
        netModuleDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/net_module.svg", 16);
        objectAgesDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/object_ages.svg", 16);
        objectExplorerDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/object_explorer.svg", 16);
        snowflakeDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/snowflake.svg", 16).recolor(accentColors);
        packageIcon = iconLoader.getIconOfSize("/icons/drawer/package.svg", 16).
                recolor(new DualColor(new Color(0xF3AC59), new Color(0xF5AE64)));
        packageLabel = labeled(packageIcon, "Package");
        reachabilityDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/reachability.svg", 16);
        shallowSizeDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/shallow_size.svg", 16);
        telemetryDrawerIcon = telemetryTabIcon;
        // Loads tabs/thread.svg a second time without recoloring, so it is a different object from
        // threadTabIcon.
        threadDrawerIcon = iconLoader.getIconOfSize("/icons/tabs/thread.svg", 16);
        webDrawerIcon = iconLoader.getIconOfSize("/icons/drawer/web.svg", 16);

        // toolbar icons
        HiDpiIcon background1 = iconLoader.getIconOfSize("/icons/toolbar/background1.svg", 24);
        // Five backgrounds at 24. background1 serves cpu and thread; background2 allocations, flag
        // and gc; background3 monitor and exception; background4 triggers, telemetry, pause,
        // refresh and download; background5 jfr.
        HiDpiIcon background2 = iconLoader.getIconOfSize("/icons/toolbar/background2.svg", 24);
        HiDpiIcon background3 = iconLoader.getIconOfSize("/icons/toolbar/background3.svg", 24);
        HiDpiIcon background4 = iconLoader.getIconOfSize("/icons/toolbar/background4.svg", 24);
        HiDpiIcon background5 = iconLoader.getIconOfSize("/icons/toolbar/background5.svg", 24);
        // The start mark is loaded at 10, and the stop and clear marks at 8. All three must be
        // assigned before the toolbarIcon, toolbarStateIcon and toolbarClearIcon calls below.
        toolbarActionStartIcon = iconLoader.getIconOfSize("/icons/toolbar/action_start.svg", 10).
                recolor(new DualColor(new Color(109, 205, 44), new Color(97, 180, 38)));
        toolbarActionStopIcon = iconLoader.getIconOfSize("/icons/toolbar/action_stop.svg", 8).
                recolor(new DualColor(new Color(236, 87, 60), new Color(236, 87, 60)));
        toolbarActionClearIcon = iconLoader.getIconOfSize("/icons/toolbar/action_clear.svg", 8).
                recolor(new DualColor(new Color(255, 100, 19)));
        // The base is scaled to 23 by 23 before any mark is overlaid. All three CPU variants share
        // it.
        HiDpiIcon cpuToolbarBase = loadBackgroundIcon("/icons/toolbar/cpu.svg", background1).scale(23, 23);
        cpuToolbarIcon = toolbarIcon(cpuToolbarBase, 25, 25);
        cpuToolbarStateIcon = toolbarStateIcon(cpuToolbarBase, 26, 26);
        cpuToolbarClearIcon = toolbarClearIcon(cpuToolbarBase, 26, 26);
        // Scaled to 26 by 25. Its start variant uses 27, 25 and the other two use 28, 26.
        HiDpiIcon threadToolbarBase = loadBackgroundIcon("/icons/toolbar/thread.svg", background1).scale(26, 25);
        threadToolbarIcon = toolbarIcon(threadToolbarBase, 27, 25);
        threadToolbarStateIcon = toolbarStateIcon(threadToolbarBase, 28, 26);
        threadToolbarClearIcon = toolbarClearIcon(threadToolbarBase, 28, 26);
        HiDpiIcon allocationsToolbarBase = loadBackgroundIcon("/icons/toolbar/allocations.svg", background2).
                scale(24, 24);
        allocationsToolbarIcon = toolbarIcon(allocationsToolbarBase, 26, 26);
        allocationsToolbarStateIcon = toolbarStateIcon(allocationsToolbarBase, 27, 27);
        allocationsToolbarClearIcon = toolbarClearIcon(allocationsToolbarBase, 27, 27);
        // Used as loadBackgroundIcon returns it, without scaling or a mark.
        flagToolbarIcon = loadBackgroundIcon("/icons/toolbar/flag.svg", background2);
        gcToolbarIcon = loadBackgroundIcon("/icons/toolbar/gc.svg", background2);
        triggersToolbarIcon = loadBackgroundIcon("/icons/toolbar/triggers.svg", background4);
        // Scaled to 26 by 23 and given the same arguments as the thread icons.
        HiDpiIcon monitorToolbarBase = loadBackgroundIcon("/icons/toolbar/monitor.svg", background3).
                scale(26, 23);
        monitorToolbarIcon = toolbarIcon(monitorToolbarBase, 27, 25);
        monitorToolbarStateIcon = toolbarStateIcon(monitorToolbarBase, 28, 26);
        monitorToolbarClearIcon = toolbarClearIcon(monitorToolbarBase, 28, 26);
        // The exception, telemetry and jfr bases are not scaled.
        HiDpiIcon exceptionToolbarBase = loadBackgroundIcon("/icons/toolbar/exception.svg", background3);
        exceptionToolbarIcon = toolbarIcon(exceptionToolbarBase, 23, 25);
        exceptionToolbarStateIcon = toolbarStateIcon(exceptionToolbarBase, 24, 26);
        exceptionToolbarClearIcon = toolbarClearIcon(exceptionToolbarBase, 24, 26);
        HiDpiIcon telemetryToolbarBase = loadBackgroundIcon("/icons/toolbar/telemetry.svg", background4);
        telemetryToolbarIcon = toolbarIcon(telemetryToolbarBase, 26, 26);
        telemetryToolbarStateIcon = toolbarStateIcon(telemetryToolbarBase, 26, 26);
        telemetryToolbarClearIcon = toolbarClearIcon(telemetryToolbarBase, 26, 26);
        // Only start and state variants are made for this base, so no JFR clear icon exists.
        HiDpiIcon jfrToolbarBase = loadBackgroundIcon("/icons/toolbar/jfr.svg", background5);
        jfrToolbarIcon = toolbarIcon(jfrToolbarBase, 28, 26);
        jfrToolbarStateIcon = toolbarStateIcon(jfrToolbarBase, 28, 26);
        pauseToolbarIcon = loadBackgroundIcon("/icons/toolbar/pause.svg", background4);
        refreshToolbarIcon = loadBackgroundIcon("/icons/toolbar/refresh.svg", background4);
        // Loaded at 40, matching capture.svg on the next line rather than the 24-size backgrounds.
        HiDpiIcon captureBackground = iconLoader.getIconOfSize("/icons/toolbar/background4_big.svg", 40);
        // The merge happens once. The three capture icons below overlay different tab icons onto
        // this same base.
        HiDpiIcon captureBase = iconLoader.getIconOfSize("/icons/toolbar/capture.svg", 40).mergeWith(captureBackground);
        // The cpu and memory tab icons get 22, 22 and the jfr one gets 20, 22. The tab icons must
        // already exist.
        cpuCaptureIcon = IconOverlays.overlay(captureBase, cpuTabIcon, 22, 22);
        memoryCaptureIcon = IconOverlays.overlay(captureBase, memoryTabIcon, 22, 22);
        jfrCaptureIcon = IconOverlays.overlay(captureBase, jfrTabIcon, 20, 22);
        downloadToolbarIcon = loadBackgroundIcon("/icons/toolbar/download.svg", background4);

        // welcome icons
        welcomeAppIcon = iconLoader.getIconOfSize("/icons/welcome/app.svg", 40);
        // The welcome icons must load before the alias block, which renames them as localApp,
        // help, primaryTint and others.
        welcomeAppsIcon = iconLoader.getIconOfSize("/icons/welcome/apps.svg", 40);
        welcomeBrokerIcon = iconLoader.getIconOfSize("/icons/welcome/broker.svg", 40);
        welcomeCiServerIcon = iconLoader.getIconOfSize("/icons/welcome/ci-server.svg", 40);
        welcomeDemoIcon = iconLoader.getIconOfSize("/icons/welcome/demo.svg", 40);
        welcomeDockerIcon = iconLoader.getIconOfSize("/icons/welcome/docker.svg", 40);
        welcomeDocsIcon = iconLoader.getIconOfSize("/icons/welcome/docs.svg", 40);
        welcomeHelpIcon = iconLoader.getIconOfSize("/icons/welcome/help.svg", 40);
        welcomeIdeIcon = iconLoader.getIconOfSize("/icons/welcome/ide.svg", 40);
        welcomeIisIcon = iconLoader.getIconOfSize("/icons/welcome/iis.svg", 40);
        welcomeLaptopIcon = iconLoader.getIconOfSize("/icons/welcome/laptop.svg", 40);
        welcomeOpenIcon = iconLoader.getIconOfSize("/icons/welcome/open.svg", 40);
        welcomeRemoteIcon = iconLoader.getIconOfSize("/icons/welcome/remote.svg", 40);
        welcomeGradient1Icon = iconLoader.getIconOfSize("/icons/welcome/gradient1.svg", 40);
        welcomeGradient2Icon = iconLoader.getIconOfSize("/icons/welcome/gradient2.svg", 40);
        welcomeGradient3Icon = iconLoader.getIconOfSize("/icons/welcome/gradient3.svg", 40);
        welcomeGradient4Icon = iconLoader.getIconOfSize("/icons/welcome/gradient4.svg", 40);

        // file view icons
        fileViewDirectoryIcon = iconLoader.getIconOfSize("/icons/file-view/directory.svg", 16);
        // The other five file-view icons are loaded further down. The alias block reads all nine.
        fileViewFileIcon = iconLoader.getIconOfSize("/icons/file-view/file.svg", 16);
        fileViewComputerIcon = iconLoader.getIconOfSize("/icons/file-view/computer.svg", 16);
        fileViewDriveIcon = iconLoader.getIconOfSize("/icons/file-view/drive.svg", 16);

        // recolored drawer icons
        databaseHighlightedIcon = databaseDrawerIcon.recolor(monitorColors);
        // Recolors the raw drawer icon; database uses monitorColors on the line above.
        jndiHighlightedIcon = jndiDrawerIcon.recolor(memoryColors);
        // The tinted names are the same objects as the highlighted ones.
        databaseDrawerTintedIcon = databaseHighlightedIcon;
        jndiDrawerTintedIcon = jndiHighlightedIcon;

        // event icons
        eventWebIcon = iconLoader.getIconOfSize("/icons/events/event_web.svg", 16).recolor(eventColors);
        // The only event icon left unrecolored.
        eventOtherIcon = iconLoader.getIconOfSize("/icons/events/event_other.svg", 16);
        tableFullIcon = iconLoader.getIconOfSize("/icons/events/table_full.svg", 10);

        // Loaded with separate width and height, 9 by 12.
        unfoldIcon = iconLoader.getIconBySize("/icons/flame-graph/unfold.svg", 9, 12).
                recolor(ThemeColors.textForegroundColor);

        // Recolored with textForegroundColor before labeling. backRefLabel is built the same way
        // from back-ref.svg with the same text.
        directRefLabel = labeled(
                iconLoader.getIconOfSize("/icons/object-explorer/direct-ref.svg", 16).
                        recolor(ThemeColors.textForegroundColor), "Reference");
        backRefLabel = labeled(
                iconLoader.getIconOfSize("/icons/object-explorer/back-ref.svg", 16).
                        recolor(ThemeColors.textForegroundColor), "Reference");
        // Uses a DualColor made on this line rather than a shared palette.
        appDomainLabel = labeled(
                iconLoader.getIconOfSize("/icons/object-explorer/app_domain.svg", 16).
                        recolor(new DualColor(new Color(0x2E7D48), new Color(0x6DD868))), "Application domain");
        // Recolors netModuleDrawerIcon, so that field must be assigned earlier in the drawer
        // block.
        moduleLabel = labeled(netModuleDrawerIcon.recolor(ThemeColors.textForegroundColor), "Module");
        headerConfigureIcon = iconLoader.getIconOfSize("/icons/header_configure.svg", 13).recolor(highlightColors);
        headerMagnifierIcon = iconLoader.getIconOfSize("/icons/header_magnifier.svg", 13).recolor(highlightColors);
        // Both colors are built with the alpha flag set, as are annotateIcon's.
        plotterConfigureIcon = iconLoader.getIconOfSize("/icons/plotter_configure.svg", 16).
                recolor(new DualColor(new Color(0x9F8C8C8C, true), new Color(0x84B3B3B3, true)));
        editAppsIcon = iconLoader.getIconOfSize("/icons/apps-monitoring/edit.svg", 16).recolor(highlightColors);
        remoteAppsIcon = iconLoader.getIconOfSize("/icons/apps-monitoring/remote.svg", 16).recolor(accentColors);
        annotateIcon = iconLoader.getIconOfSize("/icons/annotate.svg", 10).
                recolor(new DualColor(new Color(0xFFA0A0A0, true), new Color(0xFF6E6E6E, true)));
        refreshIcon = iconLoader.getIconOfSize("/icons/refresh.svg", 16).recolor(highlightColors);
        // labeledIcon at size 10; the result goes into a field typed as plain Icon.
        excludedByAdaptiveTracingIcon = labeledIcon(
                "/icons/call-tree/excluded_by_adaptive_tracing.svg", 10, "Method was excluded by adaptive tracing");
        thisMachineIcon = labeledIcon("/icons/apps-monitoring/home.svg", 16, "This machine");
        markOkIcon = iconLoader.getIconOfSize("/icons/mark_ok.svg", 16);
        markOk32Icon = iconLoader.getIconOfSize("/icons/mark_ok-32.svg", 32);
        markNotOkIcon = iconLoader.getIconOfSize("/icons/mark_not_ok.svg", 16);

        fileViewDetailsIcon = iconLoader.getIconOfSize("/icons/file-view/details.svg", 16);
        fileViewHomeIcon = iconLoader.getIconOfSize("/icons/file-view/home.svg", 16);
        fileViewListIcon = iconLoader.getIconOfSize("/icons/file-view/list.svg", 16);
        fileViewNewIcon = iconLoader.getIconOfSize("/icons/file-view/new.svg", 16);
        fileViewUpIcon = iconLoader.getIconOfSize("/icons/file-view/up.svg", 16);
        alignCenterIcon = iconLoader.getIconOfSize("/icons/flame-graph/align_center.svg", 16).
                recolor(highlightColors);
        alignLeftIcon = iconLoader.getIconOfSize("/icons/flame-graph/align_left.svg", 16).recolor(highlightColors);
        alignRightIcon = iconLoader.getIconOfSize("/icons/flame-graph/align_right.svg", 16).recolor(highlightColors);
        colorsIcon = iconLoader.getIconOfSize("/icons/flame-graph/colors.svg", 16).recolor(highlightColors);
        zoomInIcon = iconLoader.getIconOfSize("/icons/flame-graph/zoom_in.svg", 16).recolor(highlightColors);
        zoomOutIcon = iconLoader.getIconOfSize("/icons/flame-graph/zoom_out.svg", 16).recolor(highlightColors);
        warningBigIcon = iconLoader.getIconOfSize("/icons/warning_big.svg", 20);

        // ide integration icons
        eclipseIcon = iconLoader.getIconOfSize("/icons/ide-integration/eclipse.svg", 32);
        ideaIcon = iconLoader.getIconOfSize("/icons/ide-integration/idea.svg", 32);
        netbeansIcon = iconLoader.getIconOfSize("/icons/ide-integration/netbeans.svg", 32);
        // getIcon without a size, the only PNG loaded here.
        terminalPngIcon = iconLoader.getIcon("/icons/ide-integration/terminal.png");

        // Both tele icons are recolored with highlightColors.
        teleSmoothIcon = iconLoader.getIconOfSize("/icons/tele_smooth.svg", 16).recolor(highlightColors);
        teleStickyIcon = iconLoader.getIconOfSize("/icons/tele_sticky.svg", 16).recolor(highlightColors);

        expandAllIcon = iconLoader.getIconOfSize("/icons/expand_all.svg", 16).recolor(highlightColors);
        collapseAllIcon = iconLoader.getIconOfSize("/icons/collapse_all.svg", 16).recolor(highlightColors);
        copyAllIcon = iconLoader.getIconOfSize("/icons/copy_all.svg", 16).recolor(highlightColors);
        pinIcon = iconLoader.getIconOfSize("/icons/pin.svg", 16).recolor(highlightColors);
        // Same resource as visibilityIcon three lines down, but recolored with highlightColors
        // instead of mutedColor.
        visibilityHighlightedIcon = iconLoader.getIconOfSize("/icons/visibility.svg", 16).recolor(highlightColors);
        visibilityOffIcon = iconLoader.getIconOfSize("/icons/visibility_off.svg", 16).
                recolor(ThemeColors.mutedColor);
        // A second load of visibility.svg. hideIcon and showIcon use the muted colors.
        visibilityIcon = iconLoader.getIconOfSize("/icons/visibility.svg", 16).
                recolor(ThemeColors.mutedColor);

        // Every right side here was assigned earlier in this constructor. Java rejects reading a
        // blank final field by simple name before it is definitely assigned, so a wrong reordering
        // fails to compile rather than storing null.
        idePlugin = welcomeIdeIcon;
        localApp = welcomeLaptopIcon;
        remoteApp = welcomeRemoteIcon;
        docker = welcomeDockerIcon;
        demo = welcomeDemoIcon;
        startProfiling = welcomeDocsIcon;
        connectionBroker = welcomeBrokerIcon;
        help = welcomeHelpIcon;
        openSnapshot = welcomeOpenIcon;
        primaryTint = welcomeGradient1Icon;
        secondaryTint = welcomeGradient2Icon;
        tertiaryTint = welcomeGradient3Icon;
        quaternaryTint = welcomeGradient4Icon;
        edit = annotateIcon;
        computerIcon = fileViewComputerIcon;
        directoryIcon = fileViewDirectoryIcon;
        fileIcon = fileViewFileIcon;
        driveIcon = fileViewDriveIcon;
        detailsViewIcon = fileViewDetailsIcon;
        homeFolderIcon = fileViewHomeIcon;
        listViewIcon = fileViewListIcon;
        newFolderIcon = fileViewNewIcon;
        upFolderIcon = fileViewUpIcon;
        helpIcon = helpBigIcon;
        informationIcon = informationDialogIcon;
        questionIcon = questionDialogIcon;
        warningIcon = warningDialogIcon;
        configureIcon = headerConfigureIcon;
        magnifierIcon = headerMagnifierIcon;
        curveConfiguratorIcon = plotterConfigureIcon;
        // callTreeAllThreads and callTreeMerged are both callTreeDrawerIcon; only callTreeByThread
        // differs.
        callTreeAllThreads = callTreeDrawerIcon;
        callTreeMerged = callTreeDrawerIcon;
        callTreeByThread = callTreeByThreadDrawerIcon;
        flameGraph = flameGraphDrawerIcon;
        methodList = listDrawerIcon;
        hotSpots = hotspotsDrawerIcon;
        hotSpotsByCount = hotspotsByCountDrawerIcon;
        hotSpotsBySize = hotspotsBySizeDrawerIcon;
        database = databaseDrawerIcon;
        servlets = webDrawerIcon;
        // Reads servlets from the previous line.
        servletIcon = servlets;
        errorLarge = errorDialogIcon;
        adminIcon = errorDialogIcon;
        mainIcon = startIcon;
        // A LabeledIcon built around the same rotated icon that iconFor(true) returns.
        expandFiltered = filteredMethodLabel;
        webApplication = webDrawerIcon;
        jndi = jndiDrawerIcon;
        telemetry = telemetryDrawerIcon;
        classes = classDrawerIcon;
        classAndPackage = packageIcon;
        // These read methodList, callTreeAllThreads, classes and classAndPackage, which are
        // aliases set just above, so they must stay after them.
        METHOD_LIST_ICON = methodList;
        CALL_TREE_ICON = callTreeAllThreads;
        CLASSES_ICON = classes;
        PACKAGES_ICON = classAndPackage;
        EXCEPTIONS_ICON = exceptionDrawerIcon;
        classLoader = classLoaderDrawerIcon;
        objectExplorer = objectExplorerDrawerIcon;
        dominators = dominatorsDrawerIcon;
        inspections = inspectionsDrawerIcon;
        generation = generationDrawerIcon;
        reachability = reachabilityDrawerIcon;
        shallowSize = shallowSizeDrawerIcon;
        objectAges = objectAgesDrawerIcon;
        run = startIcon;
        stop = stopIcon;
        databaseIcon = databaseDrawerIcon;
        jndiIcon = jndiDrawerIcon;
        eventsIcon = eventsTabIcon;
        telemetryIcon = telemetryTabIcon;
        summaryIcon = summaryTabIcon;
        threadsIcon = threadTabIcon;
        defaultIcon = eventOtherIcon;
        allocationsIcon = allocationsTabIcon;
        exceptionsIcon = exceptionTabIcon;
        inspectionsIcon = inspectionsTabIcon;
        memoryIcon = memoryTabIcon;
        jfrIcon = jfrTabIcon;
        left = alignLeftIcon;
        center = alignCenterIcon;
        right = alignRightIcon;
        // A HiDpiIcon alias of the highlighted flame icon, not a LabeledIcon.
        hotSpotLargeLabel = hotSpotLargeHighlightedIcon;
        callDiagCachedIcon = callDiagFilledIcon;
        callDiagFailedIcon = callDiagFilledRedIcon;
        callDiagFooterIcon = callHorEmptyIcon;
        // accent is the third gradient, through tertiaryTint.
        accent = tertiaryTint;
        primary = primaryTint;
        secondary = secondaryTint;
        ideIcon = welcomeIdeIcon;
        serverIcon = welcomeCiServerIcon;
        openIcon = welcomeOpenIcon;
        demoIcon = welcomeDemoIcon;
        // The capture actions' toolbar icons: start = the mode icon, stop = its running state, reset = clear
        performanceSnapshot = cpuCaptureIcon;
        memorySnapshot = memoryCaptureIcon;
        jfrSnapshot = jfrCaptureIcon;
        // The download, gc, pause and refresh names point at unmarked loadBackgroundIcon results.
        downloadSnapshots = downloadToolbarIcon;
        forceGc = gcToolbarIcon;
        pause = pauseToolbarIcon;
        refresh = refreshToolbarIcon;
        startCpuProfiling = cpuToolbarIcon;
        stopCpuProfiling = cpuToolbarStateIcon;
        resetCpuProfiling = cpuToolbarClearIcon;
        startThreadProfiling = threadToolbarIcon;
        stopThreadProfiling = threadToolbarStateIcon;
        resetThreadProfiling = threadToolbarClearIcon;
        startExceptionProfiling = exceptionToolbarIcon;
        stopExceptionProfiling = exceptionToolbarStateIcon;
        resetExceptionProfiling = exceptionToolbarClearIcon;
        startMonitorProfiling = monitorToolbarIcon;
        stopMonitorProfiling = monitorToolbarStateIcon;
        resetMonitorProfiling = monitorToolbarClearIcon;
        startFlightRecording = jfrToolbarIcon;
        stopFlightRecording = jfrToolbarStateIcon;
        // The flag icon, which has no start or stop mark.
        advanceGeneration = flagToolbarIcon;
        triggerActions = triggersToolbarIcon;
        startAllocationProfiling = allocationsToolbarIcon;
        stopAllocationProfiling = allocationsToolbarStateIcon;
        resetAllocationProfiling = allocationsToolbarClearIcon;
        startTelemetry = telemetryToolbarIcon;
        stopTelemetry = telemetryToolbarStateIcon;
        resetTelemetry = telemetryToolbarClearIcon;
        // ObjectKind's icon pairs: the plain label, and the label marked as allocation recorded
        arrayIcon = arrayLabel;
        arrayAltIcon = arrayAllocatedLabel;
        // The labeled class variant with the allocation dot. Its plain counterpart is classLabel.
        classAltIcon = classLabelHighlighted;
        classLoaderIcon = classLoaderLabel;
        classLoaderAltIcon = classLoaderAllocatedLabel;
        enumIcon = enumLabel;
        enumAltIcon = enumAllocatedLabel;
        objectIcon = regularObjectLabel;
        objectAltIcon = regularObjectAllocatedLabel;
        leftIcon = backRefLabel;
        rightIcon = directRefLabel;
        recordIcon = recordLabel;
        recordAltIcon = recordAllocatedLabel;
        structIcon = structLabel;
        structAltIcon = structAllocatedLabel;
        // A class or object header (heap views, inspections), the paths views, and the snapshot kinds
        icon = classIcon;
        // pathsIcon and oidIcon are the reachability and object explorer drawer icons.
        pathsIcon = reachabilityDrawerIcon;
        oidIcon = objectExplorerDrawerIcon;
        // plainIcon, heapIcon and heapDumpIcon are the same memoryTabIcon.
        plainIcon = memoryTabIcon;
        heapIcon = memoryTabIcon;
        heapDumpIcon = memoryTabIcon;
        snapshotIcon = cpuTabIcon;
        probeIcon = eventsTabIcon;
        // Result tabs: exception trees, monitor wait trees and their breakdowns, hot spots
        callTreeIcon = callTreeAllThreads;
        callTreeByThreadIcon = callTreeByThread;
        flameGraphIcon = flameGraph;
        // Wait tree names reuse the call tree aliases assigned earlier in this block.
        waitTreeAll = callTreeAllThreads;
        waitTreeByThread = callTreeByThread;
        ownerThread = threadDrawerIcon;
        monitorClass = classDrawerIcon;
        hotSpotsIcon = hotSpots;
        frozenThreadsIcon = snowflakeDrawerIcon;
        cpuMemoryIcon = cpuTabIcon;
        trendsIcon = telemetryTabIcon;
        // An alias of an alias: localApp, which is welcomeLaptopIcon. remote follows the same way
        // from remoteApp.
        liveIcon = localApp;
        remote = remoteApp;
        jspIcon = webDrawerIcon;
        eventIcon = eventsTabIcon;
        recordedIcon = eventsTabIcon;
        // Marked (pinned) threads of the timeline
        markIcon = pinIcon;
        // The same object as markIcon.
        smallMarkIcon = pinIcon;
        // Chart and flame graph toolbars
        smoothIcon = teleSmoothIcon;
        autoscrollIcon = teleStickyIcon;
        showEmptyIcon = visibilityIcon;
        chooseColorsIcon = colorsIcon;
        // The unfold icon, recolored with textForegroundColor.
        resetZoomIcon = unfoldIcon;
        syncIcon = refreshIcon;
        // startIcon again, the fourth name for it here.
        runSelectedIcon = startIcon;
        appLabel = appDomainLabel;
        stepIcon = hintIcon;
        error = errorIcon;
        // The icon of the error message a dialog owned by this icon set shows (clr/ProfilerOptionsDialog)
        frame = errorIcon;
        ok = markOkIcon;
        // userThread was set right after threadLabel, so this is threadLabel.
        threadIcon = userThread;
        daemonThreadIcon = daemonThread;
        // The deadlock view marks an owner thread and a lock object by these icons (a "colour" per kind)
        daemonColor = daemonThread;
        threadColor = userThread;
        // The monitor tab icon, the same object as MONITOR_ICON below.
        lockColor = monitorTabIcon;
        focusThreadIcon = threadDrawerIcon;
        MONITOR_ICON = monitorTabIcon;
        // The accent-recolored thread tab icon.
        toggleStyle = threadTabIcon;
        // Frozen threads: show all, hide or show the threads with similar stacks
        showAllIcon = visibilityHighlightedIcon;
        // hideIcon and showIcon both use mutedColor; only showAllIcon uses highlightColors.
        hideIcon = visibilityOffIcon;
        showIcon = visibilityIcon;
        // Stack frames: Java code filled, native code hollow
        javaIcon = callHorFilledIcon;
        // The hollow horizontal call icon, the same one callHorIcon(true) returns.
        nativeIcon = callHorEmptyIcon;
    }

    /** A method's mark in the method lists: hollow for a filtered method, filled otherwise (as filteredMethodLabel). */
    @NotNull
    public Icon iconFor(boolean filtered) {
        // Both are final fields built from three rotate90 steps in the constructor, so this makes
        // no new icon.
        return filtered ? callHorEmptyRotatedIcon : callHorFilledRotatedIcon;
    }

    /**
     * Delegates to iconFor, so both methods return the same instance for the same flag.
     */
    @NotNull
    public Icon getIcon(boolean filtered) {
        return iconFor(filtered);
    }

    /** The icon with the label that explains it. */
    @NotNull
    public com.alvero.ui.render.icon.Settings label(@NotNull Icon icon, @NotNull String text) {
        // A new Settings is made on each call, with no caching, unlike labeled(), which returns
        // the same LabeledIcon for a repeated icon and text.
        return new com.alvero.ui.render.icon.Settings(icon, text);
    }

    /** The icon of the given resource path at the given size, as the fields above are loaded. */
    @NotNull
    public HiDpiIcon getIcon(@NotNull String path, int size) {
        // Goes straight to the loader each time. No recoloring is applied and nothing is cached in
        // this class, so a repeated call depends on the Gateway's own handling.
        return iconLoader.getIconOfSize(path, size);
    }
}
