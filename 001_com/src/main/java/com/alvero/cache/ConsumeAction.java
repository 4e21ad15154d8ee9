/*
 * Wraps a void callback as a Visitor that always continues iteration.
 */
package com.alvero.cache;

import app.hash.Visitor;

public abstract class ConsumeAction<T>
  implements Visitor<T>
{
  protected abstract void accept(T value);
  
  @Override
  public boolean execute(T value)
  {
    accept(value);
    return true;
  }
}
