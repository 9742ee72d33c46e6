/*
 * Adapts query results into Spring ResponseEntity values and decodes identifiers that arrive in
 * requests. Each response factory returns a QueryResultFunction lambda that reads the result's
 * status and body later, when it is applied. Object bodies first go through deepCopy, which
 * rebuilds lists and DataFieldDTO maps and runs the shared IdentifierCodec's encodeIdentifiers,
 * and the given BaseConverter then turns them into the TypeReference target; CSV bodies are sent
 * as text or streamed through a pipe. In the other direction, parseValue and its list variants
 * decode identifiers with the same codec, and toCategoryConfig combines that with normalize to
 * build the core CategoryConfigDTO.
 */
package de.cybenix.semspect.server.view.rest.api2;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.RenderedIdentifierPayloadDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.request.DataFieldDTO;
import de.cybenix.semspect.server.core.request.QueryResultFunction;
import de.cybenix.semspect.server.core.support.Voids;
import de.cybenix.semspect.server.view.rest.model.DeletePath200Response;
import de.cybenix.semspect.server.view.rest.model.DeleteTree204Response;
import de.cybenix.semspect.server.view.rest.model.DeleteUserData200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetTreeFolders200Response;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.Info;
import de.cybenix.semspect.server.view.rest.model.InitAnswerDTO;
import de.cybenix.semspect.server.view.rest.model.LicenseDTO;
import de.cybenix.semspect.server.view.rest.model.ReloadAnswerDTO;
import de.cybenix.semspect.server.view.rest.model.ResolveIdentifier200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.SaveTreeFolder201Response;
import de.cybenix.semspect.server.view.rest.model.SessionDTO;
import de.cybenix.utils.codec.identifier.IdentifierCodec;
import de.cybenix.utils.codec.identifier.IdentifierCodecs;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.tinylog.Logger;

public class ResponseHelpers {


    /**
     * Request key names; objectIdKey and objectIdParamKey hold the same text, so changing one does
     * not change the other.
     */
    public static final String selectedFieldIdsKey = "selectedFieldIds";
    public static final String sortKey = "sort";
    public static final String objectIdKey = "objectId";
    public static final String objectIdParamKey = "objectId";
    public static final String pathIdKey = "pathId";
    public static final String categoryIdKey = "categoryId";
    public static final String categoryConfigKey = "categoryConfig";


    /**
     * Type tokens handed to the response factories as conversion targets; the named subclasses and
     * the anonymous {} subclasses below both keep the generic argument readable at runtime.
     */
    public static final TypeReference<SaveTree201Response> saveTree201Reference = new SaveTree201ResponseReference();

    /**
     * The one codec behind deepCopy (encodeIdentifiers), normalize (decodeIdentifiers) and
     * parseValue (decodeIdentifier).
     */
    private static final IdentifierCodec objectMapper = IdentifierCodecs.forType(DataTransferObject.class);
    /**
     * Used only by toCategoryConfig; the response factories take their converter as a parameter
     * instead.
     */
    private static final BaseConverter dtoTransformer = ConverterFactory.createDefaultJsonMapper();

    public static  TypeReference<Info> infoReference = new  TypeReference<>() {};

    public static TypeReference<GetCategories200Response> categoriesReference = new TypeReference<>() {};

    public static TypeReference<GetCategory200Response> categoryReference = new TypeReference<>() {};

    public static TypeReference<InitAnswerDTO> initAnswerReference = new TypeReference<>() {};

    public static TypeReference<GetObjectDossier200Response> objectDossierReference = new TypeReference<>() {};

    public static TypeReference<GetCategoryExpansionOptions200Response> categoryExpansionOptionsReference = new TypeReference<>() {};

    public static TypeReference<GetCategoryHistograms200Response> categoryHistogramsReference = new TypeReference<>() {};

    public static TypeReference<GetCategoryObjectCount200Response> categoryObjectCountReference = new TypeReference<>() {};

    public static TypeReference<ReloadAnswerDTO> reloadAnswerReference = new ReloadAnswerReference();

    public static TypeReference<DeleteUserData200Response> deleteUserDataReference = new DeleteUserData200ResponseReference();

    public static TypeReference<Map<String, Object>> mapReference = new MapTypeReference();

    public static TypeReference<GetRelationDetails200Response> relationDetailsReference = new GetRelationDetails200ResponseReference();

    public static TypeReference<GetNodeDetails200Response> nodeDetailsReference = new GetNodeDetails200ResponseReference();

    public static TypeReference<List<AbstractFilterDTO>> abstractFilterListReference = new AbstractFilterListReference();

