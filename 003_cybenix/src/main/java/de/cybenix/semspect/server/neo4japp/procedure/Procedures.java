/*
 * Exposes the server's operations as Neo4j Cypher procedures: each procedure turns its named call
 * arguments into a SessionParameters and hands it to a request object created by
 * RequestFactoryNeo4j. Most procedures follow one path. They build the parameters from display
 * language, data languages, session id, a model id derived from frontendDataVersion and the
 * category configuration, and optionally add keys such as MAX_OBJECTS. They then create the
 * request against the injected database, invoke one operation and stream the outcome as OWObject
 * rows through toResponseEntity. Operations that need argument checks or conversions do that work
 * inside a lambda given to apply, which receives a ResultRequest. The injected database handle is
 * the only state shared between calls, and getFrontend differs by streaming file chunks instead of
 * OWObject rows.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.support.Resources;
import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.request.ResultRequest;
import de.cybenix.semspect.server.neo4japp.procedure.filedownloader.FileChunker;
import de.cybenix.semspect.server.neo4japp.procedure.filedownloader.FilePartDTO;
import de.cybenix.semspect.server.neo4japp.procedure.outputwrapper.OWObject;
import de.cybenix.utils.obfuscation.Api;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.procedure.Context;
import org.neo4j.procedure.Mode;
import org.neo4j.procedure.Name;
import org.neo4j.procedure.Procedure;
import org.tinylog.Logger;

public class Procedures implements Api{

    @Context
    public GraphDatabaseService db;

    /**
     * Needs only the session id. Languages are empty, the category config is an empty map and the
     * model id is ModelFactory.IGNORE, so frontendDataVersion plays no part in closing a session.
     */
    @Procedure(name = "semspect.closeSession", mode = Mode.READ)
    public Stream<OWObject> closeSession(
            @Name(value = "sessionId", defaultValue = "") String sessionID) {

        // An omitted sessionId arrives as the empty-string default and goes through
        // nullIfEmptyString, as in every other procedure that takes a session id, rather than
        // being forwarded raw.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), ProcedureParamUtils.nullIfEmptyString(sessionID),
                ModelFactory.IGNORE, Collections.emptyMap());

        // closeSession is a named operation on the request, so no apply lambda is needed; its
        // outcome is turned into the streamed rows by toResponseEntity.
        return RequestFactoryNeo4j.createRequest(db, params).closeSession().toResponseEntity();
    }

    /**
     * Deletes a saved path; force is passed to deletePath unchanged, and lang and dataLang are not
     * accepted at all, so the parameters use an empty language and an empty language list.
     */
    @Procedure(name = "semspect.deletePath", mode = Mode.WRITE)
    public Stream<OWObject> deletePath(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "force", defaultValue = "false") boolean forceDelete,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // The model id comes from toModelIdOrDefault applied to frontendDataVersion, the same
        // derivation most procedures below use; only init, getInfo and the argument-free
        // procedures derive it differently.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), ProcedureParamUtils.nullIfEmptyString(sessionID),
                ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion), categoryConfig);

        // Unlike deleteTree and deleteTreeFolder, the id is not passed to requireId here; it is
        // mapped with nullIfEmptyString and handed straight to deletePath together with the force
        // flag.
        return RequestFactoryNeo4j.createRequest(db, params)
                .apply(b -> b.deletePath(ProcedureParamUtils.nullIfEmptyString(id), forceDelete)).toResponseEntity();
    }

    /**
     * Deletes a saved exploration by id. lang, dataLang and maxObjects only shape the session
     * parameters, because deleteSavedExploration itself receives nothing but the id.
     */
    @Procedure(name = "semspect.deleteTree", mode = Mode.WRITE)
    public Stream<OWObject> deleteTree(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // put adds MAX_OBJECTS after the base parameters are created and its result is assigned as
        // the parameters, so the whole chain fits into one expression. With maxObjects omitted the
        // stored value is 500.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        return RequestFactoryNeo4j.createRequest(db, params)
                .apply(b -> {
                    // The id check runs inside the lambda, so it happens only after the request
                    // exists and apply invokes the lambda, and always before
                    // deleteSavedExploration. If requireId throws, the deletion is never
                    // attempted.
                    ProcedureParamUtils.requireId(id);
                    // The id is passed exactly as received, not through nullIfEmptyString, because
                    // requireId has already run on it.
                    return b.deleteSavedExploration(id);
                })
                .toResponseEntity();
    }

    /**
     * Deletes an exploration folder by id. force goes to deleteFolder, while lang, dataLang and
     * maxObjects are only stored in the session parameters.
     */
    @Procedure(name = "semspect.deleteTreeFolders", mode = Mode.WRITE)
    public Stream<OWObject> deleteTreeFolder(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "force", defaultValue = "false") boolean force,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Same parameter construction as deleteTree, including MAX_OBJECTS with its default of
        // 500.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        return RequestFactoryNeo4j.createRequest(db, params)
                .apply(b -> {
                    // requireId runs before deleteFolder within the same lambda, so a rejected id
                    // stops the call before any folder is touched.
                    ProcedureParamUtils.requireId(id);
                    return b.deleteFolder(id, force);
                })
                .toResponseEntity();
    }

    /**
     * Removes the session's user data. No category config is accepted, so an empty map is passed,
     * and the operation needs no arguments beyond the parameters.
     */
    @Procedure(name = "semspect.deleteUserData", mode = Mode.WRITE)
    public Stream<OWObject> deleteUserData(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                Collections.emptyMap());

        // The method reference ResultRequest::deleteUserData takes the place of the lambdas used
        // elsewhere; it shows that apply calls its function with the ResultRequest built from the
        // parameters.
        return RequestFactoryNeo4j.createRequest(db, params).apply(ResultRequest::deleteUserData).toResponseEntity();
    }

    /**
     * Expands a node of the client's exploration tree along a relation. direction defaults to
     * OUTGOING when omitted, and the state map describing the current tree is converted only when
     * the lambda runs.
     */
    @Procedure(value = "semspect.expandNode", mode = Mode.READ)
    public Stream<OWObject> expandNode(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "relationId", defaultValue = "") String relationId,
            @Name(value = "direction", defaultValue = "OUTGOING") String direction,
            @Name(value = "categoryId", defaultValue = "") String categoryId,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {


        // maxObjects is stored in the parameters and also passed to expandNode as an argument, so
        // both places see the same limit, 500 when the caller leaves it out.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // nodeId, relationId, direction and categoryId are forwarded raw; unlike the session id,
        // their empty defaults are not mapped to null here.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b ->
                b.expandNode(nodeId, relationId, direction, categoryId, ProcedureParamConverter.toTreeStateNode(state), maxObjects)).toResponseEntity();
    }

    /**
     * Expands a single object along a relation. The annotation gives no mode, so the annotation's
     * default applies. relationDirection defaults to an empty string here, not to OUTGOING as in
     * expandNode.
     */
    @Procedure("semspect.expandObject")
    public Stream<OWObject> expandObject(
            @Name(value = "objectId", defaultValue = "") String objectId,
            @Name(value = "relationId", defaultValue = "") String relationId,
            @Name(value = "relationDirection", defaultValue = "") String relDirection,
            @Name(value = "categoryId", defaultValue = "") String categoryId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {


        // MAX_OBJECTS is added to the parameters and the same maxObjects value is passed to
        // expandObject, so the two cannot diverge within one call.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        return RequestFactoryNeo4j.createRequest(db, params)
                .apply(b -> {
                    // The object id goes through requireNumericId, a different check from the
                    // requireId used for tree and folder ids; it runs before expandObject so an id
                    // that fails it never reaches the expansion.
                    ProcedureParamUtils.requireNumericId(objectId);
                    return b.expandObject(objectId, relationId, relDirection, categoryId, maxObjects);
                })
                .toResponseEntity();
    }

    /**
     * Reports the backend version and takes no caller arguments at all.
     */
    @Procedure(name = "semspect.getVersion")
    public Stream<OWObject> getBackendVersion() {
        // Unlike openSession, getLicense and reloadConfig, which pass null as the session id, this
        // passes an empty string directly without nullIfEmptyString.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("", Collections.emptyList(), "",
                ModelFactory.IGNORE, Collections.emptyMap());
        // Ends with execute instead of a named operation followed by toResponseEntity, so the row
        // stream comes directly from the request.
        return RequestFactoryNeo4j.createRequest(db, params).execute();
    }


    /**
     * Lists the available categories for the given languages and category configuration.
     */
    @Procedure(name = "semspect.getCategories", mode = Mode.READ)
    public Stream<OWObject> getCategories(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // The two IGNORE_CATEGORY_CONFIG flags are set to true only in this procedure. No other
        // request built in this class sets them, so category listing is the one place where those
        // relaxed config rules are requested.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.IGNORE_CATEGORY_CONFIGS_PROPERTIES, true)
                .put(SessionParameters.IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES, true);

        // getCategories is called directly on the request; no argument needs checking or
        // converting, so no apply lambda is used.
        return RequestFactoryNeo4j.createRequest(db, params).getCategories().toResponseEntity();
    }

    /**
     * Fetches one category by id. The id is not validated here, and maxObjects both goes into the
     * parameters and is passed to withCategory.
     */
    @Procedure(name = "semspect.getCategory", mode = Mode.READ)
    public Stream<OWObject> getCategory(
            @Name(value = "id", defaultValue = "") String categoryID,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // withCategory receives the raw category id and the limit, 500 by default; its outcome is
        // streamed through toResponseEntity like the other named operations.
        return RequestFactoryNeo4j.createRequest(db, params).withCategory(categoryID, maxObjects).toResponseEntity();
    }

    /**
     * Serves the bundled frontend archive as a stream of FilePartDTO records produced by
     * FileChunker. It builds no session parameters and never uses the injected database.
     */
    @Procedure(name = "semspect.getFrontend", mode = Mode.READ)
    public Stream<FilePartDTO> getFrontend() {
        // openResource returning null is treated as the archive being absent from the resources.
        InputStream in = Resources.openResource("semspect-frontend.tgz");
        // A java.lang.Error rather than an Exception is thrown when the archive is missing, so
        // handlers that catch only Exception will not intercept it.
        if (in == null)
            throw new Error("semspect-frontend.tgz not found");

        // Nothing in this method closes the InputStream; its lifetime is bound to how chunk reads
        // it while the returned stream is consumed. The chunk size is FileChunker's default.
        return FileChunker.withDefaultChunkSize().chunk(in);
    }

    /**
     * Returns general information for the session, using the same language, session and category
     * arguments as getPaths or getTrees.
     */
    @Procedure(name = "semspect.getInfo", mode = Mode.READ)
    public Stream<OWObject> getInfo(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // This is the only procedure in the class that derives the model id with toModelId instead
        // of toModelIdOrDefault, so an empty frontendDataVersion is handled by that variant here.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID),
                ProcedureParamUtils.toModelId(frontendDataVersion),
                categoryConfig);

        // withInfo is called directly on the request with no further arguments.
        return RequestFactoryNeo4j.createRequest(db, params).withInfo().toResponseEntity();
    }

    /**
     * Uses only lang. The session id is null, data languages and category config are empty, and
     * the model id is ModelFactory.IGNORE, so license details can be fetched without an open
     * session or data version.
     */
    @Procedure(name = "semspect.getLicense", mode = Mode.READ)
    public Stream<OWObject> getLicense(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "license", defaultValue = "") String license) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang,
                Collections.emptyList(), null, ModelFactory.IGNORE, Collections.emptyMap());

        return RequestFactoryNeo4j.createRequest(db, params).getLicense().toResponseEntity();
    }

    /**
     * Returns one page of detail rows for a tree node. limit defaults to 50 and start, used as the
     * offset, to 0, while sort and dir choose the ordering; state and filter describe the tree and
     * the active filters.
     */
    @Procedure(name = "semspect.getNodeDetails", mode = Mode.READ)
    public Stream<OWObject> getNodeDetails(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "50") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added here; paging is controlled by limit and offset passed to the
        // operation itself.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // The raw state map becomes a tree state DTO and each filter map becomes a filter DTO
            // inside the lambda, so any exception from the converters is raised while apply runs
            // it.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // NO_PROPERTY is the sentinel default for sort and becomes null before reaching
            // getNodeDetails. An omitted sort therefore yields null, while sort set to name is
            // passed on as name. lang is given both to the parameters and to the operation.
            return b.getNodeDetails(nodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, frontendState, filters);
        }).toResponseEntity();
    }

    /**
     * Takes the same arguments as getNodeDetails plus selectedFieldIds, but limit defaults to -1
     * instead of 50; how that value is interpreted is left to getNodeDetailsCsv.
     */
    @Procedure(name = "semspect.getNodeDetailsCSV", mode = Mode.READ)
    public Stream<OWObject> getNodeDetailsCSV(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "-1") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "selectedFieldIds", defaultValue = "[]") List<String> selectedFieldIds,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Built like getNodeDetails, with no MAX_OBJECTS, since the amount of exported rows is
        // governed by limit and offset.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // State and filters are converted exactly as in getNodeDetails, so all three node
            // detail variants see identical DTOs for identical input.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // The same NO_PROPERTY-to-null mapping applies; selectedFieldIds is passed between the
            // sort direction and the state, the same position getNodeDetailsQuery uses.
            return b.getNodeDetailsCsv(nodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, selectedFieldIds, frontendState, filters);
        }).toResponseEntity();
    }

    /**
     * Has getNodeDetailsCSV's argument list but the paging default of getNodeDetails, limit 50,
     * and calls getNodeDetailsQuery on the request instead of the CSV export.
     */
    @Procedure(name = "semspect.getNodeDetailsQuery", mode = Mode.READ)
    public Stream<OWObject> getNodeDetailsQuery(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "50") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "selectedFieldIds", defaultValue = "[]") List<String> selectedFieldIds,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Parameters are built the same way as for the other node detail procedures, without
        // MAX_OBJECTS.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // State and filter conversion mirror the two sibling procedures, keeping the three
            // variants consistent.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // Arguments reach getNodeDetailsQuery in the same order as getNodeDetailsCsv, with an
            // omitted sort again turned into null.
            return b.getNodeDetailsQuery(nodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, selectedFieldIds, frontendState, filters);
        }).toResponseEntity();
    }


    /**
     * Builds a dossier for one object. categoryIds arrives as an untyped list because Cypher lists
     * carry Object elements, and is converted into a list of string lists before use.
     */
    @Procedure("semspect.getObjectDossier")
    public Stream<OWObject> getObjectDossier(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "categoryIds", defaultValue = "[]") List<Object> categoryIds,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added; the dossier call receives only the id and the converted
        // category ids.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);


        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // The object id must pass requireNumericId before the category ids are converted, so
            // an invalid id fails before toCategoryIds runs.
            ProcedureParamUtils.requireNumericId(id);
            // toCategoryIds yields one inner string list per element of categoryIds, matching the
            // List<List<String>> that getObjectDossier takes.
            List<List<String>> categoryIdsStrings = ProcedureParamConverter.toCategoryIds(categoryIds);
            return b.getObjectDossier(id, categoryIdsStrings);
        }).toResponseEntity();
    }


    /**
     * Lists the ways a single object can be expanded, typically ahead of a call to expandObject.
     */
    @Procedure("semspect.getObjectExpansionOptions")
    public Stream<OWObject> getObjectExpansionOptions(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // The numeric id check precedes getObjectExpansionOptions, the same order expandObject and
        // getObjectDossier use.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            ProcedureParamUtils.requireNumericId(id);
            return b.getObjectExpansionOptions(id);
        }).toResponseEntity();
    }

    /**
     * Lists the saved paths for the session; only the common language, session and category
     * arguments are taken.
     */
    @Procedure(name = "semspect.getPaths", mode = Mode.READ)
    public Stream<OWObject> getPaths(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // getPaths is a named operation and needs no lambda.
        return RequestFactoryNeo4j.createRequest(db, params).getPaths().toResponseEntity();
    }

    /**
     * Builds a query for a node from the client's tree state. nodeId is passed raw while the state
     * map is converted to a tree state DTO inside the lambda.
     */
    @Procedure(name = "semspect.getQuery", mode = Mode.READ)
    public Stream<OWObject> getQuery(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added, since no object limit is passed to getQuery.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // The state is converted only when apply runs the lambda, so an unconvertible map surfaces
        // from within apply.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> b.getQuery(nodeId, ProcedureParamConverter.toTreeStateNode(state))).toResponseEntity();
    }

    /**
     * Produces a description for a node from the tree state, with the same arguments and
     * conversion as getQuery.
     */
    @Procedure(name = "semspect.getDescription", mode = Mode.READ)
    public Stream<OWObject> getDescription(
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // Same lambda shape as getQuery, calling getDescription instead.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> b.getDescription(nodeId, ProcedureParamConverter.toTreeStateNode(state))).toResponseEntity();
    }

    /**
     * Exposed as the getRelationDetails procedure while the Java method is named
     * getConnectionDetails. The detail rows belong to the node identified by rightNodeId, with the
     * same paging, sorting, state and filter arguments as getNodeDetails.
     */
    @Procedure(name = "semspect.getRelationDetails", mode = Mode.READ)
    public Stream<OWObject> getConnectionDetails(
            @Name(value = "rightNodeId", defaultValue = "") String rightNodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "50") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Parameters are built without MAX_OBJECTS; paging comes from limit and offset.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // State and filters are converted exactly as in the node detail procedures.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // An omitted sort, arriving as NO_PROPERTY, is passed to getConnectionDetails as null;
            // any other column name passes through unchanged.
            return b.getConnectionDetails(rightNodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, frontendState, filters);
        }).toResponseEntity();

    }

    /**
     * CSV export of the relation details. As with getNodeDetailsCSV, limit defaults to -1 instead
     * of 50 and selectedFieldIds chooses the exported fields.
     */
    @Procedure(name = "semspect.getRelationDetailsCSV", mode = Mode.READ)
    public Stream<OWObject> getConnectionDetailsCSV(
            @Name(value = "rightNodeId", defaultValue = "") String rightNodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "-1") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "selectedFieldIds", defaultValue = "[]") List<String> selectedFieldIds,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Same parameter construction as the other relation detail procedures.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // State and filter conversion are identical to the non-CSV variant.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // selectedFieldIds sits between the sort direction and the state, matching
            // getNodeDetailsCsv.
            return b.getConnectionDetailsCsv(rightNodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, selectedFieldIds, frontendState, filters);
        }).toResponseEntity();
    }

    /**
     * Variant of getRelationDetails that calls getConnectionDetailsQuery, with limit defaulting to
     * 50 and with selectedFieldIds.
     */
    @Procedure(name = "semspect.getRelationDetailsQuery", mode = Mode.READ)
    public Stream<OWObject> getConnectionDetailsQuery(
            @Name(value = "rightNodeId", defaultValue = "") String rightNodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "limit", defaultValue = "50") long limit,
            @Name(value = "start", defaultValue = "0") long offset,
            @Name(value = "sort", defaultValue = "NO_PROPERTY") String sortColumn,
            @Name(value = "dir", defaultValue = "asc") String sortDirection,
            @Name(value = "selectedFieldIds", defaultValue = "[]") List<String> selectedFieldIds,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "filter", defaultValue = "[]") List<Map<String,Object>> filter,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added here either.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // State and filter conversion are shared with the other two relation detail
            // procedures.
            TreeStateNodeDTO frontendState = ProcedureParamConverter.toTreeStateNode(state);
            List<AbstractFilterDTO> filters = ProcedureParamConverter.toFilters(filter);

            // The NO_PROPERTY sentinel is mapped to null exactly as in the other detail procedures
            // before the arguments reach getConnectionDetailsQuery.
            return b.getConnectionDetailsQuery(rightNodeId, lang, limit, offset,
                    sortColumn.equals("NO_PROPERTY") ? null : sortColumn, sortDirection, selectedFieldIds,
                    frontendState, filters);
        }).toResponseEntity();
    }


    /**
     * Lists the saved explorations; the procedure name refers to trees while the request operation
     * is getSavedExplorations.
     */
    @Procedure(name = "semspect.getTrees", mode = Mode.READ)
    public Stream<OWObject> getTrees(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // getSavedExplorations is called directly on the request.
        return RequestFactoryNeo4j.createRequest(db, params).getSavedExplorations().toResponseEntity();
    }

    /**
     * Lists the folders that hold saved explorations, through getExplorationFolders.
     */
    @Procedure(name = "semspect.getTreeFolders", mode = Mode.READ)
    public Stream<OWObject> getTreeFolders(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // getExplorationFolders is called directly on the request, with no argument checks needed.
        return RequestFactoryNeo4j.createRequest(db, params).getExplorationFolders().toResponseEntity();
    }

    /**
     * Initialises the session with the given languages and category configuration. It takes no
     * frontendDataVersion, and pathsDisabled is carried in the parameters as
     * CUSTOM_CATEGORIES_DISABLED.
     */
    @Procedure(name = "semspect.init", mode = Mode.WRITE)
    public Stream<OWObject> init(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "pathsDisabled", defaultValue = "false") boolean disableCatGraphs) {

        // The model id is always ModelFactory.IGNORE here, whatever the caller sends, and the
        // pathsDisabled value, false by default, is stored before the request is created.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ModelFactory.IGNORE, categoryConfig)
                .put(SessionParameters.CUSTOM_CATEGORIES_DISABLED, disableCatGraphs);

        // init is a named operation on the request and needs no lambda.
        return RequestFactoryNeo4j.createRequest(db, params).init().toResponseEntity();

    }

    /**
     * Read-mode entry point that runs init with pathsDisabled forced to true.
     */
    @Procedure(name = "semspect.initNoWrite", mode = Mode.READ)
    public Stream<OWObject> initNoWrite(
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID) {

        // A plain Java call, so the work runs within this procedure's READ-mode invocation, not
        // through init's WRITE-mode registration; pathsDisabled is always true on this path.
        return init(lang, dataLang, categoryConfig, license, sessionID, true);

    }

    /**
     * Opens a new session and takes no arguments.
     */
    @Procedure(name = "semspect.openSession", mode = Mode.READ)
    public Stream<OWObject> openSession( ) {
        // The session id is null because none exists yet; languages and category config are empty
        // and the model id is IGNORE.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), null, ModelFactory.IGNORE, Collections.emptyMap());

        return RequestFactoryNeo4j.createRequest(db, params).openSession().toResponseEntity();
    }

    /**
     * Rebuilds a tree node from the supplied state alone, with no node id argument, using
     * maxObjects as the object limit.
     */
    @Procedure(value = "semspect.rebuildNode", mode = Mode.READ)
    public Stream<OWObject> rebuildNode(
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // MAX_OBJECTS is stored here and also passed to rebuildNode, so both carry the same value,
        // 500 by default.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // The state map is converted to a tree state DTO only inside the lambda.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b ->
                b.rebuildNode(ProcedureParamConverter.toTreeStateNode(state), maxObjects)
        ).toResponseEntity();
    }

    /**
     * Refreshes the session named by sessionId; apart from that id, every parameter is empty or
     * IGNORE.
     */
    @Procedure(name = "semspect.refreshSession", mode = Mode.READ)
    public Stream<OWObject> refreshSession( @Name(value = "sessionId", defaultValue = "") String sessionId) {
        // The session id goes through nullIfEmptyString just as in closeSession.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), ProcedureParamUtils.nullIfEmptyString(sessionId),
                ModelFactory.IGNORE, Collections.emptyMap());

        return RequestFactoryNeo4j.createRequest(db, params).refreshSession().toResponseEntity();
    }

    /**
     * Read-mode entry point for reloading. The caller's force argument is bound to
     * keepCustomCategories, and it delegates to the five-argument overload with pathsDisabled
     * fixed to true.
     */
    @Procedure(name = "semspect.reloadNoWrite", mode = Mode.READ)
    public Stream<OWObject> reload(
            @Name(value = "force", defaultValue = "false") boolean keepCustomCategories,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Java overload resolution picks the five-argument reload because a boolean is added; the
        // call runs in this procedure's READ-mode invocation.
        return reload(keepCustomCategories, license, sessionID, frontendDataVersion, true);
    }

    /**
     * Reloads the model. The force argument becomes keepCustomCategories and pathsDisabled becomes
     * CUSTOM_CATEGORIES_DISABLED, while no language or category configuration is accepted.
     */
    @Procedure(name = "semspect.reload", mode = Mode.WRITE)
    public Stream<OWObject> reload(
            @Name(value = "force", defaultValue = "false") boolean keepCustomCategories,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion,
            @Name(value = "pathsDisabled", defaultValue = "false") boolean disableCatGraphs) {

        // Languages and category config are empty, but the model id is still derived from
        // frontendDataVersion with toModelIdOrDefault, unlike init, which uses IGNORE.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), ProcedureParamUtils.nullIfEmptyString(sessionID),
                ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                Collections.emptyMap())
                .put(SessionParameters.CUSTOM_CATEGORIES_DISABLED, disableCatGraphs);

        // keepCustomCategories is handed to reload as its only argument; the disable flag travels
        // in the parameters instead.
        return RequestFactoryNeo4j.createRequest(db, params).reload(keepCustomCategories).toResponseEntity();
    }

    /**
     * Reloads the configuration and takes no arguments; the session id is null and the model id
     * IGNORE.
     */
    @Procedure(name = "semspect.reloadConfig", mode = Mode.WRITE)
    public Stream<OWObject> reloadConfig( ) {
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters("",
                Collections.emptyList(), null, ModelFactory.IGNORE, Collections.emptyMap());

        return RequestFactoryNeo4j.createRequest(db, params).reloadConfig().toResponseEntity();
    }

    /**
     * Saves a new path built from label, description, the starting nodeId, the languages and the
     * raw state map.
     */
    @Procedure(name = "semspect.savePath", mode = Mode.WRITE)
    public Stream<OWObject> savePath(
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "description", defaultValue = "") String desc,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added, since the path is built from the state and saving it takes no
        // object limit.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // label and nodeId are mapped with nullIfEmptyString but the description is passed raw, so
        // an omitted description arrives as an empty string, while the state map is passed
        // unconverted to createCategory.
        return RequestFactoryNeo4j.createRequest(db, params).apply(
                b -> b.savePath(ProcedureParamConverter.createCategory(ProcedureParamUtils.nullIfEmptyString(label), desc,
                        ProcedureParamUtils.nullIfEmptyString(nodeId), lang, dataLang, state))).toResponseEntity();
    }

    /**
     * Saves the current tree state as a new exploration with a label and description, optionally
     * placed in the folder given by folderId.
     */
    @Procedure(name = "semspect.saveTree", mode = Mode.WRITE)
    public Stream<OWObject> saveTree(
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "description", defaultValue = "") String description,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> frontendState,
            // can be empty
            @Name(value = "folderId", defaultValue = "") String folderId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // MAX_OBJECTS is stored in the parameters only; saveExploration itself receives no limit
        // argument.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // The state map is converted to a tree state DTO, label and description pass through raw,
        // and an empty folderId becomes the result of nullIfEmptyString, the folderless case.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b ->
                b.saveExploration(ProcedureParamConverter.toTreeStateNode(frontendState), label, description,
                        ProcedureParamUtils.nullIfEmptyString(folderId))
        ).toResponseEntity();
    }

    /**
     * Creates a folder for explorations with a label, the ids of the elements it holds and an
     * optional parent folder.
     */
    @Procedure(name = "semspect.saveTreeFolders", mode = Mode.WRITE)
    public Stream<OWObject> saveTreeFolder(
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "elements", defaultValue = "[]") List<String> elements,
            // can be empty
            @Name(value = "parentId", defaultValue = "") String parentId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Built like the other folder procedures, with MAX_OBJECTS stored although createFolder
        // takes no limit.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // The FolderDTO is assembled through chained setters, each returning the DTO. label and
        // parentId go through nullIfEmptyString while elements is passed as received, an empty
        // list when omitted.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> b.createFolder(
                new FolderDTO().setLabel(ProcedureParamUtils.nullIfEmptyString(label))
                        .setElements(elements)
                        .setParentId(ProcedureParamUtils.nullIfEmptyString(parentId))
        )).toResponseEntity();
    }

    /**
     * Recomputes a tree node identified by nodeId from the supplied state, using maxObjects as the
     * object limit.
     */
    @Procedure(value = "semspect.updateNode", mode = Mode.READ)
    public Stream<OWObject> updateNode(
            @Name(value = "nodeId", defaultValue = "") String id,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> state,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // MAX_OBJECTS is stored here and passed again to updateNode, so both see the same value.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        // The node id is passed raw and the state map is converted inside the lambda.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b ->
                b.updateNode(id, ProcedureParamConverter.toTreeStateNode(state), maxObjects)
        ).toResponseEntity();
    }

    /**
     * Updates a saved path. Depending on which arguments are empty, it renames the path, replaces
     * its definition using a new state, or refuses the call.
     */
    @Procedure(name = "semspect.updatePath", mode = Mode.WRITE)
    public Stream<OWObject> updatePath(
            @Name(value = "id", defaultValue = "") String catId,
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "force", defaultValue = "false") boolean force,
            @Name(value = "description", defaultValue = "") String description,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> newState,
            @Name(value = "nodeId", defaultValue = "") String nodeId,
            @Name(value = "pathId", defaultValue = "") String pathId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // No MAX_OBJECTS is added; neither updatePath nor renamePath below takes a limit.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig);

        // Three outcomes are possible. With state {} and pathId empty, renamePath runs. With a
        // non-empty state and pathId empty, updatePath runs with that state. With any non-empty
        // pathId, NotImplementedException is thrown whatever the state holds.
        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // no state and no pathId: only label and description change
            if (!ProcedureParamUtils.isEmptyMap(newState) || !ProcedureParamUtils.isEmptyString(pathId)) {
                // Reached only when the state is non-empty or pathId is set; an empty pathId here
                // therefore means a non-empty state.
                if (ProcedureParamUtils.isEmptyString(pathId)) {
                    Logger.debug("Update of {}", catId);
                    // The category handed to updatePath carries the id, the label, the raw
                    // description, the start node, the languages and the state, with empty strings
                    // and an empty map mapped to null; force decides how updatePath treats the
                    // change.
                    return b.updatePath(
                            ProcedureParamConverter.createCategoryWithState(ProcedureParamUtils.nullIfEmptyString(catId),
                                    ProcedureParamUtils.nullIfEmptyString(label), description,
                                    ProcedureParamUtils.nullIfEmptyString(nodeId), lang, dataLang,
                                    ProcedureParamUtils.nullIfEmptyMap(newState)), force);
                } else {
                    // replacing by another path is not supported
                    Logger.debug("Replace of {}", catId);
                    // Thrown from inside the lambda, so it propagates out of apply before anything
                    // is updated.
                    throw new NotImplementedException();
                }
            } else {
                // Taken when both state and pathId are empty; only id, label and description are
                // sent, so the stored path definition stays as it is.
                Logger.debug("Renaming of {}", catId);
                // The category definition contains the id and label, both null when empty,
                // together with the raw description.
                return b.renamePath(ProcedureParamConverter.createCategoryDefinition(
                        ProcedureParamUtils.nullIfEmptyString(catId),
                        ProcedureParamUtils.nullIfEmptyString(label), description));
            }
        }).toResponseEntity();
    }

    /**
     * Updates a saved exploration; label, description and state are all optional, with empty
     * values turned into nulls.
     */
    @Procedure(name = "semspect.updateTree", mode = Mode.WRITE)
    public Stream<OWObject> updateTree(
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "description", defaultValue = "") String description,
            @Name(value = "state", defaultValue = "{}") Map<String, Object> frontendState,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "") String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // MAX_OBJECTS is stored in the parameters though updateExploration receives no limit
        // argument.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b -> {
            // The id is checked first, so no state conversion or update happens when requireId
            // throws.
            ProcedureParamUtils.requireId(id);

            // An empty state map becomes null instead of being converted, so an omitted state
            // reaches updateExploration as null. Only a non-empty map is turned into a tree state
            // DTO.
            TreeStateNodeDTO state = ProcedureParamUtils.isEmptyMap(frontendState) ? null : ProcedureParamConverter.toTreeStateNode(frontendState);

            // label and description are mapped with nullIfEmptyString, so omitting either passes
            // null for it.
            return b.updateExploration(id, ProcedureParamUtils.nullIfEmptyString(label),
                    ProcedureParamUtils.nullIfEmptyString(description), state);

        }).toResponseEntity();
    }

    /**
     * Updates an existing folder's label, elements and parent; parentId may be empty.
     */
    @Procedure(name = "semspect.updateTreeFolders", mode = Mode.WRITE)
    public Stream<OWObject> updateTreeFolder (
            @Name(value = "id", defaultValue = "") String id,
            @Name(value = "label", defaultValue = "") String label,
            @Name(value = "elements", defaultValue = "[]") List<String> elements,
            // can be empty
            @Name(value = "parentId", defaultValue = "") String parentId,
            @Name(value = "lang", defaultValue = "") String lang,
            @Name(value = "dataLang", defaultValue = "[]") List<String> dataLang,
            @Name(value = "maxObjects", defaultValue = "500") long maxObjects,
            @Name(value = "categoryConfig", defaultValue = "{}") Map<String, Object> categoryConfig,
            @Name(value = "license", defaultValue = "") String license,
            @Name(value = "sessionId", defaultValue = "")String sessionID,
            @Name(value = "frontendDataVersion", defaultValue = "") String frontendDataVersion) {

        // Parameters are built as for saveTreeFolder, with MAX_OBJECTS included.
        SessionParameters params = RequestFactoryNeo4j.createRequestParameters(lang, dataLang,
                ProcedureParamUtils.nullIfEmptyString(sessionID), ProcedureParamUtils.toModelIdOrDefault(frontendDataVersion),
                categoryConfig)
                .put(SessionParameters.MAX_OBJECTS, maxObjects);

        return RequestFactoryNeo4j.createRequest(db, params).apply(b ->{
            // requireId runs before the FolderDTO is built, so the nullIfEmptyString applied to
            // the id below only ever sees an id that passed this check.
            ProcedureParamUtils.requireId(id);

            // The DTO carries the id, parent and label, each mapped with nullIfEmptyString, and
            // the elements list unchanged, an empty list when omitted.
            return b.updateFolder(
                    new FolderDTO().setId(ProcedureParamUtils.nullIfEmptyString(id))
                            .setParentId(ProcedureParamUtils.nullIfEmptyString(parentId))
                            .setLabel(ProcedureParamUtils.nullIfEmptyString(label)
                    ).setElements(elements)
            );
        }).toResponseEntity();
    }
}
