/*
 * Counts the objects of a definition through the count provider and wraps the number in an
 * ObjectCountDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.count.CountProvider;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ObjectCountDTO;

public class ObjectCountComputation implements ObjectCountAction {
	private final Definition definition;
	private final CountProvider countProvider;

	ObjectCountComputation(Definition definition, CountProvider countProvider) {
		this.definition = definition;
		this.countProvider = countProvider;
	}

	public ObjectCountDTO countObjects() {
		// The definition is cast to Node2 for the provider; a definition that is not a Node2 fails
		// here with ClassCastException.
		return new ObjectCountDTO(countProvider.count((Node2) definition));
	}

	@Override
	public DataTransferObject execute() {
		return countObjects();
	}
}
