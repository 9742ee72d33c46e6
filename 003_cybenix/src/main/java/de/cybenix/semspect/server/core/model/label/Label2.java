/*
 * Label kind that visitors dispatch on and that may map a value of type DT to a set of label
 * strings.
 */
package de.cybenix.semspect.server.core.model.label;

import java.util.Set;

public interface Label2<DT> {
	<T> T accept(LabelVisitor<T> visitor);
	Set<String> toLabelSet(DT datatype);
}
