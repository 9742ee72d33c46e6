/*
 * A Jackson deserializer that chooses between two filter models by the shape of fieldId. An array
 * value such as ["a","b"] gives a MultiColumnFilterDTO2, and any other value such as "a" gives a
 * SingleColumnFilterDTO2.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.view.rest.model.ModelMarker;
import de.cybenix.semspect.server.view.rest.model.MultiColumnFilterDTO2;
import de.cybenix.semspect.server.view.rest.model.SingleColumnFilterDTO2;

import java.io.IOException;

public class FieldIdDeserializer extends JsonDeserializer<ModelMarker> {

    @Override
    public ModelMarker deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);

        // The input must contain fieldId, because isArray is called on this result with no null
        // check.
        TreeNode fieldId = node.get("fieldId");


        ObjectCodec oc = p.getCodec();

        if (fieldId.isArray()) {
            return oc.treeToValue(node, MultiColumnFilterDTO2.class);
        } else {
            return oc.treeToValue(node, SingleColumnFilterDTO2.class);
        }
    }
}
