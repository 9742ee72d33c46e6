/*
 * Declares read access to concepts: a total count, a stream of labeled instances of a category,
 * and the list of super categories for a model identifier.
 */
package de.cybenix.semspect.server.core.service.registry.query;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledObject;

import java.util.List;
import java.util.stream.Stream;

public interface ConceptQuery extends Module {

    long count();

    Stream<LabeledObject> instancesOf(Category2 concept);

    List<Category2> superConcepts(Identifier modelId);
}
