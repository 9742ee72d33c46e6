/*
 * Orders concepts for the list of label definitions; the default sorts them by natural order into
 * a new list.
 */
package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public interface LabelOrder {

	public static final LabelOrder DEFAULT_ORDER = coll -> coll.stream().sorted().collect(Collectors.toList());
	
	List<Concept> order (Collection<Concept> conceptCollection);
	
}
