/*
 * Supplies shared Converter2 instances that turn arbitrary values into strings, image DTOs or URL
 * DTOs, each built from the value's toString text.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.ImageDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.UrlDTO;

import java.util.Objects;

public class Converters
{
	/**
	 * Every converted image gets the fixed alt text "Image", whatever the value was.
	 */
	private static final Converter2<ImageDTO> imageConverter = value -> new ImageDTO().setImage(value.toString()).setAlt("Image");
	private static final Converter2<UrlDTO> urlConverter = value -> new UrlDTO().setUrl(value.toString()).setLabel(value.toString());

	public static Converter2<String> nullSafeStringConverter()
	{
		// Objects.toString returns the text "null" for a null value instead of throwing.
		return Objects::toString;
	}

	public static Converter2<String> stringConverter()
	{
		// Object::toString dereferences the value, so a null input throws NullPointerException.
		return Object::toString;
	}

	public static Converter2<ImageDTO> imageConverter()
	{
		return imageConverter;
	}
	
	public static Converter2<UrlDTO> urlConverter()
	{
		return urlConverter;
	}
}
