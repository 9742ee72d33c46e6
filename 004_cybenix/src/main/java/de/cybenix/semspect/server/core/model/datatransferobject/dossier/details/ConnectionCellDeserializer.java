/*
 * Jackson deserializer that reads one connection cell as a tree, then picks the concrete cell
 * class from the field names present before binding the tree to that class.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.cybenix.semspect.server.core.support.IterationUtil;

import java.io.IOException;

public class ConnectionCellDeserializer extends JsonDeserializer<AbstractConnectionDetailsCellDTO<?>>
{
	public AbstractConnectionDetailsCellDTO<?> parseConnectionCell(JsonParser p, DeserializationContext ctxt) throws IOException
	{
		// Reading the whole object first lets its field names be inspected in any order before the
		// target type is chosen.
		TreeNode tree = p.getCodec().readTree(p);

		ObjectCodec c = p.getCodec();

		// the concrete cell type is chosen by the fields present in the JSON object
		if(IterationUtil.contains(tree.fieldNames(), "side"))
		{
			// side is tested before id because object cells carry both fields; an object with side
			// and id binds here, not as a relation cell.
			return c.treeToValue(tree, ConnectionObjectCellDTO.class);
		}
		else if(IterationUtil.contains(tree.fieldNames(), "id"))
		{
			// id without side means a relation cell.
			return c.treeToValue(tree, RelationConnectionCellDTO.class);
		}
		else
		{
			// With neither side nor id present, the cell binds as a plain label-and-description
			// cell.
			return c.treeToValue(tree, ConnectionCellImplDTO.class);
		}
	}

	@Override
	public AbstractConnectionDetailsCellDTO<?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
	{
		return parseConnectionCell(p, ctxt);
	}
}
