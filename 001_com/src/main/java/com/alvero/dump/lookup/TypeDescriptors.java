/*
 * Turns an HPROF type descriptor into a Java-style name: "[[Ljava/lang/String;" becomes
 * "java.lang.String[][]" and "[I" becomes "int[]".
 */
package com.alvero.dump.lookup;

import org.jetbrains.annotations.NotNull;

public class TypeDescriptors {
	public static String descriptorToName(@NotNull String descriptor) {
		StringBuilder builder = new StringBuilder(Math.max(descriptor.length() * 2, 16));

		// extract array dimensions
		int dim = 0;
		int length = descriptor.length();
		int i = 0;
		// Counts the leading '[' characters; at least one character must follow them, or the
		// charAt below throws StringIndexOutOfBoundsException.
		for (; i < length; i++) {
			if (descriptor.charAt(i) != '[')
				break;
			dim++;
		}
		// hprof uses a one-char descriptor for primitive types
		char ds = descriptor.charAt(i);
		if (i == descriptor.length() - 1) {
			switch (ds) {
				case 'B':
					builder.append("byte");
					break;
				case 'C':
					builder.append("char");
					break;
				case 'F':
					builder.append("float");
					break;
				case 'D':
					builder.append("double");
					break;
				case 'I':
					builder.append("int");
				break;
				case 'J':
					builder.append("long");
					break;
				case 'Z':
					builder.append("boolean");
					break;
				case 'S':
					builder.append("short");
					break;
				default:
					// An unrecognized single character is kept as it is.
					builder.append(descriptor.substring(i));
					break;
			}
		} else
			// otherwise, it's a 'descriptor' style string - Lpackage/name/TypeName;
		if (ds == 'L' && descriptor.endsWith(";"))
			builder.append(descriptor, i + 1, length - 1);
		else
			builder.append(descriptor.substring(i));

		// append array dimensions
		while (dim > 0) {
			builder.append("[]");
			dim--;
		}
		// Slashes become dots after the suffixes are added, so "java/lang/String" yields
		// "java.lang.String".
		for (int j = 0; j < builder.length(); j++)
			if (builder.charAt(j) == '/')
				builder.setCharAt(j, '.');
		return builder.toString();
	}

}
