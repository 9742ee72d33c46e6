/*
 * Jackson deserializer that reads a field object as a tree, takes its "type" text and binds the
 * same tree to the matching concrete field class, so a list of mixed fields is read back into
 * their own subclasses. deserialize only delegates to parseField.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;

import de.cybenix.semspect.server.core.error.ServerError;

import java.io.IOException;

public class DossierFieldDeserializer extends JsonDeserializer<AbstractDossierFieldDTO<?,?>> {

    /**
     * Picks the concrete field DTO class from the "type" property of the JSON node.
     */
    public AbstractDossierFieldDTO<?,?> parseField(JsonParser parser, DeserializationContext context) throws IOException {
        TreeNode root = parser.getCodec().readTree(parser);
        // A missing "type" gives null here and a NullPointerException on asText; a non-text value
        // fails the cast.
        String type = ((TextNode)root.get("type")).asText();

        AbstractDossierFieldDTO<?,?> field;
        ObjectCodec codec = parser.getCodec();

        switch(type) {

            case "datetime":
                field = codec.treeToValue(root, DossierFieldDateTimeDTO.class);
                break;

            case "number":
                field = codec.treeToValue(root, DossierFieldNumberDTO.class);
                break;

            // All three labels bind to the same string field class.
            case "string":
            case "text":
            case "email":
                field = codec.treeToValue(root, DossierFieldStringDTO.class);
                break;

            case "image":
                field = codec.treeToValue(root, DossierFieldImageDTO.class);
                break;

            case "url":
                field = codec.treeToValue(root, DossierFieldUrlDTO.class);
                break;

            // Any other label, including case variants such as "URL", ends parsing with a
            // ServerError.
            default:
                throw new ServerError("Unknown field type: " + type);

        }

        return field;
    }

    @Override
    public AbstractDossierFieldDTO<?,?> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        return parseField(parser, context);
    }
}
