package com.alvero.support;

/**
 * Container around a value which allows to modify it from different methods, e.g.:
 * <pre>
 *   PortHolder answer = new PortHolder(42);
 *   method(answer);
 *   return answer.getValue();
 * </pre>
 */
public class PortHolder {

  private int myValue;

  public PortHolder(int value) {
    myValue = value;
  }

  public PortHolder() {
    this(0);
  }

  public void set(int i) {
    myValue = i;
  }

  public void setValue(int i) { set(i); }

  /**
   * Plain int arithmetic, so it wraps on overflow.
   */
  public void add(int i) {
    myValue += i;
  }

  /**
   * Returns the value before incrementing: from 0 it returns 0 and then holds 1.
   */
  public int getAndIncrement() {
    return myValue++;
  }

  public void increment() {
    myValue++;
  }

  public int get() {
    return myValue;
  }

  public int getPort() {
    return myValue;
  }

  public void setPort(int port) {
    myValue = port;
  }

  public int getValue() {
    return myValue;
  }

  @Override
  public String toString() {
    return Integer.toString(myValue);
  }
}
