/*
 * Base for exploration code that needs the store's indices. The constructor pulls every handle
 * once from the given connection finder and its index access, so each subclass works with one set
 * of index, id manager, representative index, term dictionary, class context and property
 * reasoner.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.semspect.store.indices.property.CtcIndices;

public abstract class ExplorationContext {
	final protected CtcIndices indices;
	final protected CtcConnectionManager connectionManager;
	final protected ConnectionFinder connectionFinder;
	final protected CtcRepresentativeIndex ctcRepresentativeIndex;
	final protected TermDictionary idResolver;
	final protected AbstractHierarchy ontology;
	final protected ClassHierarchy propertyHierarchy;

	public ExplorationContext(ConnectionFinder connectionFinder) {
		this.indices = connectionFinder.getIndexAccess();
		this.connectionManager = indices.getIdManager();
		this.connectionFinder = connectionFinder;
		this.ctcRepresentativeIndex = connectionFinder.getCtcRepresentativeIndex();
		this.idResolver = indices.getDictionary();
		// The class context is cast to AbstractHierarchy; a context of any other type fails here
		// with a ClassCastException.
		this.ontology = (AbstractHierarchy) indices.getContext();
		this.propertyHierarchy = indices.getReasoner();
	}
}
