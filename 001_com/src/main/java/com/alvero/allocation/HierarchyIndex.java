/*
 * Groups classes into a tree of packages and precomputes, for each class, the chain of package
 * nodes from its own package up to the root. buildTree first records which packages hold classes
 * and the parent-to-child links between package names. buildNode then builds MemPackage nodes
 * recursively, folding runs of unused single-child packages into one node. indexClasses walks the
 * finished tree to map each class to its chain, and the constructor stores these chains as arrays
 * in pathsByClass for pathsOf to look up.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A precalculated hierarchical index to lookup used packages for each class
 */
public class HierarchyIndex {
    private final MemPackage root;
    /**
     * Each array starts with the node of the class's own package and ends with the root. It is
     * filled once in the constructor.
     */
    final HashMap<ClassName, MemPackage[]> pathsByClass;

    public HierarchyIndex(@NotNull Collection<ClassName> classes) {
        root = buildTree(classes);

        HashMap<ClassName, ArrayList<MemPackage>> classes1 = indexClasses(root);

        pathsByClass = new HashMap<>();
        for (Map.Entry<ClassName, ArrayList<MemPackage>> entry : classes1.entrySet()) {
            ArrayList<MemPackage> value = entry.getValue();
            pathsByClass.put(entry.getKey(), value.toArray(MemPackage.EMPTY));
        }
    }

    @NotNull
    public MemPackage getRoot() {
        return root;
    }

    @NotNull
    public MemPackage[] pathsOf(@NotNull ClassName name) {
        return pathsByClass.get(name);
    }

    /** The packages of a class, its own first, as pathsOf. */
    public MemPackage[] getPackages(@NotNull ClassName name) { return pathsOf(name); }

    /** The children of a class leaf in the grouping tree: its packages, as pathsOf. */
    public MemPackage[] childrenOf(@NotNull ClassName name) { return pathsOf(name); }

    @NotNull
    public ClassName[] classesOf(@NotNull MemPackage node) {
        return node.getEntries();
    }

    @NotNull
    public MemPackage[] childrenOf(@NotNull MemPackage node) {
        return node.getSubPackages();
    }

    /**
     * Builds the node for name and, recursively, its sub-packages. parentName is the full name of
     * the parent node and is empty only for the root call.
     */
    private static MemPackage buildNode(@NotNull String name, @NotNull HashSet<String> packages,
                                        @NotNull HashMap<String, ArrayList<String>> childrenMap,
                                        @NotNull HashMap<String, ArrayList<ClassName>> classMap,
                                        @NotNull String parentName) {
        // combine empty/singular packages
        String combinedName = name;
        // Folds a chain: while the current name holds no classes of its own and has exactly one
        // child, it moves to that child. For example, if unused package "a" has only the child
        // "a.b", one node named "a.b" is built.
        for (; ; ) {
            if (packages.contains(combinedName)) {
                break; // Used packages are not combined
            }
            ArrayList<String> children = childrenMap.get(combinedName);
            if (children != null && children.size() == 1) {
                combinedName = children.get(0);
            } else {
                break; // We have a combined name now
            }
        }

        String nodeName = combinedName;
        ArrayList<String> children = childrenMap.get(nodeName);
        // Child lists are created only when a child is added to them, so requireNonEmpty holds for
        // any list found in the map.
        MemPackage[] subPackages = children == null ? MemPackage.EMPTY :
                Preconditions2.requireNonEmpty(children).stream()
                        .map(subchild -> buildNode(subchild, packages, childrenMap, classMap, nodeName)).toArray(MemPackage[]::new);
        ArrayList<ClassName> classes = classMap.get(combinedName);

        return new MemPackage(
                combinedName,
                parentName.isEmpty() ? combinedName : combinedName.substring(parentName.length() + 1),
                subPackages,
                classes == null ? ClassName.EMPTY_ARRAY : classes.toArray(ClassName.EMPTY_ARRAY)
        );
    }

    public static MemPackage buildTree(@NotNull Collection<ClassName> classes) {
        HashSet<String> packages = new HashSet<>();
        HashMap<String, ArrayList<String>> children = new HashMap<>();
        HashMap<String, ArrayList<ClassName>> classMap2 = new HashMap<>();

        for (ClassName className : classes) {
            String pkg = className.getName().getPackageName();
            classMap2.computeIfAbsent(pkg, p -> new ArrayList<>()).add(className);
            // A package seen before already has its links to its ancestors, so only the class
            // itself is recorded.
            if (packages.contains(pkg)) {
                continue;
            }
            packages.add(pkg);

            // Walks up one segment at a time, linking each package under its parent. It stops at
            // the top, or as soon as a link already exists, because the chain above that link was
            // recorded when it was first added.
            for (; ; ) {
                String parent = TypeNames.dropLastSegment(pkg);
                if (parent == null) {
                    break;
                }
                ArrayList<String> list = children.get(parent);
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(parent, list);
                } else if (list.contains(pkg)) {
                    break;
                }
                list.add(pkg);
                pkg = parent;
            }
        }

        return buildNode("", packages, children, classMap2, "");
    }

    private static HashMap<ClassName, ArrayList<MemPackage>> indexClasses(@NotNull MemPackage root) {
        HashMap<ClassName, ArrayList<MemPackage>> result = new HashMap<>();
        // Maps each node to its parent node. The root maps to null so that the upward walk below
        // stops right after adding it.
        HashMap<MemPackage, MemPackage> descendedMap = new HashMap<>();
        linkChildren(descendedMap, root);
        descendedMap.put(root, null);

        for (MemPackage child : descendedMap.keySet()) {
            for (ClassName aClass : child.getEntries()) {
                // A class may appear in only one package node; a second occurrence fails here.
                Preconditions2.requireFalse(result.containsKey(aClass));
                ArrayList<MemPackage> packages = new ArrayList<>();
                result.put(aClass, packages);
                MemPackage node = child;
                while (node != null) {
                    packages.add(node);
                    node = descendedMap.get(node);
                }
            }
        }
        return result;
    }

    private static void linkChildren(@NotNull HashMap<MemPackage, MemPackage> descendedMap, @NotNull MemPackage root) {
        for (MemPackage subPackage : root.getSubPackages()) {
            descendedMap.put(subPackage, root);
            linkChildren(descendedMap, subPackage);
        }
    }
}
