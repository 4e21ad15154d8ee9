/*
 * Builds a browsable tree of recorded event types, grouped by category path, with the number of
 * records for each type. buildTree first counts records per event type. It then makes one leaf for
 * each marker type of the timeline and hangs each leaf under nested groups named by its
 * categories, creating groups as needed. Groups store no count: eventCount and collectEventTypes
 * recurse down to the leaves, so a group's totals always match its current children.
 */
package com.alvero.ae.flightrecorder;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.jfr.events.EventType;
import com.alvero.jfr.events.JfrEvent;
import com.alvero.support.PortHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

abstract class EventNode {

    @NotNull
    private final ProfilingSession recording;
    @NotNull
    private final String name;
    @NotNull
    private final String path;

    EventNode(@NotNull ProfilingSession recording,
              @NotNull String path,
              @NotNull String name) {
        this.recording = recording;
        this.path = path;
        this.name = name;
    }

    @NotNull
    final String getName() {
        return this.name;
    }

    @NotNull
    final ProfilingSession getRecording() {
        return this.recording;
    }

    @NotNull
    final String getPath() {
        return this.path;
    }

    /**
     * Number of records under this node; a leaf returns its stored count, while a group sums its
     * subtree on every call.
     */
    abstract int eventCount();

    @NotNull
    List<EventNode> getChildren() {
        return List.of();
    }

    /**
     * Adds the event type of every leaf under this node to the given set, so duplicates collapse.
     */
    abstract void collectEventTypes(@NotNull HashSet<EventType> tos);

    @NotNull
    static List<EventNode> buildTree(@NotNull ProfilingSession recording, boolean includeEmpty) {
        var timeline = recording.getCounters();
        // One counter per event type, incremented once for each record of that type.
        var byEventType = new HashMap<EventType, PortHolder>();
        for (JfrEvent event : timeline.getRecords()) {
            byEventType
                    .computeIfAbsent(event.getEventType(), f -> new PortHolder())
                    .getAndIncrement();
        }
        var byType = new ArrayList<EventLeaf>();
        for (EventType marker : timeline.getMarkers()) {
            // Marker types that never occur in the records fall back to a fresh holder, so they
            // can still get a leaf; when includeEmpty is false, types with a zero count are
            // dropped.
            var eventCount = byEventType.getOrDefault(marker, new PortHolder()).getValue();
            if (eventCount == 0 && !includeEmpty) {
                continue;
            }
            byType.add(new EventLeaf(recording, marker, eventCount));
        }
        // The root path is "/All events", since the empty parent path is joined to the name with a
        // slash.
        var root = new EventGroup(recording, "", "All events");
        for (EventLeaf leaf : byType) {
            var parent = root;
            for (var segment : leaf.getEventType().getCategories()) {
                // Stripping lets categories such as " GC" and "GC" share one group; for categories
                // ["Java", "GC"] the leaf ends up under root, then "Java" (path "/All
                // events/Java"), then "GC".
                parent = parent.findOrAddGroup(segment.strip());
            }
            // Leaves are appended in marker order, so siblings keep the order in which their types
            // and groups first appear.
            parent.children.add(leaf);
        }
        return List.of(root);
    }

    static class EventGroup extends EventNode {

        @NotNull
        private final List<EventNode> children;

        EventGroup(@NotNull ProfilingSession recording, @NotNull String parentPath, @NotNull String name) {
            // Group paths chain from the parent: parent "/All events" and name "GC" give "/All
            // events/GC".
            super(recording, parentPath + "/" + name, name);
            this.children = new ArrayList<>();
        }

        @Override
        int eventCount() {
            return children.stream()
                    .mapToInt(EventNode::eventCount)
                    .sum();
        }

        @Override
        @NotNull
        public List<EventNode> getChildren() {
            return this.children;
        }

        @Override
        void collectEventTypes(@NotNull HashSet<EventType> types) {
            for (EventNode child : getChildren()) {
                child.collectEventTypes(types);
            }
        }

        /**
         * Searches by name and matches only groups, so a leaf with the same name never blocks a
         * new group; a missing group is appended and returned.
         */
        @NotNull
        public EventGroup findOrAddGroup(String name) {
            for (EventNode child : children) {
                if (child instanceof EventGroup) {
                    EventGroup group = (EventGroup) child;
                    if (group.getName().equals(name)) {
                        return group;
                    }
                }
            }
            EventGroup eventGroup = new EventGroup(getRecording(), getPath(), name);
            children.add(eventGroup);
            return eventGroup;
        }
    }

    static class EventLeaf extends EventNode {

        @NotNull
        private final EventType eventType;
        private final int count;

        private EventLeaf(@NotNull ProfilingSession recording, @NotNull EventType eventType, int count) {
            // Unlike a group's path, a leaf's path is its type identifier and does not include the
            // category chain.
            super(recording, eventType.getType().getIdentifier(), eventType.getType().getName());
            this.count = count;
            this.eventType = eventType;
        }

        @Override
        void collectEventTypes(@NotNull HashSet<EventType> types) {
            types.add(eventType);
        }

        @Override
        public int eventCount() {
            return count;
        }

        @NotNull
        public EventType getEventType() {
            return this.eventType;
        }
    }
}
