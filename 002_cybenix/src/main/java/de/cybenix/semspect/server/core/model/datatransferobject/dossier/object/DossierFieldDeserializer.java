/*
 * Jackson deserializer that reads a field object into a tree, looks at its "type" text and binds
 * the same tree to the matching concrete field class. deserialize only delegates to parse, so
 * parse is where the choice is made. Because the tree is read once and then converted with
 * treeToValue, the "type" property is still in the node the concrete class is bound from.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;

import de.cybenix.semspect.server.core.exception.ConfigurationException;

import java.io.IOException;

public class DossierFieldDeserializer extends JsonDeserializer<AbstractDossierFieldDTO<?, ?>>
{
    // picks the concrete field DTO by the "type" property
    public AbstractDossierFieldDTO<?, ?> parse(JsonParser jp, DeserializationContext ctx) throws IOException
    {
        final TreeNode node = jp.getCodec().readTree(jp);
        // If "type" is absent, get returns null and this line throws NullPointerException; a
        // non-text value fails the cast instead.
        final String type = ((TextNode) node.get("type")).asText();

        final ObjectCodec codec = jp.getCodec();

        // "string", "text" and "email" map to the string field class; "number", "datetime", "image"
        // and "url" to their own. Any other value throws ConfigurationException.
        switch (type) {
        case "string":
        case "text":
        case "email":
            return codec.treeToValue(node, DossierFieldStringDTO.class);
        case "image":
            return codec.treeToValue(node, DossierFieldImageDTO.class);
        case "url":
            return codec.treeToValue(node, DossierFieldUrlDTO.class);
        case "number":
            return codec.treeToValue(node, DossierFieldNumberDTO.class);
        case "datetime":
            return codec.treeToValue(node, DossierFieldDateTimeDTO.class);
        default:
            throw new ConfigurationException("Unknown field type: " + type);
        }
    }

    @Override public AbstractDossierFieldDTO<?, ?> deserialize(JsonParser jp, DeserializationContext ctx) throws IOException
    {
        return this.parse(jp, ctx);
    }
}
