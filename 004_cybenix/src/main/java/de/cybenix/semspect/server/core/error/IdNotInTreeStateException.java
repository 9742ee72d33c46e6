/*
 * Bad-request exception for an id absent from a tree state. One constructor takes a string id with
 * a DTO; the other takes an Identifier with a TreeStateNode2. Both format their arguments through
 * toString.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.pattern.TreeStateNode2;

public class IdNotInTreeStateException extends BadRequestException {
	public IdNotInTreeStateException(String id, TreeStateNodeDTO dto) {
		super(String.format("Id %s not in treestate %s", id, dto));
	}

	public IdNotInTreeStateException(Identifier traversalId, TreeStateNode2 treeState) {
		super(String.format("Id %s not in treestate %s", traversalId, treeState));
	}
}
