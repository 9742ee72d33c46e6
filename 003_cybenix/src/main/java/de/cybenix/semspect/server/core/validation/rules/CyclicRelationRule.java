/*
 * Rejects a view whose definition leads back to the view's own id when its referenced categories
 * are followed. It does this by starting a CycleDetectionVisitor on the resolved definition.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;

public class CyclicRelationRule implements Validator<CustomCategoryView, SemspectException> {

	private final CategoryGraph ontology;

	public CyclicRelationRule(CategoryGraph ontology) {
		this.ontology = ontology;
	}

	@Override
	public void verify(CustomCategoryView view) {
		Identifier targetCategory = view.getId().orElseThrow(MissingValueException::new);
		// Each call creates a new visitor, so each check starts with its own empty path stack.
		new CycleDetectionVisitor(targetCategory, ontology)
				.visitChoice(view.resolveDefinition());
	}
}
