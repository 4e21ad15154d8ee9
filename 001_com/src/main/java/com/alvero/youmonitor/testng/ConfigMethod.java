/*
 * A TestNG method event built with an annotation kind. The base class uses that kind to describe
 * it as a configuration method rather than a test method.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;

public class ConfigMethod extends TestMethodBase {
    public ConfigMethod(long timeStamp,
                        @NotNull String className,
                        @NotNull String methodName,
                        @NotNull String annotation) {
        super(timeStamp, annotation, className, methodName);
    }
}
