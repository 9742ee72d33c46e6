/*
 * Turns a QueryResult into a stream of OWObject records for output. A complete result yields one
 * record carrying the result's status, status text and converted body; a partial result yields one
 * 206 record per element of the body's CSV stream. Bodies are converted by an ObjectConverter
 * obtained once from ConverterProvider when create is called.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import de.cybenix.semspect.server.core.exception.UnsupportedTypeException;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.StreamingDTO;
import de.cybenix.semspect.server.core.request.QueryResult;
import de.cybenix.semspect.server.core.request.ResultExtractor;
import de.cybenix.semspect.server.core.util.convert.ConverterProvider;
import de.cybenix.semspect.server.core.util.convert.ObjectConverter;

import java.util.List;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class QueryResultMapper implements ResultExtractor {

    private final ObjectConverter context;

    private QueryResultMapper(ObjectConverter context){
        this.context = context;
    }

    public static QueryResultMapper create(){
        return new QueryResultMapper(ConverterProvider.get());
    }

    public Stream<OWObject> mapResult(QueryResult queryResult){

        Logger.debug("Mapping query result {}", queryResult);

        // Partial results drop the result's own status and text; each chunk gets 206 instead.
        if(queryResult.isPartialContent()){
            return mapPartialStream(queryResult);
        }

        OWObject object = new OWObject()
                .setStatus(queryResult.getStatus())
                .setStatusText(queryResult.getStatusText())
                .setBody(convertBody(queryResult.getBody()));
        Logger.debug("Output is {}", object);
        return Stream.of(object);
    }

    private Stream<OWObject> mapPartialStream(QueryResult queryResult){
        if(queryResult.getBody() instanceof CSVDTO){
            return mapCsvStream(queryResult);
        }
        // Any body that isn't a CSVDTO is cast to StreamingDTO; each element goes through
        // convertBody lazily, so conversion failures surface only when the stream is consumed.
        return ((StreamingDTO) queryResult.getBody()) .getCSVStream()
                .map(this::convertBody)
                .map(o -> new OWObject().setPartialContent().setBody(o));
    }

    private Stream<OWObject> mapCsvStream(QueryResult queryResult) {
        // CSV lines are passed through unconverted.
        return ((CSVDTO)queryResult.getBody()).getCSVStream()
                .map(c -> new OWObject().setBody(c).setPartialContent());
    }

    private Object convertBody(Object body){
        // EMPTY is compared by identity, so only that shared instance maps to null.
        if( body == null || body == DataTransferObject.EMPTY){
            return null;
        }
        if(body instanceof List<?>){
            // Tries a list of maps first; if the converter rejects that with
            // IllegalArgumentException, for example for a list of plain strings, it retries as a
            // list of strings.
            try {
                return context.convert(body, new MapListTypeReference(this));
            }catch (IllegalArgumentException e){
                return context.convert(body, new StringListTypeReference(this));
            }
        }

        if(body instanceof DataTransferObject){
            return context.convert(body, new MapTypeReference(this));
        }

        if(body instanceof String){
            return body;
        }
        throw new UnsupportedTypeException(body.getClass().getName());
    }

    @Override
    public Object extract(QueryResult queryResult) {
        return mapResult(queryResult);
    }
}
