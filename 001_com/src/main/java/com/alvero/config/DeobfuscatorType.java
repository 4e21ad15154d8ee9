/*
 * Lists the supported mapping formats. Each constant pairs a short key, used for lookup, with a
 * display name shown to users, and fromKey turns a stored key back into its constant.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;

public enum DeobfuscatorType {
    NONE("none", "None"),
    ALLATORI("allatori", "Allatori"),
    DOTFUSCATOR("dotfuscator", "Dotfuscator"),
    MCP("mcp", "MCP Mapping (ZIP)"),
    PROGUARD("proguard", "ProGuard"),
    RETRO_GUARD("rg", "Retro Guard"),
    YGUARD("yguard", "yGuard"),
    ZKM("zkm", "Zelix KlassMaster");

    @NotNull private final String key;
    @NotNull private final String displayName;

    DeobfuscatorType(@NotNull String key, @NotNull String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getName() {
        return displayName;
    }

    @Override
    @NotNull
    public String toString() {
        // Enum hashCode is identity-based, so the hex part can differ between runs; only the
        // display name is stable.
        return "DeobfuscatorType@" + Integer.toHexString(hashCode()) + '{' + displayName + '}';
    }

    @NotNull
    public static DeobfuscatorType fromKey(String key) {
        // Scans values() in declaration order with case-sensitive equals, so "rg" yields
        // RETRO_GUARD but "RG" fails; a null or unknown key matches nothing and ends in
        // UnexpectedValueException.
        for (DeobfuscatorType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        throw new UnexpectedValueException(key);
    }
}
