/*
 * Holds a flat name-to-name table with no class context, filled by addMapping and queried by
 * mapName; ClassResolver uses it for the MCP kind.
 */
package com.alvero.reference;

import com.alvero.util2.CommonUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class NameMapping {
    @NotNull
    private final HashMap<String, String> mappings = new HashMap();

    /**
     * Looks the name up and passes the stored value and the name itself to CommonUtils.orDefault.
     */
    @NotNull
    public String mapName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            String mapped;
            if ((mapped = CommonUtils.orDefault(this.mappings.get(name), name)) == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return mapped;
            }
        }
    }

    /**
     * Stored keyed by original; a repeated original replaces the earlier mapped name.
     */
    public void addMapping(@NotNull String mappedName, @NotNull String original) {
        if (mappedName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (original == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.mappings.put(original, mappedName);
        }
    }
}
