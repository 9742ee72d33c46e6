/*
 * Builds ResultMapper lambdas that turn a result carrying a status, data and a CSV flag into
 * Spring ResponseEntity objects. It also holds shared Jackson type references that callers pass in
 * to choose the body type. The copying handlers first run the data through deepCopy, which
 * rebuilds lists, DataFieldDTO maps and two DTO kinds before the shared dtoMapper sees the result,
 * and only then hand it to the ObjectConverter. CSV results are either joined into one string or,
 * for downloads, streamed through a pipe fed by a separate writer thread. The remaining static
 * helpers push strings, lists and category configs through the same dtoMapper.
 */
package de.cybenix.semspect.server.view.rest.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import de.cybenix.semspect.server.core.serialization.JsonObjectConverter;
import de.cybenix.semspect.server.core.conversion.NoContent;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryConfigDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.request.DataFieldDTO;
import de.cybenix.semspect.server.core.request.ResultMapper;
import de.cybenix.semspect.server.view.rest.model.CategoryConfigDTO2;
import de.cybenix.semspect.server.view.rest.model.DeletePathResponse;
import de.cybenix.semspect.server.view.rest.model.EmptyResponse;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetRelationDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetTrees200Response;
import de.cybenix.semspect.server.view.rest.model.InfoResponse;
import de.cybenix.semspect.server.view.rest.model.InitResponse;
import de.cybenix.semspect.server.view.rest.model.LicenseResponse;
import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;
import de.cybenix.semspect.server.view.rest.model.SaveTree201Response;
import de.cybenix.semspect.server.view.rest.model.Reload200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.utils.mapping.Mapper;
import de.cybenix.utils.mapping.Mappers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.tinylog.Logger;

public class ResponseHandlers {

    /**
     * A concrete subclass keeps the SaveTree201Response type for Jackson at runtime, and this one
     * shared instance serves every caller.
     */
    public static final TypeReference<SaveTree201Response> saveTreeResponseTypeReference = new SaveTreeResponseTypeRef();
    /**
     * deepCopy, copyOf and normalizeString all route through this single Mapper, so they apply the
     * same mapping.
     */
    private static final Mapper dtoMapper = Mappers.forClass(DataTransferObject.class);

    /**
     * Only toCategoryConfig uses this converter; the handlers use the ObjectConverter their caller
     * passes in instead.
     */
    private static final ObjectConverter converter = JsonObjectConverter.createJson();

    /**
     * @param objectConverter
     * @param typeReference   Generic ref to response type
     * @param <T>             Type of the response
     * @return a mapper which maps the original response to the return type and copies the result
     */
    static <T> ResultMapper<ResponseEntity<T>> wrapWithCopy(
            ObjectConverter objectConverter,
            TypeReference<T> typeReference) {
        // The status comes from res, while the body is the result of deepCopy converted to
        // typeReference's type, rather than the data object converted directly.
        return res -> {
            var deepCopy = deepCopy(res.getData(), objectConverter);
            return ResponseEntity.status(res.getStatus()).body(objectConverter.convert(deepCopy, typeReference));
        };
    }

    /**
     * @param <T> Type of the response
     * @return a mapper which serves a response without body
     */
    static <T> ResultMapper<ResponseEntity<Void>> emptyBodyHandler() {
        // Only the status of res is used; the body is always null, so any data in the result is
        // dropped.
        return res -> ResponseEntity.status(res.getStatus()).body(null)
                ;
    }

    /**
     * @param <T>
     * @return a mapper which serves a CSV response or the converted data
     */
    static <T> ResultMapper<ResponseEntity<Object>> csvOrJsonHandler(ObjectConverter objectConverter,
            TypeReference<T> typeReference) {
        return res -> {
            // CSV results skip conversion entirely; the data must then be a CSVDTO, or the cast
            // throws ClassCastException.
            if (res.isCsv()) {
                CSVDTO dto = (CSVDTO) res.getData();
                // Chunks are concatenated with an empty separator, so commas and line breaks must
                // come from the chunks themselves, and the whole CSV is held in memory as one
                // String.
                var stringified =
                        dto.getCSVStream().collect(Collectors.joining(""));

                return ResponseEntity.status(res.getStatus())
                        .contentType(MediaType.TEXT_PLAIN).body(stringified);
            }
            // Non-CSV data takes the same copy-then-convert path as wrapWithCopy; the Object body
            // type lets one mapper return either the CSV String or the converted value.
            var deepCopy = deepCopy(res.getData(), objectConverter);
            return ResponseEntity.status(res.getStatus())
                    .body(objectConverter.convert(deepCopy, typeReference))
                    ;
        };
    }

