package de.cybenix.hierarchy;

import java.util.AbstractSet;

/**
 * A read-only set of long ids under a key. Membership is asked with a primitive id; a boxed
 * argument is answered the same way.
 */
public abstract class AbstractLongSet extends AbstractSet<Long> {

  public abstract boolean contains(long id);

  public abstract String getKey();

  @Override
  public boolean contains(Object o) {
    return o instanceof Long && contains(((Long) o).longValue());
  }

}
