/*
 * Bad request for an id that is absent from a tree state. One overload takes a string id with a
 * TreeStateNodeDTO, the other an Identifier with a TreeLookup.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;

public class TreeStateNodeNotFoundException extends BadRequestException {

    /**
     * %s uses each argument's toString and prints null as null, so null arguments still produce a
     * message.
     */
    public TreeStateNodeNotFoundException(String id, TreeStateNodeDTO node) {
        super(String.format("Id %s not in treestate %s", id, node));
    }

    public TreeStateNodeNotFoundException(Identifier id, TreeLookup treeLookup) {
        super(String.format("Id %s not in treestate %s", id, treeLookup));
    }
}