    /**
     * @param <T>
     * @return a mapper which serves a CSV response or the data as text
     */
    static <T> ResultMapper<ResponseEntity<String>> csvOrTextHandler(ObjectConverter objectConverter,
            TypeReference<T> typeReference) {
        return res -> {
            if (res.isCsv()) {
                CSVDTO dto = (CSVDTO) res.getData();
                var stringified =
                        dto.getCSVStream().collect(Collectors.joining(""));

                return ResponseEntity.status(res.getStatus())
                        .contentType(MediaType.TEXT_PLAIN).body(stringified);
            }
            // Unlike csvOrJsonHandler, non-CSV data is serialized to a String here, and that
            // String is also sent as text/plain.
            var deepCopy = deepCopy(res.getData(), objectConverter);
            return ResponseEntity.status(res.getStatus())
                    .contentType(MediaType.TEXT_PLAIN)
                    .body(objectConverter.serialize(deepCopy))
                    ;
        };
    }

    /**
     * @param res         The original response
     * @param <T>         The generic type of the response
     * @return a deep copy of the data of the input response
     */
    @SuppressWarnings("unchecked")
    static <T> T deepCopy(T res, ObjectConverter objectConverter) {
        // The structure is copied first, then the copy goes through dtoMapper.mapValue; the cast
        // back to T assumes the mapped value keeps the input's type.
        Object resCopy = deepCopyValue(res, objectConverter);
        return (T) dtoMapper.mapValue(resCopy);
    }

    /**
     * Recursively rebuilds containers. A List becomes a new list of copied elements, and a
     * DataFieldDTO becomes a new DataFieldDTO with copied values. SavedExplorationDTO and
     * CustomCategoryDefinitionDTO are re-created by converting them with the ObjectConverter. Any
     * other value, including null, comes back as the same reference. Example: a list holding a
     * DataFieldDTO whose value is a SavedExplorationDTO yields a new list, a new DataFieldDTO and
     * a converted exploration object.
     */
    @SuppressWarnings("unchecked")
    private static  Object deepCopyValue(Object res, ObjectConverter objectConverter) {
        if (res instanceof List) {
            // Collectors.toList builds a fresh list, so adding or removing elements in the copy
            // does not touch the original list.
            return ((List<Object>) res).stream().map(e -> deepCopyValue(e, objectConverter)).collect(
                    Collectors.toList());
        }
        if (res instanceof DataFieldDTO) {
            // Keys are reused as they are; only the values are copied, each by a recursive call.
            DataFieldDTO d = new DataFieldDTO();
            ((DataFieldDTO) res).forEach(
                    (k, v) -> d.put(k, deepCopyValue(v, objectConverter)));
            return d;
        }  if (res instanceof SavedExplorationDTO) {
            Logger.debug("Found SavedExplorationDTO. Creating deep copy");
            // The copy is whatever the converter builds from this DTO for the
            // SAVED_EXPLORATION_TYPE constant; there is no recursion into its fields here.
            return objectConverter.convert((SavedExplorationDTO) res, ObjectConverter.SAVED_EXPLORATION_TYPE);
        }
        if (res instanceof CustomCategoryDefinitionDTO) {
            Logger.debug("Found CustomCategoryDefinitionDTO. Creating deep copy");
            // Same conversion approach as above, using the CUSTOM_CATEGORY_DEFINITION_TYPE
            // constant.
            return objectConverter.convert((CustomCategoryDefinitionDTO) res, ObjectConverter.CUSTOM_CATEGORY_DEFINITION_TYPE);
        }
        Logger.debug("Copy not required. Returning input");
        // Strings, numbers, null and any DTO type not matched above are shared with the input
        // rather than rebuilt.
        return res;
    }

    /**
     * Unlike deepCopy, no structural copy is made first; the value goes straight to dtoMapper.map,
     * and the unchecked cast assumes the result keeps type T.
     */
    static <T> T  copyOf(T res) {
        return (T) dtoMapper.map(res);
    }

    /**
     * Null in gives null out without touching the mapper; any other value is replaced by the
     * result of dtoMapper.mapString.
     */
    static String normalizeString(@Nullable String value) {
        if (value == null) {
            return null;
        }
        return dtoMapper.mapString(value);
    }

    /**
     * Normalizes every string of the nested lists.
     */
    static List<List<String>> normalizeNestedLists(List<List<String>> nestedList) {
        // The outer list must not be null, because calling stream() on it would throw
        // NullPointerException. Null inner lists stay null through normalizeList, and the result
        // is a new list of new lists.
        return nestedList.stream().map(ResponseHandlers::normalizeList).collect(
                Collectors.toList());
    }

