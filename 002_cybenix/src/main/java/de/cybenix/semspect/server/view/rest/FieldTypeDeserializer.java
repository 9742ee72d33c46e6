/*
 * A Jackson deserializer that maps a dossier field's "type" string to its concrete DossierField
 * class. The object is read into a tree, its type text is switched on, and the tree is bound to
 * the matching class. A type with no case fails with a ConfigurationException rather than a
 * Jackson error.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.view.rest.model.DatetimeField;
import de.cybenix.semspect.server.view.rest.model.DossierField;
import de.cybenix.semspect.server.view.rest.model.DossierFieldNumber;
import de.cybenix.semspect.server.view.rest.model.DossierFieldString;
import de.cybenix.semspect.server.view.rest.model.DossierFieldUrl;
import de.cybenix.semspect.server.view.rest.model.ImageField;

import java.io.IOException;

public class FieldTypeDeserializer extends JsonDeserializer<DossierField> {

    @Override
    public DossierField deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        TreeNode node = p.getCodec().readTree(p);

        // The type member must be a JSON string. A number or object here fails the TextNode cast,
        // and a missing member makes get return null.
        var type = ((TextNode) node.get("type")).asText();

        ObjectCodec oc = p.getCodec();
        return switch (type) {
            // Three type names share one class, so "email", "text" and "string" all bind to
            // DossierFieldString.
            case "email", "text", "string" -> oc.treeToValue(node, DossierFieldString.class);
            case "url" -> oc.treeToValue(node, DossierFieldUrl.class);
            case "image" -> oc.treeToValue(node, ImageField.class);
            case "number" -> oc.treeToValue(node, DossierFieldNumber.class);
            case "datetime" -> oc.treeToValue(node, DatetimeField.class);
            // The match is exact and case-sensitive, so "URL" or "Number" lands here.
            default -> throw new ConfigurationException("Unknown field type: " + type);
        };
    }
}
