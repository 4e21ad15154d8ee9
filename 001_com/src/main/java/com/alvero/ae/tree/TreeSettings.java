/*
 * Reads the auto-expand depth once at class load from a system property, defaulting to 5.
 */
package com.alvero.ae.tree;

import com.alvero.support.SystemProperties;

public final class TreeSettings
{

    public static final int autoExpandDepth;


    static {
        autoExpandDepth = SystemProperties.getIntProperty("yk.autoExpandDepth", 5);
    }

}
