/*
 * Jackson deserializer that picks the concrete DossierSectionFieldsInner subtype from the JSON
 * "type" property. It reads the whole object into a tree, looks at "type", and then binds the same
 * tree to the chosen DTO class through the parser's codec. A type it does not recognize ends
 * deserialization with a ServerError.
 */
package de.cybenix.semspect.server.view.rest;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.view.rest.model.DossierFieldDateTime;
import de.cybenix.semspect.server.view.rest.model.DossierFieldImageDTO;
import de.cybenix.semspect.server.view.rest.model.DossierFieldNumberDTO;
import de.cybenix.semspect.server.view.rest.model.DossierFieldString;
import de.cybenix.semspect.server.view.rest.model.DossierFieldUrlDTO;
import de.cybenix.semspect.server.view.rest.model.DossierSectionFieldsInner;

public class DossierSectionFieldsInnerDeserializer extends JsonDeserializer<DossierSectionFieldsInner> {
    @Override
    public DossierSectionFieldsInner deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The object is read into a tree first so that "type" can be inspected and the same
        // content can still be bound afterwards.
        TreeNode node = p.getCodec().readTree(p);
        // A missing "type" makes get return null, so asText throws NullPointerException. A
        // non-text value such as a number fails the TextNode cast.
        String type = ((TextNode) node.get("type")).asText();
        // the "type" property selects the concrete field class
        return switch (type) {
            // These three type values all map to the same string field class.
            case "string", "text", "email" -> {
                yield p.getCodec().treeToValue(node, DossierFieldString.class);
            }
            case "url" -> {
                yield p.getCodec().treeToValue(node, DossierFieldUrlDTO.class);
            }
            case "image" -> {
                yield p.getCodec().treeToValue(node, DossierFieldImageDTO.class);
            }
            case "number" -> {
                yield p.getCodec().treeToValue(node, DossierFieldNumberDTO.class);
            }
            case "datetime" -> {
                yield p.getCodec().treeToValue(node, DossierFieldDateTime.class);
            }
            // Any other value, for example "boolean", raises ServerError with the unrecognized
            // type string.
            default -> {
                throw new ServerError(type);
            }
        };

    }
}
