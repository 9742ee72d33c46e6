/*
 * Supplies the Converter instances that turn a raw value into the element type of a dossier field:
 * plain text, exact decimal, image or URL. Each converter works from the value's toString form.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.ImageDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.UrlDTO;

import java.math.BigDecimal;
import java.util.Objects;

public class ValueConverters {

  /**
   * Every image value gets the fixed alt text "Image", and a null input fails on toString.
   */
  private static final Converter<ImageDTO> IMAGE_CONVERTER = object -> new ImageDTO().setImage(object.toString()).setAlt("Image");

  private static final Converter<UrlDTO> URL_CONVERTER = object -> new UrlDTO().setUrl(object.toString()).setLabel(object.toString());

  public static Converter<String> stringConverter() {
    return Objects::toString;
  }

  public static Converter<BigDecimal> bigDecimalConverter() {
    return object -> new BigDecimal(object.toString());
  }

  public static Converter<ImageDTO> imageConverter() {
    return IMAGE_CONVERTER;
  }

  public static Converter<UrlDTO> urlConverter() {
    return URL_CONVERTER;
  }

}