    /**
     * Null elements survive as null, because normalizeString returns null for them.
     */
    static List<String> normalizeList(@Nullable List<String> list) {
        if (list == null) {
            return null;
        }
        return list.stream().map(ResponseHandlers::normalizeString).collect(
                Collectors.toList());
    }

    /**
     * Null input yields a default CategoryConfigDTO instead of null, so callers always receive an
     * object.
     */
    static CategoryConfigDTO toCategoryConfig(@Nullable CategoryConfigDTO2 categoryConfigDTO2) {
        if (Objects.isNull(categoryConfigDTO2)) {
            return new CategoryConfigDTO();
        }
        // Keys go through normalizeString while values pass unchanged. Collectors.toMap throws
        // IllegalStateException if two keys map to the same string, and NullPointerException if
        // any value is null. The resulting map is then converted to CategoryConfigDTO by the
        // shared converter and passed through copyOf.
        Map<String, Object> map = categoryConfigDTO2
                .entrySet().stream().collect(Collectors.toMap(e -> normalizeString(e.getKey()),
                        Map.Entry::getValue));
        // use serialization to map from apis to concrete model DTO representation
        return copyOf(
                converter.convertTo(map
                        , CategoryConfigDTO.class));
    }

    /**
     * @return a mapper which serves the no-content body
     */
    public static ResultMapper<ResponseEntity<Void>> noContentHandler() {
        // The status comes from res, and the body is whatever NoContent.body() supplies, rather
        // than the null body used by emptyBodyHandler.
        return res -> ResponseEntity.status(res.getStatus())
                .body(NoContent.body());
    }

    /**
     * @param objectConverter
     * @param typeReference   Generic ref to response type
     * @param <T>             Type of the response
     * @return a mapper which serves status 200 with an empty data object
     */
    public static <T> ResultMapper<ResponseEntity<T>> emptyDataHandler(
            ObjectConverter objectConverter,
            TypeReference<T> typeReference) {
        // The status is fixed at 200 whatever res reports, and the data in res is ignored; the
        // body is the literal map {"data": {}} converted to typeReference's type.
        return res -> ResponseEntity.status(200)
                .body(objectConverter.convert(Map.of("data", Map.of())
                        , typeReference));
    }