    public static TypeReference<LicenseDTO> licenseReference = new TypeReference<>() {};

    public static TypeReference<GetTrees200Response> treesReference = new TypeReference<>() {};

    public static TypeReference<DeleteTree204Response> deleteTreeReference = new TypeReference<>() {};

    public static TypeReference<GetTreeFolders200Response> treeFoldersReference = new TypeReference<>() {};

    public static TypeReference<SaveTreeFolder201Response> saveTreeFolderReference = new TypeReference<>() {};

    public static TypeReference<GetPaths200Response> pathsReference = new TypeReference<>() {};

    public static TypeReference<SavePath201Response> savePathReference = new TypeReference<>() {};

    public static TypeReference<DeletePath200Response> deletePathReference = new TypeReference<>() {};

    public static TypeReference<GetQuery200Response> queryReference = new TypeReference<>() {};

    public static TypeReference<GetDescription200Response> descriptionReference = new TypeReference<>() {};

    public static TypeReference<ResolveIdentifier200Response> resolveIdentifierReference = new TypeReference<>() {};

    public static TypeReference<RenderedIdentifierPayloadDTO> renderedIdentifierReference = new TypeReference<>() {};

    public static  TypeReference<SessionDTO> sessionReference = new TypeReference<>() {};

    /**
     * Keeps the result's status; the body goes through deepCopy and is then converted to type, so
     * the converter sees rebuilt lists and DataFieldDTO maps with encoded identifiers rather than
     * the result's own containers.
     */
    static <T> QueryResultFunction<ResponseEntity<T>> objectResponse(BaseConverter converter, TypeReference<T> type) {
        return (result) -> {
            DataTransferObject copy = deepCopy(result.getBody(), converter);
            return ResponseEntity.status(result.getStatusCode()).body(converter.convert(copy, type));
        };
    }

    /**
     * Keeps only the status code with a null body, unlike emptyResponse, which sends Voids.none().
     */
    static <T> QueryResultFunction<ResponseEntity<Void>> noBodyResponse() {
        return (result) -> ResponseEntity.status(result.getStatusCode()).body(null);
    }

    /**
     * Returns Object so one entity type can carry either a CSV string or a converted DTO; non-CSV
     * bodies follow the same copy-and-convert path as objectResponse.
     */
    static <T> QueryResultFunction<ResponseEntity<Object>> objectOrCsvResponse(BaseConverter converter, TypeReference<T> type) {
        return (result) -> {
            if ((result.getBody() instanceof CSVDTO)) {
                // Joins with an empty separator, so line breaks come only from the stream's own
                // elements; the whole CSV is built in memory before responding, unlike
                // csvDownloadResponse.
                String csv = ((CSVDTO)result.getBody()).getCSVStream().collect(Collectors.joining(""));
                return ResponseEntity.status(result.getStatusCode()).contentType(MediaType.TEXT_PLAIN).body(csv);
            } else {
                DataTransferObject copy = deepCopy(result.getBody(), converter);
                T body = converter.convert(copy, type);
                return ResponseEntity.status(result.getStatusCode()).body(body);
            }
        };
    }

    /**
     * Always sends text/plain: CSV bodies are joined as in objectOrCsvResponse, and anything else
     * is copied and serialized to a JSON string by converter.toJson instead of being converted to
     * type.
     */
    static <T> QueryResultFunction<ResponseEntity<String>> stringResponse(BaseConverter converter, TypeReference<T> type) {
        return (result) -> {
            if ((result.getBody() instanceof CSVDTO)) {
                String csv = ((CSVDTO)result.getBody()).getCSVStream().collect(Collectors.joining(""));
                return ResponseEntity.status(result.getStatusCode()).contentType(MediaType.TEXT_PLAIN).body(csv);
            } else {
                DataTransferObject copy = deepCopy(result.getBody(), converter);
                String body = converter.toJson(copy);
                return ResponseEntity.status(result.getStatusCode()).contentType(MediaType.TEXT_PLAIN).body(body);
            }
        };
    }

    /**
     * Ignores the result's status. A redirect payload gives 302 Found with a Location header and
     * no body; otherwise 200 with the payload bytes under the payload's own MIME type. Because of
     * the cast, a body of any other type fails with ClassCastException.
     */
    static <T> QueryResultFunction<ResponseEntity<Resource>> renderedResource(BaseConverter converter, TypeReference<RenderedIdentifierPayloadDTO> type) {
        return (result) -> {
            RenderedIdentifierPayloadDTO payload = (RenderedIdentifierPayloadDTO)result.getBody();
            // 86400 seconds is one day; both branches send the same Cache-Control value.
            String cacheControl = "public, max-age=86400";
            if (payload.isRedirect()) {
                return  ResponseEntity.status(HttpStatus.FOUND).header("Location", new String[]{payload.getRedirectUrl()}).header("Cache-Control", new String[]{cacheControl}).build();
            } else {
                ByteArrayResource resourceOutput = new ByteArrayResource(payload.getBytes());
                return ResponseEntity.ok().header("Content-Type", new String[]{payload.getMimeType()}).header("Cache-Control", new String[]{cacheControl}).body(resourceOutput);
            }
        };
    }

