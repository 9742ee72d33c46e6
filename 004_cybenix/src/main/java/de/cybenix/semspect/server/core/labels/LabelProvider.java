package de.cybenix.semspect.server.core.labels;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.graph.Node2;

/**
 * Module that turns graph nodes and dossier items or entries into text meant for display.
 */
public interface LabelProvider extends Module {

	/** 
	 * Returns a descriptive label for the object represented by this concept.
	 */
	String labelOf (Node2 concept);
	
	/**
	 * Returns a human-readable representation of a dossier property. 
	 */
	String describe (PlainDossierQuery dossierItem);
	
	/**
	 * Overload for a whole DossierEntry; like the PlainDossierQuery variant, it returns a human-readable
	 * string.
	 */
	String describe (DossierEntry dossierEntry);
	
}
