/*
 * Node cell holding plain strings: each added value is stored as its Objects.toString text, so
 * null is stored as "null".
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;

public class StringNodeDetailsCellDTO
	extends AbstractValueNodeDetailsCellDTO<String>
{

	public StringNodeDetailsCellDTO()
	{
		super(Converters.nullSafeStringConverter());
	}
}
