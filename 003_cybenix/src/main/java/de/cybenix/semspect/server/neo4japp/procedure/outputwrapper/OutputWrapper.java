/*
 * Converts a QueryResult into a stream of OWObject records, and extract, the ResultExtractor entry
 * point, just returns that stream. Results flagged by isErrorBody give one record per CSV item,
 * each marked as partial content. Every other result gives a single record with the status code,
 * the status text and a converted body. The JSON converter made by create is shared by all toBody
 * calls.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import de.cybenix.semspect.server.core.error.MissingParameterMappingError;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.CsvStreamable;
import de.cybenix.semspect.server.core.request.QueryResult;
import de.cybenix.semspect.server.core.request.ResultExtractor;

import java.util.List;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class OutputWrapper implements ResultExtractor {

  private final BaseConverter converter;

  private OutputWrapper(BaseConverter converter) {
    this.converter = converter;
  }

  public static OutputWrapper create() {
    return new OutputWrapper(ConverterFactory.createJsonConverter());
  }

  public Stream<OWObject> mapResult(final QueryResult queryResult) {
    Logger.debug("Mapping query result {}", queryResult);
    // A flagged body must be a CSVDTO or implement CsvStreamable, because mapStreamed casts it
    // without checking.
    if (queryResult.isErrorBody()) {
      return mapStreamed(queryResult);
    }

    OWObject output = new OWObject()
        .setStatus(queryResult.getStatusCode())
        .setStatusText(queryResult.getStatusText())
        .setBody(toBody(queryResult.getBody()));
    Logger.debug("Output is {}", output);
    return Stream.of(output);
  }

  private Stream<OWObject> mapStreamed(QueryResult queryResult) {
    if (queryResult.getBody() instanceof CSVDTO) {
      return mapCsv(queryResult);
    }
    // Unlike mapCsv, each streamed item goes through toBody here, so it must be null, the EMPTY
    // instance, a List, a DataTransferObject or a String.
    return ((CsvStreamable) queryResult.getBody()).getCSVStream()
        .map(this::toBody)
        .map(content -> new OWObject().setPartialContent().setBody(content));
  }

  private Stream<OWObject> mapCsv(final QueryResult result) {
    CSVDTO dto = (CSVDTO) result.getBody();
    return dto.getCSVStream()
        .map(line -> new OWObject().setBody(line).setPartialContent());
  }

  private Object toBody(Object in) {
    // EMPTY is compared by identity, so only that exact instance becomes a null body.
    if (in == null || in == DataTransferObject.EMPTY) {
      return null;
    }

    // The List test runs first, so a value that is both a List and a DataTransferObject is
    // converted as a list.
    if (in instanceof List) {
      try {
        return converter.convert(in, new MapListTypeReference(this));
      } catch (IllegalArgumentException e) {
        // fall back to a second target type if the first conversion is rejected
        return converter.convert(in, new StringListTypeReference(this));
      }
    } else if (in instanceof DataTransferObject) {
      return converter.convert(in, new MapTypeReference(this));
    } else if (in instanceof String) {
      return in;
    }

    // Any other type, such as a Map or a number, ends in MissingParameterMappingError naming its
    // class.
    throw new MissingParameterMappingError(in.getClass().getName());
  }

  @Override
  public Object extract(QueryResult result) {
    return this.mapResult(result);
  }
}
