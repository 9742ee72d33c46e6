/*
 * A two-argument function that also carries the filter marker type.
 */
package de.cybenix.semspect.server.core.mapping;

import java.util.function.BiFunction;

public interface BiMapper<I1, I2, O> extends FilterMarker, BiFunction<I1, I2, O>
{

}