    /**
     * Copies through deepCopyValue, then passes the copy to the codec's encodeIdentifiers; the
     * cast back to T is unchecked, so callers rely on encoding keeping the type.
     */
    static <T> T deepCopy(T input, BaseConverter converter) {
        return (T) objectMapper.encodeIdentifiers(deepCopyValue(input, converter));
    }

    /**
     * Recurses by type: a List becomes a new list of copied items, a DataFieldDTO a new map of
     * copied values, and a SavedExplorationDTO or CustomCategoryDefinitionDTO a round trip through
     * the converter's typed conversion. Anything else, null included, is returned as the same
     * instance. For example, a list holding one DataFieldDTO whose value is a SavedExplorationDTO
     * yields a new list, a new DataFieldDTO and a newly converted exploration, while a String
     * inside stays shared.
     */
    private static Object deepCopyValue(Object value, BaseConverter converter) {
        if (value instanceof List) {
            return ((List)value).stream().map((item) -> deepCopyValue(item, converter)).collect(Collectors.toList());
        } else if (!(value instanceof DataFieldDTO)) {
            if (value instanceof SavedExplorationDTO) {
                Logger.debug("Found SavedExplorationDTO. Creating deep copy");
                return converter.convertTyped((SavedExplorationDTO)value, BaseConverter.SAVED_EXPLORATION_TYPE);
            } else if (value instanceof CustomCategoryDefinitionDTO) {
                Logger.debug("Found CustomCategoryDefinitionDTO. Creating deep copy");
                return converter.convertTyped((CustomCategoryDefinitionDTO)value, BaseConverter.CUSTOM_CATEGORY_DEFINITION_TYPE);
            } else {
                Logger.debug("Copy not required. Returning input");
                return value;
            }
        } else {
            // Keys are put as they are; only values are copied.
            DataFieldDTO copy = new DataFieldDTO();
            ((DataFieldDTO)value).forEach((key, n) -> {
                copy.put(key, deepCopyValue(n, converter));
            });
            return copy;
        }
    }

    /**
     * Runs the codec's decodeIdentifiers over a whole object, the opposite direction of deepCopy's
     * encoding step.
     */
    static <T> T normalize(T input) {
        return objectMapper.decodeIdentifiers(input);
    }

    /**
     * Null passes through unchanged. Otherwise one identifier is decoded, and an
     * IllegalArgumentException from the codec becomes a BadRequestException naming the field and
     * the raw input, so a malformed value from a client is reported as a bad request rather than
     * an unexpected failure.
     */
    static String parseValue(@Nullable String input, String fieldName) {
        if (input == null) {
            return null;
        } else {
            try {
                return objectMapper.decodeIdentifier(input);
            } catch (IllegalArgumentException e) {
                throw new BadRequestException("Malformed " + fieldName + ": " + input + " . Message: " + e.getMessage());
            }
        }
    }

    /**
     * Decodes every inner list with the field name categoryId; a null inner list stays null, but a
     * null outer list throws NullPointerException at input.stream().
     */
    static List<List<String>> validateCategoryIdLists(List<List<String>> input) {
        return (List)input.stream().map((it) -> {
            return validateCategoryIds(it, "categoryId");
        }).collect(Collectors.toList());
    }

    /**
     * Builds a new list of decoded values; a null list gives null and a null element stays null,
     * so ["a", null] becomes [decoded a, null]. The first malformed element stops the stream with
     * BadRequestException.
     */
    static List<String> validateCategoryIds(@Nullable List<String> input, String fieldName) {
        return input == null ? null : (List)input.stream().map((s) -> {
            return parseValue(s, fieldName);
        }).collect(Collectors.toList());
    }

