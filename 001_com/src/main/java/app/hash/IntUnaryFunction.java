package app.hash;

/**
 * Maps one int value to another int value.
 */
public interface IntUnaryFunction {
  int execute(int value);
}
