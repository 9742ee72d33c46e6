/*
 * Picks the concrete type for a connection-details header. The JSON object is read into a tree and
 * bound to ConnectionObjectHeaderDTO if it has a side field, otherwise to HeaderDTO.
 * SemSpectServer registers this deserializer for ConnectionDetailsDTOHeadersInner only, so binding
 * the tree to a concrete class uses that class's own deserializer instead of re-entering this one.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.support.IterationUtil;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsDTOHeadersInner;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsObjectHeaderDTO;
import de.cybenix.semspect.server.view.rest.model.HeaderDTO;

import java.io.IOException;

public class ConnectionDetailsHeadersDeserializer
        extends JsonDeserializer<ConnectionDetailsDTOHeadersInner> {

    public ConnectionDetailsDTOHeadersInner deserializeHeader(
            final JsonParser p, final DeserializationContext ctxt) throws IOException {
        // readTree consumes the whole current object, so the check sees every field regardless of
        // order; a side key with a null value still counts as present.
        final TreeNode node = p.getCodec().readTree(p);
        final ObjectCodec codec = p.getCodec();
        // we use side to decide between the two variations
        return IterationUtil.contains(node.fieldNames(), "side")
                ? codec.treeToValue(node, ConnectionDetailsObjectHeaderDTO.class)
                : codec.treeToValue(node, HeaderDTO.class);
    }

    @Override
    public ConnectionDetailsDTOHeadersInner deserialize(
            final JsonParser p, final DeserializationContext ctxt) throws IOException {
        return deserializeHeader(p, ctxt);
    }
}
