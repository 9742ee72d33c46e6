/*
 * A Jackson deserializer for the abstract ConnectionObjectCellType. It reads the object into a
 * tree and checks for a direction key. If the key is present it binds a RelationConnectionCell,
 * and otherwise a ConnectionObjectCellDTO. Both branches bind the same tree through the parser's
 * codec.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.serialization.JsonNodes;
import de.cybenix.semspect.server.view.rest.model.ConnectionObjectCellDTO;
import de.cybenix.semspect.server.view.rest.model.ConnectionObjectCellType;
import de.cybenix.semspect.server.view.rest.model.RelationConnectionCell;

import java.io.IOException;

public class DirectionDeserializer extends JsonDeserializer<ConnectionObjectCellType> {

    @Override
    public ConnectionObjectCellType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);

        ObjectCodec oc = p.getCodec();


        // The mere presence of a direction key decides the subtype. Its value plays no part here
        // and is only read later, when the chosen class is bound.
        if (JsonNodes.contains(node.fieldNames(), "direction")) {
            return oc.treeToValue(node, RelationConnectionCell.class);
        } else {
            return oc.treeToValue(node, ConnectionObjectCellDTO.class);
        }
    }
}
