/*
 * Response body built as a string-keyed map, with payloads under "data" and error details under
 * "errors". The static factories wrap plain data, or a SemspectException whose error key and
 * message become an Errors value next to optional data taken from that exception.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.utils.conditional.ChainableFunction;

import java.util.HashMap;
import java.util.function.Function;

public class DataFieldDTO extends HashMap<String, Object> implements DataTransferObject {

	public DataFieldDTO setData(final Object data) {
		return setField("data", data);
	}

	/**
	 * Overwrites any earlier value for the same key, as HashMap.put does, and returns this for
	 * chaining.
	 */
	public DataFieldDTO setField(final String key, final Object value) {
		put(key, value);
		return this;
	}

	public DataFieldDTO setErrors(final Object errors) {
		return setField("errors", errors);
	}

	static DataFieldDTO wrapData(final Object data) {
		return new DataFieldDTO().setData(data);
	}

	static DataFieldDTO wrapData(final Object data, final String errorKey, final String message) {
		return new DataFieldDTO().setData(data).setErrors(new Errors(errorKey, message));
	}

	/**
	 * The data entry is still put, but its value is null, so only the errors entry carries
	 * information.
	 */
	static <T extends SemspectException> DataFieldDTO wrapExceptionInData(final T exception) {
		return wrapExceptionInData(exception, e -> null);
	}

	/**
	 * dataFunction picks the payload from the exception itself, for example a getter that exposes
	 * a definition or label under data.
	 */
	static <T extends SemspectException> DataFieldDTO wrapExceptionInData(
	  final T exception, final Function<T, Object> dataFunction
	) {
		return DataFieldDTO.wrapData(dataFunction.apply(exception), exception.getErrorKey(), exception.getMessage());
	}

	/**
	 * The method reference resolves to the one-argument wrapData, so the whole body becomes the
	 * data entry.
	 */
	static ChainableFunction<DataTransferObject, DataTransferObject> wrapBodyInData() {
		return DataFieldDTO::wrapData;
	}
}
