package com.alvero.cms.attributes;

/**
 * Attribute of specific event.
 */
public interface Attribute {
}
