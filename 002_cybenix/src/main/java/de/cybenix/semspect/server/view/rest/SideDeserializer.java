/*
 * A Jackson deserializer for the abstract ConnectionHeader. It reads the object into a tree and
 * checks for a side key. If the key is present it binds a ConnectionDetailsObjectHeaderDTO, and
 * otherwise a HeaderDTO2. Both branches bind that same tree through the parser's codec.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.serialization.JsonNodes;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsObjectHeaderDTO;
import de.cybenix.semspect.server.view.rest.model.ConnectionHeader;
import de.cybenix.semspect.server.view.rest.model.HeaderDTO2;

import java.io.IOException;

public class SideDeserializer extends JsonDeserializer<ConnectionHeader> {

    @Override
    public ConnectionHeader deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);

        ObjectCodec oc = p.getCodec();


        // Only the key names are checked, so a side key of any value, null included, selects the
        // connection-details header.
        if (JsonNodes.contains(node.fieldNames(), "side")) {
            return oc.treeToValue(node, ConnectionDetailsObjectHeaderDTO.class);
        } else {
            return oc.treeToValue(node, HeaderDTO2.class);
        }
    }
}
