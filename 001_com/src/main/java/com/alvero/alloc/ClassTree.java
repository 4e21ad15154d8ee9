package com.alvero.alloc;

import com.alvero.allocation.TypeNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Package tree of a set of classes, as allocation.HierarchyIndex builds it, over the alloc copy's
 * ClassName and PackageNode. Packages that hold no classes and have one child are merged into
 * that child ("" -> "com" -> "com.a" with classes only in "com.a" gives one node "com.a").
 */
public final class ClassTree {
    @NotNull
    private final PackageNode root;

    public ClassTree(@NotNull Collection<ClassName> classes) {
        // Only packages that directly hold classes; their parents appear only in children.
        HashSet<String> packages = new HashSet<String>();
        HashMap<String, ArrayList<String>> children = new HashMap<String, ArrayList<String>>();
        HashMap<String, ArrayList<ClassName>> classMap = new HashMap<String, ArrayList<ClassName>>();
        for (ClassName className : classes) {
            String pkg = className.getName().getPackageName();
            classMap.computeIfAbsent(pkg, p -> new ArrayList<ClassName>()).add(className);
            // A package seen before already has its parent chain, so only the class is recorded.
            if (!packages.add(pkg)) continue;
            // Links the package to its parents up to the unnamed root, stopping at a link already made.
            for (String parent = TypeNames.dropLastSegment(pkg); parent != null; pkg = parent, parent = TypeNames.dropLastSegment(pkg)) {
                ArrayList<String> list = children.computeIfAbsent(parent, p -> new ArrayList<String>());
                if (list.contains(pkg)) break;
                list.add(pkg);
            }
        }
        // The root is "" only if the unnamed package holds classes or has several children;
        // otherwise it merges downward.
        root = buildNode("", packages, children, classMap, "");
    }

    @NotNull
    private static PackageNode buildNode(@NotNull String name, @NotNull HashSet<String> packages,
                                         @NotNull HashMap<String, ArrayList<String>> childrenMap,
                                         @NotNull HashMap<String, ArrayList<ClassName>> classMap,
                                         @NotNull String parentName) {
        String combinedName = name;
        // A package that holds classes keeps its own node.
        while (!packages.contains(combinedName)) {
            ArrayList<String> children = childrenMap.get(combinedName);
            // No child or more than one ends the merge.
            if (children == null || children.size() != 1) break;
            combinedName = children.get(0);
        }
        String nodeName = combinedName;
        ArrayList<String> children = childrenMap.get(nodeName);
        PackageNode[] subpackages = children == null ? PackageNode.EMPTY :
                children.stream().map(child -> buildNode(child, packages, childrenMap, classMap, nodeName)).toArray(PackageNode[]::new);
        ArrayList<ClassName> classes = classMap.get(nodeName);
        return new PackageNode(nodeName,
                parentName.isEmpty() ? nodeName : nodeName.substring(parentName.length() + 1),
                subpackages,
                classes == null ? ClassName.EMPTY_ARRAY : classes.toArray(ClassName.EMPTY_ARRAY));
    }

    @NotNull
    public PackageNode getRoot() {
        return root;
    }

    @NotNull
    public ClassName[] getClassesOf(@NotNull PackageNode node) {
        // A package node keeps its classes as its fields.
        return node.getFields();
    }

    @NotNull
    public PackageNode[] getChildren(@NotNull PackageNode node) {
        return node.getSubpackages();
    }

    /**
     * The package nodes that hold the class, from its own package up to the top named package (the
     * groups a class's retained size also counts for).
     */
    @NotNull
    public PackageNode[] groupsOf(@NotNull ClassName className) {
        String pkg = className.getName().getPackageName();
        ArrayList<PackageNode> path = new ArrayList<PackageNode>();
        PackageNode node = root;
        while (node != null) {
            // Inserted at the front, so the result runs from the class's package up; the unnamed
            // root is kept only for a class in the unnamed package.
            if (!node.getFullName().isEmpty() || pkg.isEmpty()) path.add(0, node);
            if (node.getFullName().equals(pkg)) break;
            PackageNode next = null;
            for (PackageNode child : node.getSubpackages()) {
                // The "." stops "com.ab" from being taken for a subpackage of "com.a".
                if (pkg.equals(child.getFullName()) || pkg.startsWith(child.getFullName() + ".")) {
                    next = child;
                    break;
                }
            }
            // No child covers the package, so the walk ends with the nodes found so far.
            node = next;
        }
        return path.toArray(PackageNode.EMPTY);
    }
}
