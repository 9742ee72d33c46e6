/*
 * Creates dossier specs for single views and list views of a selection, with string options that
 * switch on extra output.
 */
package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;

import java.util.Collection;

public interface ViewFactory {

	/**
	 * Passing this string among the options sets the object-id flag of the created spec; matching
	 * is by ArrayUtils.contains.
	 */
	public static final String OBJECT_ID_OPTION = "GET_OBJECT_ID";
	
	public static final String PREDECESSOR_COUNT_OPTION = "GET_PREDECESSOR_COUNT";
	
	/**
	 * Shortcut that applies no dossier filtering.
	 */
	public default SingleSpec createView (Selection selection, String... options) {
		return createView(selection, DossierFilter.ACCEPT_ALL, options);
	}
	
	public SingleSpec createView (Selection selection, DossierFilter dossierFilter, String... options);

	public DossierSpec<?> createListView (Selection selection, Collection<Concept> objectConcepts, String... options);
	
}
