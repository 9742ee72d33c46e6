/*
 * Builds FormatCodec instances for DTOs wrapped with a format version. Each builder asks the
 * ClientFactory for a Reader of the wrapped type and hands it to a DtoCodec. codecWithDefault
 * layers a DefaultingCodec on top, so empty input deserializes to a supplied value. listCodec
 * wraps an existing list reader instead.
 */
package de.cybenix.semspect.server.core.persistence;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.exception.EmptyDataException;
import de.cybenix.semspect.server.core.json.ClientFactory;
import de.cybenix.semspect.server.core.json.Reader;
import de.cybenix.semspect.server.core.model.datatransferobject.DTOWithFormatVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class CodecFactory {

  /**
   * Wraps an already built reader of versioned DTO lists; no ClientFactory lookup takes place
   * here.
   */
  public static <T extends DataTransferObject> FormatCodec<Collection<T>> listCodec(Reader<DTOWithFormatVersion.List<T>> reader) {
    return new ListCodec<>(reader);
  }

  public static <T extends DataTransferObject> FormatCodec<T> codecWithDefault(ClientFactory factory, TypeReference<DTOWithFormatVersion<T>> type, Supplier<T> fallback) {
    // EmptyDataException::new is the exception factory handed to the delegate. Any
    // EmptyDataException raised by the delegate's deserialize is then turned into the supplier's
    // value by DefaultingCodec.
    FormatCodec<T> delegate = codecWithFallback(factory, type, EmptyDataException::new);
    return new DefaultingCodec<>(delegate, fallback);
  }

  public static <T extends DataTransferObject> FormatCodec<T> codec(ClientFactory factory, TypeReference<DTOWithFormatVersion<T>> type) {
    // Passes a null exception factory, which the @Nullable parameter of codecWithFallback permits.
    return codecWithFallback(factory, type, null);
  }

  public static <T extends DataTransferObject, X extends EmptyDataException> FormatCodec<T> codecWithFallback(ClientFactory factory, TypeReference<DTOWithFormatVersion<T>> type, @Nullable Function<String, X> fallback) {
    Reader<DTOWithFormatVersion<T>> reader = factory.readerFor(type);
    return new DtoCodec<>(reader, fallback, factory);
  }

  private static boolean isBlank(String content) {
    // Whitespace-only content counts as blank, e.g. "  \n" gives true; a null argument throws,
    // because trim is called on it.
    return content.trim().isEmpty();
  }

  private static <T extends DataTransferObject> T readDto(Reader<T> reader, String content) {
    return reader.read(content);
  }

}
