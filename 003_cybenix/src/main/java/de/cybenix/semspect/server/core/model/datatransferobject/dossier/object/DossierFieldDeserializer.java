/*
 * Reads a dossier field from JSON by first loading the whole object as a tree. It then picks the
 * concrete field class from the tree's "type" text and binds the tree to that class. deserialize
 * only forwards to readField.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.node.TextNode;

import de.cybenix.semspect.server.core.exception.ServerException;

import java.io.IOException;

public class DossierFieldDeserializer extends JsonDeserializer
{

  public AbstractDossierFieldDTO<?, ?> readField(final JsonParser jp, final DeserializationContext ctxt) throws IOException
  {
    final TreeNode tree = jp.getCodec().readTree(jp);
    // A missing "type" leaves typeNode null, and asText then throws NullPointerException. A
    // non-text type fails this cast with ClassCastException.
    final TextNode typeNode = (TextNode) tree.get("type");

    final String type = typeNode.asText();

    final ObjectCodec objectCodec = jp.getCodec();
    switch (type)
    {
      // email, text and string all map to the string field class.
      case "email":
      case "text":
      case "string": {
        return objectCodec.treeToValue(tree, DossierFieldStringDTO.class);
      }
      case "url": {
        return objectCodec.treeToValue(tree, DossierFieldUrlDTO.class);
      }
      case "image": {
        return objectCodec.treeToValue(tree, DossierFieldImageDTO.class);
      }
      case "number": {
        return objectCodec.treeToValue(tree, DossierFieldNumberDTO.class);
      }
      case "datetime": {
        return objectCodec.treeToValue(tree, DossierFieldDateTimeDTO.class);
      }
    }

    // Any other type text, such as "date", ends here.
    throw new ServerException("Unknown field type: " + type);
  }

  @Override
  public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
  {
    return readField(p, ctxt);
  }

}
