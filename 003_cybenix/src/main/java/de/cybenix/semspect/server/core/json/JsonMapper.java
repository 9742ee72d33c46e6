/*
 * Wraps a Jackson ObjectMapper to convert objects, write JSON and read JSON into classes or
 * generic type references. Write and read failures are rethrown as InvalidJsonException, except in
 * fromJsonUnchecked, where Lombok's SneakyThrows lets the checked IOException escape undeclared.
 * Pretty printing is an instance flag that affects only toJson, and setPrettyPrint returns this so
 * it can be chained.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.cybenix.semspect.server.core.exception.InvalidJsonException;

import java.io.IOException;

import lombok.SneakyThrows;

public class JsonMapper implements ClientFactory {
	private final ObjectMapper mapper;
	/**
	 * Defaults to false, so toJson writes compact output until setPrettyPrint(true) is called.
	 */
	private boolean prettyPrint;

	protected JsonMapper(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public <T> T convert(Object o, Class<T> target) {
		// convertValue maps in memory without producing a JSON string, and its failures surface as
		// Jackson's IllegalArgumentException, which is not wrapped here.
		return mapper.convertValue(o, target);
	}

	@Override
	public <T> T convert(Object o, TypeReference<T> target) {
		return mapper.convertValue(o, target);
	}

	@Override
	public String toJson(Object o) {
		try {
			if (prettyPrint) {
				return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(o);
			}
			else {
				return mapper.writeValueAsString(o);
			}
		} catch (JsonProcessingException e) {
			throw new InvalidJsonException(e);
		}
	}

	@SneakyThrows
	public <T> T fromJsonUnchecked(String json, Class<T> target) {
		return mapper.readValue(json, target);
	}

	@Override
	public <T> T fromJson(String json, Class<T> target) {
		try {
			return mapper.readValue(json, target);
		} catch (IOException e) {
			throw new InvalidJsonException(e);
		}
	}

	@Override
	public <T> T fromJson(String json, TypeReference<T> target) {
		try {
			return mapper.readValue(json, target);
		} catch (IOException e) {
			throw new InvalidJsonException(e);
		}
	}

	public JsonMapper setPrettyPrint(boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
		return this;
	}

	@Override
	public <T> Reader<T> typed(TypeReference<T> target) {
		return new TypedReader<>(this, target);
	}

	public ObjectMapper getMapper() {
		return mapper;
	}
}
