/*
 * Chooses the concrete row cell type when deserializing ConnectionDetailsRowInner. The object is
 * buffered as a tree and bound to RelationConnectionCell when it has a direction field, otherwise
 * to ConnectionObjectCellDTO. Registration in SemSpectServer is for the interface type, so binding
 * the tree to either concrete class uses that class's own deserializer.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.support.IterationUtil;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsRowInner;
import de.cybenix.semspect.server.view.rest.model.ConnectionObjectCellDTO;
import de.cybenix.semspect.server.view.rest.model.RelationConnectionCell;

import java.io.IOException;

public class ConnectionDetailsRowDeserializer
        extends JsonDeserializer<ConnectionDetailsRowInner> {

    public ConnectionDetailsRowInner deserializeRow(
            final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // Reading the full tree first lets the field check see keys in any order; direction counts
        // as present even when its value is null.
        final TreeNode node = p.getCodec().readTree(p);
        final ObjectCodec codec = p.getCodec();
        // we use direction to decide
        return IterationUtil.contains(node.fieldNames(), "direction")
                ? codec.treeToValue(node, RelationConnectionCell.class)
                : codec.treeToValue(node, ConnectionObjectCellDTO.class);
    }

    @Override
    public ConnectionDetailsRowInner deserialize(
            final JsonParser p, final DeserializationContext ctxt) throws IOException {
        return deserializeRow(p, ctxt);
    }
}
