/*
 * Two agent kinds, each tied to a lowercase code; toString prints the code and getDefault yields
 * YJP.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum AgentType {
    
    YJP("yjp"), YNP("ynp");

    public static @NotNull AgentType getDefault() {
        return YJP;
    }
    
    /**
     * The match is exact and case-sensitive: "ynp" gives YNP, while "YNP" or any unknown code
     * gives null.
     */
    public static @Nullable AgentType fromCode(@NotNull String code) {
        if (YJP.code.equals(code)) {
            return YJP;
        }
        if (YNP.code.equals(code)) {
            return YNP;
        }
        return null;
    }

    @NotNull private final String code;

    AgentType(@NotNull String code) {
        this.code = code;
    }

    public @NotNull String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getCode();
    }
    
}
