/*
 * Turns a JSON array into a CategoryIdsDTO for Jackson: deserialize hands the parser to
 * parseCategoryIds, which reads the whole value as a tree and adds one list of ids per top-level
 * entry. A string entry becomes a one-element list and an array entry becomes a list of its
 * strings, so ["a", ["b", "c"]] yields [a] and then [b, c].
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryIdsDeserializer extends JsonDeserializer<CategoryIdsDTO> {

    public CategoryIdsDTO parseCategoryIds(JsonParser p, DeserializationContext ctxt) throws IOException {
        ObjectCodec codec = p.getCodec();
        JsonNode node = codec.readTree(p);
        // A top-level object, string or number is rejected before anything is built, while an
        // empty array yields an empty result.
        if (!node.isArray()) {
            throw new JsonParseException(p, "expected array");
        }
        CategoryIdsDTO result = new CategoryIdsDTO();
        for (JsonNode categoryIdEntryNode : node) {
            List<String> categoryIds;
            if (categoryIdEntryNode.isArray()) {
                categoryIds = new ArrayList<>();
                for (JsonNode categoryIdNode : categoryIdEntryNode) {
                    if (categoryIdNode.isTextual()) {
                        categoryIds.add(categoryIdNode.asText());
                    } else {
                        // Nested arrays and non-string values inside an entry fail here, so
                        // entries nest at most one level deep.
                        throw new JsonParseException(p, "expected string");
                    }
                }
            } else if (categoryIdEntryNode.isTextual()) {
                // singletonList gives an immutable list, unlike the ArrayList built for array
                // entries; an empty inner array still adds an empty list.
                categoryIds = Collections.singletonList(categoryIdEntryNode.asText());
            } else {
                throw new JsonParseException(p, "expected string or array");
            }
            result.add(categoryIds);
        }

        return result;
    }

    @Override
    public CategoryIdsDTO deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return parseCategoryIds(p, ctxt);
    }
}
