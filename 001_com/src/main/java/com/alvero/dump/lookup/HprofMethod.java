/*
 * Value object naming a method by class name, method name, signature and optional source file;
 * equals and hashCode both cover all four fields, so instances work as hash keys.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HprofMethod {
	@NotNull
	public final String name;
	@NotNull
	public final String signature;
	@NotNull
	public final String className;
	@Nullable
	public final String sourceFile;

	public HprofMethod(@NotNull String className, @NotNull String methodName, @NotNull String methodSignature, @Nullable String sourceFileName) {
		this.name = methodName;
		this.signature = methodSignature;
		this.className = className;
		// The source file passes through StringUtils.normalize and may be null; equality compares
		// the normalized value.
		this.sourceFile = StringUtils.normalize(sourceFileName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HprofMethod that = (HprofMethod) o;

		if (!className.equals(that.className)) return false;
		if (!name.equals(that.name)) return false;
		if (!signature.equals(that.signature)) return false;
		return Objects.equals(sourceFile, that.sourceFile);
	}

	@Override
	public int hashCode() {
		return MathUtils.combineHash(name.hashCode(), signature.hashCode(), className.hashCode(), Objects.hashCode(sourceFile));
	}

	@Override
	public String toString() {
		// Includes the identity hash, so two equal instances print differently.
		return "HprofMethod@" + Integer.toHexString(System.identityHashCode(this)) + "{" +
				"class=" + className +
				" name=" + name +
				" signature=" + signature +
				" source=" + sourceFile +
				"}";
	}
}
