/*
 * Builds map-shaped response bodies: a HashMap whose "data" and "errors" keys hold the payload and
 * an Errors pair. The static helpers wrap a plain value or a SemspectException into that shape.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.utils.match.ComposableFunction;

import java.util.HashMap;
import java.util.function.Function;

public class DataFieldDTO extends HashMap<String, Object> implements DataTransferObject {
    /**
     * Setters return this, so calls chain; a repeated key overwrites the earlier value.
     */
    public DataFieldDTO setData(Object data) {
        return setField("data", data);
    }

    public DataFieldDTO setField(String key, Object value) {
        put(key, value);
        return this;
    }

    public DataFieldDTO setErrors(Object errors) {
        return setField("errors", errors);
    }


    static DataFieldDTO wrapData(Object data) {
        return new DataFieldDTO().setData(data);
    }

    static DataFieldDTO wrapData(Object data, String error, String message) {
        return new DataFieldDTO()
                .setData(data)
                .setErrors(new Errors(error, message));
    }

    /**
     * Leaves "data" null and keeps only the exception's name and message under "errors".
     */
    static <T extends SemspectException> DataFieldDTO wrapExceptionInData(T exception) {
        return wrapExceptionInData(exception, ex -> null);
    }

    static <T extends SemspectException> DataFieldDTO wrapExceptionInData(T exception, Function<T, Object> function) {
        return wrapData(function.apply(exception), exception.getLowerName(), exception.getMessage());
    }

    /**
     * Resolves to the one-argument wrapData, so the whole body becomes the "data" entry.
     */
    static ComposableFunction<DataTransferObject, DataTransferObject> wrapBodyInData() {
        return DataFieldDTO::wrapData;
    }
}
