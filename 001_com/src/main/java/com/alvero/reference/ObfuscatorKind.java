/*
 * Enumerates the supported mapping-file kinds, each with a short id and a display name. fromId
 * finds a kind by id, and ClassResolver picks its reader from the ordinal, so the declaration
 * order of the constants is part of the contract.
 */
package com.alvero.reference;

import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;

public enum ObfuscatorKind {
    NONE("none", "None"),
    ALLATORI("allatori", "Allatori"),
    DOTFUSCATOR("dotfuscator", "Dotfuscator"),
    MCP("mcp", "MCP Mapping (ZIP)"),
    PROGUARD("proguard", "ProGuard"),
    RETRO_GUARD("rg", "Retro Guard"),
    YGUARD("yguard", "yGuard"),
    ZKM("zkm", "Zelix KlassMaster");

    @NotNull
    private final String id;

    @NotNull
    private final String displayName;

    private ObfuscatorKind(@NotNull String id, @NotNull String displayName) {
        if (id == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (displayName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.id = id;
            this.displayName = displayName;
        }
    }

    @NotNull
    public String getId() {
        String result;
        if ((result = this.id) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Returns the display name, which differs from Enum.name(): for MCP this gives "MCP Mapping
     * (ZIP)" where name() gives "MCP".
     */
    @NotNull
    public String getName() {
        String result;
        if ((result = this.displayName) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Built from the identity-based hash code in hex and the display name, so the text varies
     * between runs and cannot serve as an id.
     */
    @Override
    @NotNull
    public String toString() {
        String result;
        if ((result = "DeobfuscatorType@" + Integer.toHexString(this.hashCode()) + "{" + this.displayName + "}") == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /**
     * Compares ids exactly and case-sensitively: "rg" gives RETRO_GUARD, while "RG", an unknown id
     * or null throws UnsupportedOsException.
     */
    @NotNull
    public static ObfuscatorKind fromId(String id) {
        ObfuscatorKind[] kinds = values();

        for(ObfuscatorKind kind : kinds) {
            if (kind.getId().equals(id)) {
                if (kind == null) {
                    throw new IllegalStateException("Method must not return null");
                }

                return kind;
            }
        }

        throw new UnsupportedOsException(id);
    }
}
