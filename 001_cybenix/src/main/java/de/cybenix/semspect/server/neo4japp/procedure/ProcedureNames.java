/*
 * Holds the names of the semspect Neo4j procedures as string constants, grouped by topic, and
 * builds bare CALL statements for them. Every call helper passes one constant to call, which
 * prepends "CALL "; the returned text carries no arguments or YIELD clause.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import de.cybenix.utils.obfuscation.Api;

/**
 * The names are plain literals, so they are compile-time constants and can be used in annotations
 * and switch labels.
 */
public class ProcedureNames implements Api {

    /**
     * Every name below starts with this prefix but spells it out in its own literal, so changing
     * PREFIX alone renames no procedure.
     */
    public static final String PREFIX = "semspect.";

    /**
     * Read procedures for categories, general info and the license.
     */
    public static final String GET_CATEGORIES = "semspect.getCategories";
    public static final String GET_CATEGORY = "semspect.getCategory";
    public static final String GET_INFO = "semspect.getInfo";
    public static final String GET_LICENSE = "semspect.getLicense";

    public static final String DELETE_USER_DATA = "semspect.deleteUserData";

    /**
     * The NO_WRITE variants are separate procedure names; only INIT, RELOAD and RELOAD_CONFIG have
     * helpers below, so the others are passed to call directly.
     */
    public static final String INIT = "semspect.init";
    public static final String INIT_NO_WRITE = "semspect.initNoWrite";
    public static final String RELOAD = "semspect.reload";
    public static final String RELOAD_NO_WRITE = "semspect.reloadNoWrite";
    public static final String RELOAD_CONFIG = "semspect.reloadConfig";

    /**
     * The detail procedures come in plain, Query and CSV forms; each constant suffix matches the
     * procedure suffix, including the upper-case CSV.
     */
    public static final String EXPAND_NODE = "semspect.expandNode";
    public static final String UPDATE_NODE = "semspect.updateNode";
    public static final String REBUILD_NODE = "semspect.rebuildNode";
    public static final String GET_NODE_DETAILS = "semspect.getNodeDetails";
    public static final String GET_NODE_DETAILS_QUERY = "semspect.getNodeDetailsQuery";
    public static final String GET_NODE_DETAILS_CSV = "semspect.getNodeDetailsCSV";

    public static final String GET_QUERY = "semspect.getQuery";

    public static final String GET_DESCRIPTION = "semspect.getDescription";

    public static final String GET_OBJECT_DOSSIER = "semspect.getObjectDossier";
    public static final String GET_OBJECT_EXPANSION_OPTIONS = "semspect.getObjectExpansionOptions";
    public static final String EXPAND_OBJECT = "semspect.expandObject";

    /**
     * The constants say CONNECTION, but the procedure names use Relation, so
     * GET_CONNECTION_DETAILS_CSV is "semspect.getRelationDetailsCSV"; search by the string value
     * when tracing a call.
     */
    public static final String GET_CONNECTION_DETAILS = "semspect.getRelationDetails";
    public static final String GET_CONNECTION_DETAILS_QUERY = "semspect.getRelationDetailsQuery";
    public static final String GET_CONNECTION_DETAILS_CSV = "semspect.getRelationDetailsCSV";

    public static final String GET_FRONTEND = "semspect.getFrontend";
    /**
     * The constant says BACKEND_VERSION, but the procedure is semspect.getVersion.
     */
    public static final String GET_BACKEND_VERSION = "semspect.getVersion";

    /**
     * Tree procedures each have a call helper below; the folder procedures do not.
     */
    public static final String GET_TREES = "semspect.getTrees";
    public static final String SAVE_TREE = "semspect.saveTree";
    public static final String UPDATE_TREE = "semspect.updateTree";
    public static final String DELETE_TREE = "semspect.deleteTree";

    public static final String GET_TREE_FOLDERS = "semspect.getTreeFolders";
    /**
     * The singular constants SAVE_TREE_FOLDER and UPDATE_TREE_FOLDER hold plural procedure names
     * ending in Folders.
     */
    public static final String SAVE_TREE_FOLDER = "semspect.saveTreeFolders";
    public static final String UPDATE_TREE_FOLDER = "semspect.updateTreeFolders";
    public static final String DELETE_TREE_FOLDERS = "semspect.deleteTreeFolders";

