/*
 * Jackson deserializer that buffers one node cell as a tree and binds it to the object cell class
 * or the string cell class, depending on whether a categoryIds field exists.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.support.IterationUtil;

import java.io.IOException;

public class NodeCellDeserializer extends JsonDeserializer<AbstractNodeDetailsCellDTO<?, ?>>
{
	public AbstractNodeDetailsCellDTO<?, ?> parseNodeCell(JsonParser p, DeserializationContext ctxt) throws IOException
	{
		// The tree has to be read before field names are inspected, because the streaming parser
		// passes over each field only once.
		TreeNode tree = p.getCodec().readTree(p);

		ObjectCodec c = p.getCodec();

		// object cells carry category ids, all other cells are plain string cells
		if(IterationUtil.contains(tree.fieldNames(), "categoryIds"))
		{
			return c.treeToValue(tree, ObjectNodeDetailsCellDTO.class);
		}
		else
		{
			// Any object without categoryIds, even an empty one, becomes a string cell, whose
			// values go through the null-safe string converter.
			return c.treeToValue(tree, StringNodeDetailsCellDTO.class);
		}
	}

	@Override
	public AbstractNodeDetailsCellDTO<?, ?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
	{
		return parseNodeCell(p, ctxt);
	}
}
