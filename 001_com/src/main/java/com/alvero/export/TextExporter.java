package com.alvero.export;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.support.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Line-list export of string objects.
 */
public class TextExporter {

    /**
     * Writes one line per string object to the specified output file.
     *
     * <p>Encoding in the output file for an incoming character is the first matching rule in table order:
     *
     * <ul>
     *   <li>0x0a ({@code \n}) → code sequence {@code "\n"}
     *   <li>0x0d ({@code \r}) → code sequence {@code "\r"}
     *   <li>0x5c ({@code \})  → code sequence {@code "\\"}
     *   <li><em>else</em>        → the character itself
     * </ul>
     *
     * @param output destination for the encoded string lines
     */
    public static void exportLines(@NotNull HeapSnapshot snapshot, @NotNull File output) {
        try {
            // Closing the writer flushes the buffered stream, and a failure on close is rethrown
            // too.
            try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(output)), StringUtils.CHARSET)) {
                final int enumLimit = snapshot.getScratchSet().getCapacity();
                String text;
                // Ids run from 1 to capacity - 1; id 0 is never read.
                for (int sid = 1; sid < enumLimit; sid++) {
                    if (snapshot.isStringObject(sid)) {
                        text = snapshot.readString(sid, true);
                        // Skipped strings write no line, so line numbers do not map to ids.
                        if (text == null)
                            continue;
                        for (int t = 0, txtLimit = text.length(); t < txtLimit; t++) {
                            final char codeUnit = text.charAt(t);
                            // Escaping the backslash too keeps the encoding reversible: a real
                            // newline becomes \n, while a literal backslash followed by n becomes
                            // \\n. Every string stays on one line, and other control characters
                            // pass through.
                            if (codeUnit == '\n')
                                writer.write("\\n");
                            else if (codeUnit == '\r')
                                writer.write("\\r");
                            else if (codeUnit == '\\')
                                writer.write("\\\\");
                            else
                                writer.write(codeUnit);
                        }
                        // Always \n, not the platform line separator.
                        writer.write("\n");
                    }
                }
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
