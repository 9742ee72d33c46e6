/*
 * Wraps a ClauseSet as one conjunction and forwards concept queries to it, with visitor dispatch
 * to visitConjunction.
 */
package de.cybenix.semspect.server.core.model.selection;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.Collection;

public interface Conjunction extends SelectionBase {
	/**
	 * A lambda that returns a new empty ClauseSetImpl on each getConjunction call; it is not a
	 * ConjunctionImpl, so it never equals one.
	 */
	Conjunction EMPTY = ClauseSetImpl::new;

	ClauseSet getConjunction();

	default Collection<Concept> atoms() {
		return getConjunction().atoms();
	}

	default Collection<Concept> atomsFor(CategoryLabeler parser) {
		return getConjunction().atomsFor(parser);
	}

	default  <T> T accept(final SelectionVisitor<T> visitor) {
		return visitor.visitConjunction(this);
	}

	/**
	 * Same as atoms; the name callers use.
	 */
	default Collection<Concept> concepts() {
		return atoms();
	}

	/**
	 * A second alias of atoms.
	 */
	default Collection<Concept> getConcepts() {
		return atoms();
	}
}
