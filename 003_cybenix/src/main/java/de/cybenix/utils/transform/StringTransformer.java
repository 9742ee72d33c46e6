/*
 * Adds single-string encode and decode to the object transform and invert operations it inherits.
 */
package de.cybenix.utils.transform;

import de.cybenix.utils.codec.Inverter;
import de.cybenix.utils.codec.Transformer;

public interface StringTransformer extends Inverter<Object>, Transformer<Object> {

  String encode(String arg);

  String decode(String arg);

}
