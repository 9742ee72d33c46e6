/*
 * Jackson deserializer that chooses the FiltersInner subtype by the shape of "fieldId". An array
 * means a filter over several columns, and anything else means a single column. The buffered tree
 * is then bound to that DTO.
 */
package de.cybenix.semspect.server.view.rest;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.view.rest.model.FiltersInner;
import de.cybenix.semspect.server.view.rest.model.MultiColumnFilterDTO;
import de.cybenix.semspect.server.view.rest.model.SingleColumnFilterDTO;

public class FiltersInnerDeserializer extends JsonDeserializer<FiltersInner> {
    @Override
    public FiltersInner deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);
        TreeNode fieldId = node.get("fieldId");
        ObjectCodec oc = p.getCodec();
        // For example, "fieldId": ["a","b"] yields MultiColumnFilterDTO and "fieldId": "a" yields
        // SingleColumnFilterDTO. A missing fieldId gives null here, which throws
        // NullPointerException.
        if (fieldId.isArray()) {
            return oc.treeToValue(node, MultiColumnFilterDTO.class);
        } else {
            return oc.treeToValue(node, SingleColumnFilterDTO.class);
        }
    }
}
