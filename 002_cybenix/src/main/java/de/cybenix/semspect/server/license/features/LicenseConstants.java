/*
 * Holds the fixed vocabulary of the licensing model: version names, feature names with short
 * descriptions, value words, plan names, and lookup tables that pair short codes with those names.
 * The plan tables come in two sets, one per license version, and PLANS_BY_VERSION picks the set
 * for a version name. Plan codes are reused across the sets with different meanings, so a plan
 * code must always be resolved through its version's table and never on its own.
 */
package de.cybenix.semspect.server.license.features;

import java.util.Map;
import java.util.TreeMap;

public class LicenseConstants {

    /**
     * These two names are the keys of PLANS_BY_VERSION, so renaming either changes which plan
     * table a version name finds.
     */
    public static final String INITIAL_VERSION = "initial version";
    public static final String REFINED_LIMIT_VERSION = "refined limit version";

    public static final String REPORT = "report";
    public static final String REPORT_DESCRIPTION = "Generate an exploration report";

    public static final String EXPORT_IMAGE = "exportImage";
    public static final String EXPORT_IMAGE_DESCRIPTION = "Download the image of the exploration";

    public static final String EXPORT_ERROR_LOG = "exportErrorLog";
    public static final String EXPORT_ERROR_LOG_DESCRIPTION = "Download the error log";

    public static final String EXPORT_CSV = "exportCsv";
    public static final String EXPORT_CSV_DESCRIPTION = "Download the details of a group as CSV file";

    public static final String CUSTOM_CATEGORIES = "customCategories";
    public static final String CUSTOM_CATEGORIES_DESCRIPTION = "Define custom categories";

    public static final String SAVED_EXPLORATIONS = "savedExplorations";
    public static final String SAVED_EXPLORATIONS_DESCRIPTION = "Save explorations";

    public static final String SHOW_OBJECT_ID_INTERACTIONS_SETTING = "showObjectIdInteractionsSetting";
    public static final String SHOW_OBJECT_ID_INTERACTIONS_SETTING_DESCRIPTION = "Show the settings for Object ID interaction";

    public static final String SHOW_QUERY = "showQuery";
    public static final String SHOW_QUERY_DESCRIPTION = "Add 'Show Query' context menu entry";

    public static final String HIDE_ZERO_OBJECT_CATEGORIES = "hideZeroObjectCategories";
    public static final String HIDE_ZERO_OBJECT_CATEGORIES_DESCRIPTION = "Show the setting to 'hide empty categories'";

    public static final String ALLOW_REMOTE_CONNECTION = "allowRemoteConnection";
    public static final String ALLOW_REMOTE_CONNECTION_DESCRIPTION = "Exploration of remote databases";

    /**
     * The _1 and _2 constants here and below hold identical strings, so an equals comparison
     * against either one gives the same answer.
     */
    public static final String EDITING_CREATE_OBJECT_1 = "editingCreateObject";
    public static final String EDITING_CREATE_OBJECT_2 = "editingCreateObject";

    public static final String EDITING_CREATE_RELATION_1 = "editingCreateRelation";
    public static final String EDITING_CREATE_RELATION_2 = "editingCreateRelation";

    public static final String DELETE_USER_DATA_1 = "deleteUserData";
    public static final String DELETE_USER_DATA_2 = "deleteUserData";

    public static final String SHARE_LICENSE_1 = "shareLicense";
    public static final String SHARE_LICENSE_2 = "shareLicense";

    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    /**
     * LIMITED_VALUE_1 and LIMITED_VALUE_2 hold the same word; SHARING_LEVELS refers to the second
     * one.
     */
    public static final String LIMITED_VALUE_1 = "limited";
    public static final String NONE_VALUE = "none";
    public static final String PRO_VALUE = "pro";

    public static final String LIMITED_VALUE_2 = "limited";

    public static final String EMPTY = "empty";

    public static final String NEO4J_FREE = "neo4j free";
    public static final String NEO4J_PRO_BETA = "neo4j pro beta";
    public static final String NEO4J_BASIC = "neo4j basic";
    public static final String NEO4J_PRO = "neo4j pro";
    public static final String NEO4J_SMALL_TEAM = "neo4j small team";
    public static final String NEO4J_MEDIUM_TEAM = "neo4j medium team";
    public static final String NEO4J_BIG_TEAM = "neo4j big team";
    public static final String NEO4J_FULL = "neo4j full";


