/*
 * Base for the hierarchy's long sets, each labelled with a key derived from a collection of names.
 */
package de.cybenix.hierarchy;

import com.esotericsoftware.kryo.KryoSerializable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class KeyedLongSet extends AbstractLongSet implements KryoSerializable, Serializable {

  /**
   * Null when the no-argument constructor is used, until a subclass read assigns it.
   */
  protected String key;

  protected KeyedLongSet() {
    // default
  }

  public KeyedLongSet(Collection<String> keys) {
    // Sorting before joining makes the key independent of input order: {"b", "a"} and {"a", "b"}
    // both give "a=b".
    this.key = keys.stream().sorted().collect(Collectors.joining("="));
  }

  public abstract Set<Long> getValues();

  public abstract void fillInto(Set<Long> values);

  @Override
  public String getKey() {
    return key;
  }

}
