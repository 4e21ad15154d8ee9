/*
 * Static entry points that throw IllegalArgumentException for a null trace file and otherwise hand
 * the file, plus the comment text for writes, to e.a; writing can throw IOException.
 */
package com.alvero.api;

import com.alvero.b.e;

import java.io.File;
import java.io.IOException;

public class AnnotationsImpl {
    public static String readAnnotation(File traceFile) {
        if (traceFile == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        File file = traceFile;
        return e.a(file);
    }

    public static void writeAnnotation(File traceFile, String comment) throws IOException {
        if (traceFile == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        File file = traceFile;
        e.a(file, comment);
    }
}
