/*
 * Turns a tree state into a node tree description DTO through the DtoFactory. requireType is asked
 * for a GroupTreeState and is given a supplier of a BadRequestException for any other kind of
 * state.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.treestate.GroupTreeState;
import de.cybenix.semspect.server.core.model.treestate.TreeState;
import de.cybenix.semspect.server.core.presentation.DtoFactory;

public class NodeTreeDescriptionActionImpl implements NodeTreeDescriptionAction {
	private final TreeState model;
	private final DtoFactory treeService;

	public NodeTreeDescriptionActionImpl(TreeState model, DtoFactory treeService) {
		this.model = model;
		this.treeService = treeService;
	}

	public NodeTreeDescriptionDTO buildNodeTreeDescription() {
		// The exception is built by a supplier, so it is only created when requireType invokes it.
		return treeService.getNodeTreeDescriptionFactory().create(model.requireType(GroupTreeState.class,
				() -> new BadRequestException("Requested treestate is a object. Must be group")
		));
	}

	@Override
	public DataTransferObject getDto() {
		return buildNodeTreeDescription();
	}
}
