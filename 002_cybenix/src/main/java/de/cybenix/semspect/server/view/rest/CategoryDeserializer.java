/*
 * A Jackson deserializer that picks a concrete Category from the JSON object's keys. An object
 * with a categoryIds key becomes a CategoryIdsCategory, and any other object becomes a
 * ValueNodeDetailsCellDTO. The whole value is read into a tree first, so the keys can be checked
 * before a type is chosen. The same tree is then bound by the codec.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.serialization.JsonNodes;
import de.cybenix.semspect.server.view.rest.model.Category;
import de.cybenix.semspect.server.view.rest.model.CategoryIdsCategory;
import de.cybenix.semspect.server.view.rest.model.ValueNodeDetailsCellDTO;

import java.io.IOException;

public class CategoryDeserializer extends JsonDeserializer<Category> {

    @Override
    public Category deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);

        ObjectCodec oc = p.getCodec();


        // Only the key names are passed in, never their values, so the choice depends on whether
        // categoryIds is present, not on what it holds.
        if (JsonNodes.contains(node.fieldNames(), "categoryIds")) {
            return oc.treeToValue(node, CategoryIdsCategory.class);
        } else {
            return oc.treeToValue(node, ValueNodeDetailsCellDTO.class);
        }
    }
}