    /**
     * @param objectConverter
     * @param categoryTypeReference   Generic ref to response type
     * @return a mapper which streams the CSV data as a file download
     */
    public static ResultMapper<ResponseEntity<Resource>> csvDownloadHandler(
            ObjectConverter objectConverter,
            TypeReference<GetCategory200Response> categoryTypeReference) {
        return res -> {
            // Only CSV results can be downloaded; any other result falls through to the
            // ConfigurationException at the end.
            if (res.isCsv()) {
                CSVDTO dto = (CSVDTO) res.getData();
                try {
                    // The chunks are not joined here; the writer thread pulls them one at a time
                    // and pushes them through the pipe, so the body is never assembled as one
                    // String.
                    var stream = dto.getCSVStream();
                    PipedInputStream inputStream = new PipedInputStream();
                    // The constructor connects this output to the input above; its checked
                    // IOException is turned into a ConfigurationException below.
                    PipedOutputStream outputStream = new PipedOutputStream(inputStream);
                    // Shared by the writer and reader threads; AtomicReference makes a failure
                    // recorded by the writer visible to the reader.
                    AtomicReference<Exception> failure = new AtomicReference<>();
                    // A separate writer thread is needed because PipedInputStream has a bounded
                    // buffer. Writing and reading on the same thread would block as soon as that
                    // buffer filled. The reader is whichever thread later consumes the
                    // InputStreamResource.
                    Thread t = new Thread(() -> {
                        Iterator<String> it = stream.iterator();

                        // Try-with-resources closes the pipe whether writing succeeds or fails,
                        // and that close is what gives the reader its end of stream.
                        try (PipedOutputStream o = outputStream) {
                            try {
                                while (it.hasNext()) {
                                    // Each chunk is encoded as UTF-8, and write blocks while the
                                    // pipe buffer is full until the reader drains it.
                                    outputStream.write(it.next().getBytes(StandardCharsets.UTF_8));
                                }
                                outputStream.flush();
                            } catch (IOException | RuntimeException e) {
                                // Recorded before the pipe is closed so the reader reports it at
                                // end of stream.
                                failure.set(e);
                                Logger.error(e, "Writing CSV download failed");
                            }
                        } catch (IOException e) {
                            // Only closing the pipe can fail here; the exception stays on the
                            // writer thread.
                            throw new RuntimeException(e);
                        }
                    });
                    // The writer is started before the response is returned, so bytes are
                    // available as soon as the body is read.
                    t.start();
                    // A failed write surfaces to the reader as an error at end of stream instead
                    // of a normal end.
                    InputStream checkedStream = new FilterInputStream(inputStream) {
                        @Override
                        public int read() throws IOException {
                            return checkEnd(super.read());
                        }

                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            return checkEnd(super.read(b, off, len));
                        }

                        // Only end of stream (n < 0) is turned into an error, so bytes written
                        // before a failure are still delivered. The writer records the failure
                        // before closing, so it is already set when -1 arrives. Example: a chunk
                        // "a,b\n" followed by a failing chunk gives the reader 4 bytes, then
                        // IOException instead of -1.
                        private int checkEnd(int n) throws IOException {
                            Exception f = failure.get();
                            if (n < 0 && f != null) {
                                throw new IOException("CSV export failed", f);
                            }
                            return n;
                        }
                    };
                    // Spring reads this resource to write the response body, so the thread serving
                    // the request acts as the pipe's reader.
                    InputStreamResource r = new InputStreamResource(checkedStream);
                    // The header marks the body as an attachment named details.csv, which clients
                    // treat as a file download.
                    return ResponseEntity.status(res.getStatus())
                            .header("Content-Disposition", "attachment; filename=details.csv")
                            .contentType(MediaType.parseMediaType("text/csv"))
                            .body(r);
                } catch (IOException ex) {
                    // Only the pipe setup above can throw IOException here; write failures happen
                    // on the writer thread and reach the reader through checkEnd.
                    throw new ConfigurationException(ex);
                }
            }
            throw new ConfigurationException();
        };
    }

    /**
     * Each shared reference below is an instance of a concrete subclass that fixes its generic
     * target, so Jackson can convert to the full parameterized type; callers pass these to the
     * handlers above.
     */
    public static TypeReference<Map<String, Object>> mapTypeReference
            = new StringObjectMapTypeRef();

    public static TypeReference<GetRelationDetails200Response> relationDetailsResponseTypeReference =
            new RelationDetailsResponseTypeRef();
    public static TypeReference<GetNodeDetails200Response> nodeDetailsResponseTypeReference =
            new NodeDetailsResponseTypeRef();

    /**
     * Keeps the AbstractFilterDTO element type, which List.class alone would not carry.
     */
    public static TypeReference<List<AbstractFilterDTO>> filterListTypeReference = new FilterListTypeRef();

    public static TypeReference<LicenseResponse> licenseResponseTypeReference =
            new LicenseResponseTypeRef();
    public static TypeReference<GetTrees200Response> treesResponseTypeReference =
            new TreesResponseTypeRef();
    public static TypeReference<EmptyResponse> emptyResponseTypeReference =
            new EmptyResponseTypeRef();
    public static TypeReference<GetPaths200Response> pathsResponseTypeReference =
            new PathsResponseTypeRef();
    public static TypeReference<SavePath201Response> savePathResponseTypeReference =
            new ResponseHandlers2();
    public static TypeReference<DeletePathResponse> deletePathResponseTypeReference =
            new DeletePathResponseTypeRef();
    public static TypeReference<GetQuery200Response> queryResponseTypeReference =
            new QueryResponseTypeRef();
    public static TypeReference<GetDescription200Response> descriptionResponseTypeReference =
            new DescriptionResponseTypeRef();
    public static TypeReference<InfoResponse> infoResponseTypeReference =
            new InfoResponseTypeRef();
    public static TypeReference<GetCategories200Response> categoriesResponseTypeReference =
            new CategoriesResponseTypeRef();
    public static TypeReference<GetCategory200Response> categoryResponseTypeReference =
            new CategoryResponseTypeRef();
    public static TypeReference<InitResponse> initResponseTypeReference =
            new InitResponseTypeRef();
    public static TypeReference<GetObjectDossier200Response> objectDossierResponseTypeReference =
            new ObjectDossierResponseTypeRef();
    public static TypeReference<GetCategoryExpansionOptions200Response> categoryExpansionOptionsResponseTypeReference =
            new CategoryExpansionOptionsResponseTypeRef();
    public static TypeReference<GetCategoryHistograms200Response> categoryHistogramsResponseTypeReference =
            new CategoryHistogramsResponseTypeRef();
    public static TypeReference<GetCategoryObjectCount200Response> categoryObjectCountResponseTypeReference =
            new CategoryObjectCountResponseTypeRef();
    ;
    public static TypeReference<Reload200Response> reloadResponseTypeReference =
            new ReloadResponseTypeRef();
}
