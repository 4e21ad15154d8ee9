package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * System properties by name: each constant reads the property whose key is its name with '_' read as '.'.
 */
public enum Properties {
	user_home,
	os_name,
	os_arch,
	os_version,
	java_version,
	java_vendor,
	java_vm_name,
	java_vm_vendor,
	java_vm_version;

	@NotNull
	public String key() {
		// java_vm_name gives "java.vm.name", so a key that needs a real '_' cannot be a constant
		// here.
		return name().replace('_', '.');
	}

	/**
	 * The property value, or {@code defaultValue} when it is unset or cannot be read.
	 */
	public String value(@Nullable String defaultValue) {
		try {
			return System.getProperty(key(), defaultValue);
		}
		catch (SecurityException e) {
			return defaultValue;
		}
	}

	@NotNull
	public String valueNotNull() {
		String value = value(null);
		if (value == null)
			throw new IllegalStateException("System property " + key() + " is not set");
		return value;
	}

	/**
	 * The value itself, so that a constant can stand in a message; "null" when it is unset.
	 */
	@Override
	public String toString() {
		// String.valueOf turns an unset value (null) into the text "null".
		return String.valueOf(value(null));
	}
}
