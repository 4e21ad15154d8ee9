/*
 * Caches, for each class, the names of the class and all of its superclasses and interfaces, built
 * recursively, so isInstanceOf can test by name; a class must be passed to addClass before it is
 * queried.
 */
package com.alvero.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ClassTree {
    private final HashMap myClass2Names = new HashMap();

    public void addClass(Class clazz) {
        if (myClass2Names.containsKey(clazz))
            return;

        ArrayList ancestorNames = new ArrayList();
        Class superClazz = clazz.getSuperclass();
        if (superClazz != null) {
            addClass(superClazz);
            ArrayList superNames = (ArrayList) myClass2Names.get(superClazz);
            for (Iterator iterator = superNames.iterator(); iterator.hasNext();) {
                String superName = (String) iterator.next();
                addImpl(ancestorNames, superName);
            }
        }

        Class[] interfaces = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class interf = interfaces[i];
            addClass(interf);
            ArrayList ifaceNames = (ArrayList) myClass2Names.get(interf);
            for (Iterator iterator = ifaceNames.iterator(); iterator.hasNext();) {
                String superName = (String) iterator.next();
                addImpl(ancestorNames, superName);
            }
        }

        String clazzName = clazz.getName();
        addImpl(ancestorNames, clazzName);
        myClass2Names.put(clazz, ancestorNames);
    }

    /**
     * Keeps each list free of duplicates, so a name reached through both the superclass and an
     * interface appears once.
     */
    private static void addImpl(ArrayList names, String className) {
        if (!names.contains(className))
            names.add(className);
    }

    /**
     * Matches the exact name from Class.getName, such as java.util.List; throws
     * IllegalArgumentException for a class never added.
     */
    public boolean isInstanceOf(Class clazz, String className) {
        ArrayList ancestors = (ArrayList) myClass2Names.get(clazz);
        if (ancestors != null)
            return ancestors.contains(className);
        throw new IllegalArgumentException("class " + clazz.getName() + " not found in the map, checking against "
                + className);
    }
}
