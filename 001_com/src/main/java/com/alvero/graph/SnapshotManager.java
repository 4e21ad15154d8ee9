package com.alvero.graph;

import com.alvero.ui.FilterManager;
import com.alvero.ui.FocusCleaner;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.dialog.MessageDialog;
import com.alvero.ui.dialog.MessageLevel;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.snapshot.FileRegistry;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.Checks;
import com.alvero.util2.ElementIterator;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.MathUtils;
import com.alvero.support.XmlUtils;
import com.alvero.di.Disposable2;
import com.alvero.di.Disposer;
import com.alvero.di.Savable;
import com.alvero.di.SaveManager;
import com.alvero.di.XmlConfigStore;
import com.alvero.alloc.TempFiles;
import com.alvero.license.LicenseCheckBase;
import com.alvero.reference.FilterSpec;
import com.alvero.reference.ObfuscatorKind;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SnapshotManager implements Savable, Disposable2 {

    /**
     * Serves as the root element name written by save and, through stateFilePath, as the storage
     * key.
     */
    private static @NotNull String stateFileName() {
        return "snapshots2";
    }

    private static @NotNull String stateFilePath() {
        return '/' + stateFileName() + ".xml";
    }

    private final @NotNull FilterManager profilerAgent;
    private final @NotNull FileRegistry fileRegistry;
    private final @NotNull LicenseCheckBase settings;
    private final @NotNull MessageSink dialogs;
    private final @NotNull XmlConfigStore storage;

    /**
     * Guarded by its own monitor; save and dispose read it through the copy that getOpenSnapshots
     * returns.
     */
    private final @NotNull ArrayList<Database> openSnapshots = new ArrayList<>();
    /**
     * Ordered from least to most recently opened, since touchRecent with opened=true moves an
     * entry to the end; save persists it.
     */
    private final @NotNull ArrayList<RecentSnapshot> recentSnapshots = new ArrayList<>();
    /**
     * The notify methods call these newest-first, and addListener rejects duplicates.
     */
    private final @NotNull ArrayList<SnapshotListener> listeners = new ArrayList<>();
    private final @NotNull HashMap<String, FilterSpec> deobfuscatorsByPath = new HashMap<>();

    public SnapshotManager(
            @NotNull FilterManager profilerAgent,
            @NotNull FileRegistry fileRegistry,
            @NotNull LicenseCheckBase settings,
            @NotNull MessageSink dialogs,
            @NotNull XmlConfigStore storage,
            @NotNull SaveManager saveManager,
            @NotNull Disposer disposer) {
        this.profilerAgent = profilerAgent;
        this.fileRegistry = fileRegistry;
        this.settings = settings;
        this.dialogs = dialogs;
        this.storage = storage;
        saveManager.register(this);
        disposer.register(this);

        loadRecentSnapshots();
    }

    private void loadRecentSnapshots() {
        // A null result means there is no saved state, so the recent list stays empty.
        Element element = storage.loadXml(stateFilePath());
        if (element == null)
            return;
        Element e = XmlUtils.findChild(element, "recent-snapshots");
        if (e == null)
            Checks.fail();
        // A failure while reading one entry drops only that entry; entries whose path is not an
        // existing regular file are skipped too.
        for (Element child : new ElementIterator(e)) {
            try {
                File file = new File(child.getAttribute("path"));
                if (!file.isFile())
                    continue;
                FilterSpec deobfuscator;
                Element deobfNode = XmlUtils.findChild(child, "deobfuscator");
                if (deobfNode != null) {
                    ObfuscatorKind deobfuscatorKind =
                            ObfuscatorKind.fromId(deobfNode.getAttribute("type"));
                    File mappingFile = new File(deobfNode.getAttribute("log-file-path"));
                    deobfuscator = new FilterSpec(deobfuscatorKind, mappingFile);
                } else {
                    deobfuscator = FilterSpec.NONE;
                }
                recentSnapshots.add(new RecentSnapshot(file, deobfuscator));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void save() {
        Element element = XmlUtils.createRootElement(stateFileName());
        Document doc = element.getOwnerDocument();

        {
            Element e = doc.createElement("open-snapshots");
            element.appendChild(e);

            // Touching with opened=false adds any open snapshot missing from the recent list,
            // without reordering, so it gets saved below.
            for (Database snapshot : getOpenSnapshots()) {
                touchRecent(snapshot, false);
            }
        }
        {
            Element e = doc.createElement("recent-snapshots");
            // Passing true keeps open files in the output; the call also prunes entries that fail
            // validation before they are written.
            for (RecentSnapshot recent : getRecentSnapshots(true)) {
                Element e2 = doc.createElement("snapshot");
                e2.setAttribute("path", FileUtils.getPath(recent.file));
                // A spec whose kind is not NONE must carry a log file, or the check fails.
                if (recent.deobfuscator.getKind() != ObfuscatorKind.NONE) {
                    Element deobf = doc.createElement("deobfuscator");
                    deobf.setAttribute("type", recent.deobfuscator.getKind().getId());
                    File f = recent.deobfuscator.getLogFile();
                    if (f == null)
                        Checks.fail();
                    deobf.setAttribute("log-file-path", FileUtils.getPath(f));
                    e2.appendChild(deobf);
                }
                e.appendChild(e2);
            }
            element.appendChild(e);
        }
        storage.saveXml(stateFilePath(), doc);
    }

    @Override
    public void dispose() {
        // Iterates a copy, so disposing cannot disturb the list; no listeners are notified here.
        for (Database snapshot : getOpenSnapshots()) {
            snapshot.dispose();
        }
    }

    /**
     * Removes invalid entries from the stored list as it goes and decrements i to revisit the slot
     * that shifted down. Example: for [A, B, C] with B invalid, B is removed at i=1, i becomes 0,
     * the loop increments it to 1 and reads C. With includeOpen false, files that are open now are
     * left out of the result but stay in the list.
     */
    public @NotNull RecentSnapshot @NotNull[] getRecentSnapshots(boolean includeOpen) {
        ArrayList<RecentSnapshot> result = new ArrayList<>(recentSnapshots.size());
        for (int i = 0; i < recentSnapshots.size(); i++) {
            RecentSnapshot recent = recentSnapshots.get(i);
            if (!recent.isValid()) {
                recentSnapshots.remove(i);
                i--;
            } else if (includeOpen || !isOpen(recent.file)) {
                result.add(recent);
            }
        }
        return result.toArray(new RecentSnapshot[0]);
    }

    public void renameSnapshot(@NotNull File renameFile, @NotNull File newFile) {
        for (int i = 0; i < recentSnapshots.size(); i++) {
            RecentSnapshot recent = recentSnapshots.get(i);
            if (FileUtils.sameFile(recent.file, renameFile)) {
                recentSnapshots.set(i, new RecentSnapshot(newFile, recent.deobfuscator));
            }
        }
        notifyChanged();
    }

    public void removeSnapshots(@NotNull List<? extends File> files) {
        for (File file : files) {
            // Walking backward lets removals happen without skipping entries, so every duplicate
            // of the same file is removed.
            for (int i = recentSnapshots.size() - 1; i >= 0; i--) {
                if (FileUtils.sameFile(recentSnapshots.get(i).file, file)) {
                    recentSnapshots.remove(i);
                }
            }
        }
        notifyChanged();
    }

    /**
     * A recent entry wins over a pending spec; the result is null when neither one knows the file.
     */
    public @Nullable FilterSpec getDeobfuscator(@NotNull File file) {
        for (RecentSnapshot recent : recentSnapshots) {
            if (FileUtils.sameFile(file, recent.file)) {
                return recent.deobfuscator;
            }
        }
        return deobfuscatorsByPath.get(FileUtils.getPath(file));
    }

    public void setDeobfuscator(@NotNull File file, @NotNull FilterSpec deobfuscator) {
        RecentSnapshot recent = new RecentSnapshot(file, deobfuscator);

        boolean updated = false;
        // Replaces the last matching entry in place, keeping its position, or appends when none
        // matches; unlike touchRecent it never moves an entry.
        for (int i = recentSnapshots.size() - 1; i >= 0; i--) {
            if (FileUtils.sameFile(file, recentSnapshots.get(i).file)) {
                updated = true;
                recentSnapshots.set(i, recent);
                break;
            }
        }
        if (!updated)
            recentSnapshots.add(recent);
        notifyChanged();
    }

    private void touchRecent(@NotNull Database snapshot, boolean opened) {
        File file = snapshot.requireFile();
        fileRegistry.addFile(file);

        boolean updated = false;
        for (int i = recentSnapshots.size() - 1; i >= 0; i--) {
            RecentSnapshot recent = recentSnapshots.get(i);
            if (FileUtils.sameFile(file, recent.file)) {
                updated = true;
                if (opened) {
                    recentSnapshots.remove(recent);
                    recentSnapshots.add(recent);
                }
                break;
            }
        }
        if (!updated) {
            recentSnapshots.add(new RecentSnapshot(file, FilterSpec.NONE));
        }
        notifyChanged();
    }

    public @NotNull Database @NotNull[] getOpenSnapshots() {
        synchronized (openSnapshots) {
            // Returns a copy so callers can iterate without holding the lock.
            return openSnapshots.toArray(new Database[0]);
        }
    }

    public @Nullable Database findOpenSnapshot(@NotNull File file) {
        synchronized (openSnapshots) {
            for (Database snapshot : openSnapshots) {
                if (FileUtils.sameFile(file, snapshot.requireFile())) {
                    return snapshot;
                }
            }
        }
        return null;
    }

    public boolean isOpen(@NotNull File file) {
        return findOpenSnapshot(file) != null;
    }

    public void open(@NotNull File file, @NotNull HeapIndex heapIndex, @Nullable Runnable runAfterTasks) {
        ConditionWaiter.run(TempFiles::deleteOrphanedTempFiles);

        String filePath = FileUtils.getPath(file);
        // The checks run in this order, and each one throws FileAccessException before any
        // Database is built.
        if (!file.exists())
            throw new FileAccessException("File " + filePath + " does not exist");
        if (!file.canRead())
            throw new FileAccessException("Cannot read file " + filePath);
        if (file.isDirectory())
            throw new FileAccessException("File " + filePath + " is a directory");
        if (isOpen(file))
            throw new FileAccessException("Snapshot " + FileUtils.getPath(file) + " is already open");

        // Collects warnings during Database construction; they are shown only after the snapshot
        // is registered.
        LoadResult result = new LoadResult();
        Database snapshot = new Database(profilerAgent, file, result, null, heapIndex, settings.getLicense());
        ProgressModel.getCurrent().getFlusher().flush();
        synchronized (openSnapshots) {
            openSnapshots.add(snapshot);
        }
        // Moves this file to the end of the recent list before listeners see the new database.
        touchRecent(snapshot, true);
        notifyOpened(snapshot);

        // The callback and the warning dialog are both queued on the event thread, with the
        // callback first.
        if (runAfterTasks != null)
            EventQueue.invokeLater(runAfterTasks);

        ArrayList<String> warnings = result.getWarnings();
        if (!warnings.isEmpty()) {
            EventQueue.invokeLater(() -> {
                MessageDialog dialog = new MessageDialog(MessageLevel.WARNING);
                dialog.setTitle("Snapshot Loaded with Warnings");
                // Joining with two break tags puts each warning in its own paragraph.
                dialog.setMessage(String.join("<br><br>", warnings));
                dialogs.show(dialog);
            });
        }
    }

    public void close(@NotNull Database snapshot) {
        synchronized (openSnapshots) {
            // An unknown snapshot throws here, before the recent list, the listeners or disposal
            // are touched.
            if (!openSnapshots.remove(snapshot))
                throw new IllegalArgumentException("snapshot is not opened: " + snapshot.getFile());
        }

        // Listeners are notified before dispose, so they still see a live database.
        touchRecent(snapshot, false);
        notifyClosed(snapshot);
        snapshot.dispose();

        // Focus cleanup runs only once the last snapshot is closed.
        if (openSnapshots.isEmpty())
            FocusCleaner.scheduleFocusCleanup();
        scheduleForcedGc();
    }

    public static void scheduleForcedGc() {
        // A one-shot Swing timer runs MathUtils.forceGc once on the event thread about 1.5 seconds
        // later; each call starts its own timer.
        Timer timer = new Timer(1500, e -> MathUtils.forceGc());
        timer.setRepeats(false);
        timer.start();
    }

    private void notifyOpened(@NotNull Database snapshot) {
        // Iterating backward lets a listener remove itself during the callback without the loop
        // skipping the others.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onSnapshotOpened(snapshot);
        }
    }

    private void notifyClosed(@NotNull Database snapshot) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onSnapshotClosed(snapshot);
        }
    }

    public void notifyChanged() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onChanged();
        }
    }

    public void addListener(@NotNull SnapshotListener listener) {
        // Registering the same listener twice fails the check.
        if (listeners.contains(listener))
            Checks.fail();
        listeners.add(listener);
    }

    public void removeListener(@NotNull SnapshotListener listener) {
        listeners.remove(listener);
    }

    public void putPendingDeobfuscator(@NotNull String path, @NotNull FilterSpec spec) {
        deobfuscatorsByPath.put(path, spec);
    }

    /**
     * Every callback has an empty default, so implementers override only the events they need.
     */
    public interface SnapshotListener {

        default void onSnapshotOpened(@NotNull Database snapshot) {
        }

        default void onSnapshotClosed(@NotNull Database snapshot) {
        }

        default void onChanged() {
        }
    }

    public static final class RecentSnapshot {
        public final @NotNull File file;
        public final @NotNull FilterSpec deobfuscator;

        public RecentSnapshot(@NotNull File file, @NotNull FilterSpec deobfuscator) {
            this.file = file;
            this.deobfuscator = deobfuscator;
        }

        /**
         * A snapshot is valid when it is a regular file that SnapshotFileValidator.validate
         * accepts; any exception counts as invalid, which makes getRecentSnapshots prune the
         * entry.
         */
        public boolean isValid() {
            if (!file.isFile())
                return false;
            try {
                SnapshotFileValidator.validate(file);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
    }
}
