/*
 * Writes the name of each used heap address to a text file, one per line, in the encoding given by
 * Strings.ENCODING. Addresses run from 1 up to but excluding the index capacity, so address 0 is
 * never visited, and a used address whose name is null writes nothing.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.support.Strings;
import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class TableTextWriter {

  @SneakyThrows
  public static void writeTable(@NotNull Heap heap, @NotNull File file) {
    if (heap == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (file == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.ENCODING)) {
      int maxValue = heap.getIndex().getCapacity();
      for (int address = 1; address < maxValue; address++) {
        if (heap.isUsed(address)) {
          String name = heap.getName(address, true);
          if (name != null) {
            int length = name.length();
            // one entry per line, so line breaks and backslashes are escaped
            for (int i = 0; i < length; i++) {
              final char c = name.charAt(i);
              // For example, a name made of a, a line break, b, a backslash and c is written as
              // a\nb\\c, so the only real newlines in the file are the entry separators.
              if (c == '\n')
                writer.write("\\n");
              else if (c == '\r')
                writer.write("\\r");
              else if (c == '\\')
                writer.write("\\\\");
              else
                writer.write(c);
            }
            writer.write("\n");
          }
        }
      }
    }
  }
}
