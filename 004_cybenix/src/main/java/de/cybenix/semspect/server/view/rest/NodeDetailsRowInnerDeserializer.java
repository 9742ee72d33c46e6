/*
 * Jackson deserializer that picks the NodeDetailsRowInner subtype by checking whether the object
 * has a "categoryIds" property. With that property it binds to the object-cell DTO, and without it
 * to the value-cell DTO. Only the key's presence counts, not its value.
 */
package de.cybenix.semspect.server.view.rest;

import java.io.IOException;
import java.util.Iterator;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.support.IterationUtil;
import de.cybenix.semspect.server.view.rest.model.NodeDetailsRowInner;
import de.cybenix.semspect.server.view.rest.model.ObjectNodeDetailsCellDTO;
import de.cybenix.semspect.server.view.rest.model.ValueNodeDetailsCellDTO;

public class NodeDetailsRowInnerDeserializer extends JsonDeserializer<NodeDetailsRowInner> {
    @Override
    public NodeDetailsRowInner deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);
        ObjectCodec oc = p.getCodec();
        Iterator<String> fieldNames = node.fieldNames();
        // The iterator is used once for this lookup. An object with "categoryIds": [] or null
        // still counts as having the field.
        boolean categoryField = IterationUtil.contains(fieldNames, "categoryIds");
        if (categoryField) {
            return oc.treeToValue(node, ObjectNodeDetailsCellDTO.class);
        } else {
            return oc.treeToValue(node, ValueNodeDetailsCellDTO.class);
        }
    }
}
