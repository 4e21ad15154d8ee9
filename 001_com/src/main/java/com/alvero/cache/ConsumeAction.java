package com.alvero.cache;

import a.a.by;

public abstract class ConsumeAction<T>
  implements by<T>
{
  protected abstract void accept(T value);
  
  @Override
  public boolean execute(T value)
  {
    // Adapts a void callback to the boolean-returning visitor; returning true always continues
    // iteration.
    accept(value);
    return true;
  }
}
