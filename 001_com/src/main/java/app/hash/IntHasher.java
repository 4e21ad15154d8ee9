package app.hash;

/**
 * The hash strategy of an int hash table: a table of ints hashes its keys through one of these.
 */
public interface IntHasher {
  int hashKey(int key);
}
