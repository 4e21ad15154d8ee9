/*
 * Single-method contract through which SaveManager persists each registered object.
 */
package com.alvero.injection;

public interface Saveable {
    void save();
}