    /**
     * Each row pairs a one-letter code with a version name.
     */
    static final String[][] VERSIONS = new String[][] {
            {"A", INITIAL_VERSION},
            {"B", REFINED_LIMIT_VERSION}
    };

    /**
     * Each row pairs a two-letter code with a feature name, fourteen rows from AA to AN. The same
     * two-letter codes recur inside the plan strings of the tables below, so changing a code here
     * means changing those strings too.
     */
    static final String[][] FEATURES = new String[][] {
            {"AA", REPORT},
            {"AB", EXPORT_IMAGE},
            {"AC", EXPORT_ERROR_LOG},
            {"AD", EXPORT_CSV},
            {"AE", CUSTOM_CATEGORIES},
            {"AF", SAVED_EXPLORATIONS},
            {"AG", SHOW_OBJECT_ID_INTERACTIONS_SETTING},
            {"AH", SHOW_QUERY},
            {"AI", HIDE_ZERO_OBJECT_CATEGORIES},
            {"AJ", ALLOW_REMOTE_CONNECTION},
            {"AK", EDITING_CREATE_OBJECT_1},
            {"AL", EDITING_CREATE_RELATION_1},
            {"AM", DELETE_USER_DATA_1},
            {"AN", SHARE_LICENSE_1}
    };

    /**
     * Maps the digit strings "0" and "1" to the words false and true.
     */
    static final String[][] BOOLEAN_VALUES = new String[][] {
            {"0", FALSE_VALUE},
            {"1", TRUE_VALUE}
    };

    /**
     * Maps the digits "0" to "2" to the sharing words none, pro and limited.
     */
    static final String[][] SHARING_LEVELS = new String[][] {
            {"0", NONE_VALUE},
            {"1", PRO_VALUE},
            {"2", LIMITED_VALUE_2}
    };

    /**
     * Rows are plan code, plan name, then a packed string built from feature codes and digits. The
     * XX row has an empty string. Here code "AC" is neo4j pro, while in the refined table "AC" is
     * neo4j basic and neo4j pro moves to "AD".
     */
    static final String[][] PLANS_INITIAL_VERSION = new String[][] {
            {"AA", NEO4J_FREE, "AD1110AE113AF113AI1AM1"},
            {"AB", NEO4J_PRO_BETA, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"},
            {"AC", NEO4J_PRO, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"},
            {"XX", EMPTY, ""},
            {"ZZ", NEO4J_FULL, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"}
    };


    /**
     * Adds neo4j basic and three team plans; of these rows, only the team plans contain the AN
     * code. Rows XX and ZZ keep the same codes as in the initial table.
     */
    static final String[][] PLANS_REFINED_LIMIT_VERSION = new String[][] {
            {"AA", NEO4J_FREE, "AD1210AE123AF123AI1AM1"},
            {"AB", NEO4J_PRO_BETA, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"},
            {"AC", NEO4J_BASIC, "AB1AC1AD1AE1AF1AG1AH1AI1AJ0AM1"},
            {"AD", NEO4J_PRO, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"},
            {"AE", NEO4J_SMALL_TEAM, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1AN121"},
            {"AF", NEO4J_MEDIUM_TEAM, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1AN122"},
            {"AG", NEO4J_BIG_TEAM, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1AN124"},
            {"XX", EMPTY, ""},
            {"ZZ", NEO4J_FULL, "AB1AC1AD1AE1AF1AG1AH1AI1AJ1AM1"}
    };

    /**
     * Because this is a TreeMap, iterating it visits versions in alphabetical order of their
     * names, which puts "initial version" before "refined limit version".
     */
    static final Map<String, String[][]> PLANS_BY_VERSION = new TreeMap<>();

    static {
        // Filled once when the class initialises. The map is not wrapped as unmodifiable, so
        // anything in the package could still change it.
        PLANS_BY_VERSION.put(INITIAL_VERSION, PLANS_INITIAL_VERSION);
        PLANS_BY_VERSION.put(REFINED_LIMIT_VERSION, PLANS_REFINED_LIMIT_VERSION);
    }
}