    /**
     * A null config gives a fresh empty CategoryConfigDTO with no decoding. Otherwise the
     * additional properties, or an empty map when they are null, are rekeyed by decoded identifier
     * and then mapped onto the core CategoryConfigDTO.
     */
    static CategoryConfigDTO toCategoryConfig(@Nullable de.cybenix.semspect.server.view.rest.model.CategoryConfigDTO categoryConfig) {
        if (Objects.isNull(categoryConfig)) {
            return new CategoryConfigDTO();
        } else {
            Map<String, Object> configValues;
            if (categoryConfig.getAdditionalProperties() == null) {
                configValues = Map.of();
            } else {
                // If two keys decode to the same value, the request is rejected as a bad request.
                Map<String, Object> decoded = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>)categoryConfig.getAdditionalProperties()).entrySet()) {
                    // A malformed key throws BadRequestException from parseValue before any
                    // conversion runs, and the field name in its message is categoryConfig.
                    String key = parseValue((String)e.getKey(), "categoryConfig");
                    if (decoded.containsKey(key)) {
                        // The message names the raw key of whichever colliding entry the map
                        // iterates second.
                        throw new BadRequestException("Duplicate categoryConfig: " + e.getKey());
                    }
                    // A category given a null config is left out, as if absent; a null entry
                    // would fail later where the configs are read.
                    if (e.getValue() != null) {
                        decoded.put(key, e.getValue());
                    }
                }
                configValues = decoded;
            }

            // dtoTransformer maps the decoded key/value map onto the core CategoryConfigDTO, and
            // normalize then runs decodeIdentifiers over the built object as well.
            return normalize(dtoTransformer.convert(configValues, CategoryConfigDTO.class));
        }
    }

    /**
     * Keeps the result's status and sends the Voids.none() body.
     */
    public static QueryResultFunction<ResponseEntity<Void>> emptyResponse() {
        return (result) -> {
            return ResponseEntity.status(result.getStatusCode()).body(Voids.none());
        };
    }

    /**
     * Ignores the result completely: the status is always 200 and the body is converted to type
     * from the fixed map {"data": {}}.
     */
    public static <T> QueryResultFunction<ResponseEntity<T>> dataWrapperResponse(BaseConverter converter, TypeReference<T> type) {
        return (result) -> {
            return ResponseEntity.status(200).body(converter.convert(Map.of("data", Map.of()), type));
        };
    }

    /**
     * Sends a CSV body as an attachment named details.csv with type text/csv and the result's
     * status; any other body throws ServerError. A new thread writes the lines into a pipe while
     * the returned resource reads the other end, so the CSV is not collected in memory first.
     */
    public static QueryResultFunction<ResponseEntity<Resource>> csvDownloadResponse(BaseConverter converter, TypeReference<GetCategory200Response> dtoType) {
        return (result) -> {
            if ((result.getBody() instanceof CSVDTO)) {
                try {
                    Stream<String> csvStream = ((CSVDTO)result.getBody()).getCSVStream();
                    PipedInputStream pipedIn = new PipedInputStream();
                    // Connecting the pipe can throw IOException, which the outer catch wraps in
                    // ServerError.
                    PipedOutputStream pipedOut = new PipedOutputStream(pipedIn);
                    // Writes the CSV lines into the pipe on a separate thread while the response streams them
                    (new Thread(() -> {
                        // The CSV stream is consumed only on this writer thread; the request
                        // thread returns at once with the read end.
                        Iterator<String> lines = csvStream.iterator();
                        try {
                            // Closing pipedOut after the final flush is what tells the reader the
                            // data has ended.
                            try (pipedOut) {
                                try {
                                    while (lines.hasNext()) {
                                        String line = lines.next();
                                        // Each element is written as UTF-8 bytes with no separator
                                        // added.
                                        pipedOut.write(line.getBytes(StandardCharsets.UTF_8));
                                    }
                                } catch (Throwable error) {
                                    // A failure while producing lines is written into the output
                                    // as text instead of propagating, so the client receives the
                                    // lines sent so far followed by the error message, still under
                                    // the original status.
                                    pipedOut.write(("Error during processing: " + error.getMessage()).getBytes(StandardCharsets.UTF_8));
                                } finally {
                                    pipedOut.flush();
                                }
                            }
                        } catch (IOException e) {
                            // Write, flush or close failures, such as the reading side having been
                            // closed, are only logged and end the writer thread.
                            Logger.error(e);
                        }
                    })).start();
                    // The response body reads from the pipe's read end as the writer fills it.
                    InputStreamResource resourceOutput = new InputStreamResource(pipedIn);
                    return ResponseEntity.status(result.getStatusCode()).header("Content-Disposition", new String[]{"attachment; filename=details.csv"}).contentType(MediaType.parseMediaType("text/csv")).body(resourceOutput);
                } catch (IOException e) {
                    throw new ServerError(e);
                }
            } else {
                // Only CSV bodies are handled; the thrown ServerError carries no message or cause.
                throw new ServerError();
            }
        };
    }
}