    /**
     * Path procedures follow the tree procedures: get, save, update, delete.
     */
    public static final String GET_PATHS = "semspect.getPaths";
    public static final String SAVE_PATH = "semspect.savePath";
    public static final String UPDATE_PATH = "semspect.updatePath";
    public static final String DELETE_PATH = "semspect.deletePath";

    /**
     * Session lifecycle: open, refresh and close are separate procedures.
     */
    public static final String OPEN_SESSION = "semspect.openSession";
    public static final String REFRESH_SESSION = "semspect.refreshSession";
    public static final String CLOSE_SESSION = "semspect.closeSession";
    // API calls
    public static String call(String procedureName) {
        // call(GET_INFO) yields "CALL semspect.getInfo"; the name is not checked, so any string
        // gets the same prefix.
        return "CALL " + procedureName;
    }

    /**
     * Each helper returns call of exactly one constant, so its output changes whenever that
     * constant does.
     */
    public static String callGetCategories() {
        return call(GET_CATEGORIES);
    }

    public static String callGetCategory() {
        return call(GET_CATEGORY);
    }

    public static String callGetInfo() {
        return call(GET_INFO);
    }

    public static String callGetLicense() {
        return call(GET_LICENSE);
    }

    public static String callDeleteUserData() {
        return call(DELETE_USER_DATA);
    }

    public static String callInit() {
        return call(INIT);
    }

    public static String callReload() {
        return call(RELOAD);
    }

    public static String callReloadConfig() {
        return call(RELOAD_CONFIG);
    }

    public static String callExpandNode() {
        return call(EXPAND_NODE);
    }

    public static String callUpdateNode() {
        return call(UPDATE_NODE);
    }

    public static String callRebuildNode() {
        return call(REBUILD_NODE);
    }

    public static String callGetNodeDetails() {
        return call(GET_NODE_DETAILS);
    }

    /**
     * Yields "CALL semspect.getNodeDetailsCSV".
     */
    public static String callGetNodeDetailsCSV() {
        return call(GET_NODE_DETAILS_CSV);
    }

    public static String callGetNodeDetailsQuery() {
        return call(GET_NODE_DETAILS_QUERY);
    }

    public static String callGetQuery() {
        return call(GET_QUERY);
    }

    public static String callGetObjectDossier() {
        return call(GET_OBJECT_DOSSIER);
    }

    public static String callGetObjectExpansionOptions() {
        return call(GET_OBJECT_EXPANSION_OPTIONS);
    }

    public static String callExpandObject() {
        return call(EXPAND_OBJECT);
    }

    /**
     * Yields "CALL semspect.getRelationDetails", following the constant's value rather than its
     * name.
     */
    public static String callGetConnectionDetails() {
        return call(GET_CONNECTION_DETAILS);
    }

    public static String callGetConnectionDetailsCSV() {
        return call(GET_CONNECTION_DETAILS_CSV);
    }

    public static String callGetConnectionDetailsQuery() {
        return call(GET_CONNECTION_DETAILS_QUERY);
    }

    public static String callGetFrontend() {
        return call(GET_FRONTEND);
    }

    /**
     * Yields "CALL semspect.getVersion".
     */
    public static String callGetBackendVersion() {
        return call(GET_BACKEND_VERSION);
    }

    public static String callGetTrees() {
        return call(GET_TREES);
    }

    public static String callSaveTree() {
        return call(SAVE_TREE);
    }

    public static String callUpdateTree() {
        return call(UPDATE_TREE);
    }

    public static String callDeleteTree() {
        return call(DELETE_TREE);
    }

    public static String callGetPaths() {
        return call(GET_PATHS);
    }

    public static String callSavePath() {
        return call(SAVE_PATH);
    }

    public static String callUpdatePath() {
        return call(UPDATE_PATH);
    }

    public static String callDeletePath() {
        return call(DELETE_PATH);
    }

    /**
     * Yields "CALL semspect.openSession"; refresh and close below follow the same pattern.
     */
    public static String callOpenSession() {
        return call(OPEN_SESSION);
    }

    public static String callRefreshSession() {
        return call(REFRESH_SESSION);
    }

    public static String callCloseSession() {
        return call(CLOSE_SESSION);
    }
}
