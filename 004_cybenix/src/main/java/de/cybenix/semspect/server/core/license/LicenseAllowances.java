/*
 * Defines the contract for checking license allowances by name, with the string constants that
 * serve as keys into the allowance maps. Callers either check an allowance and get an exception,
 * or read the allowance and its optional limit directly.
 */
package de.cybenix.semspect.server.core.license;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;

import java.util.Map;
import java.util.Optional;

public interface LicenseAllowances extends Module {

	/**
	 * Each constant is a key in the allowance tables that LicenseManager builds, so a new feature
	 * needs a matching entry there.
	 */
	String ALLOW_REMOTE_CONNECTION = "allowRemoteConnection";
	String CUSTOM_CATEGORIES = "customCategories";
	String DELETE_USER_DATA = "deleteUserData";
	String EDITING_CREATE_OBJECT = "editingCreateObject";
	String EDITING_CREATE_RELATION = "editingCreateRelation";
	String EXPORT_CSV = "exportCsv";
	String EXPORT_ERROR_LOG = "exportErrorLog";
	String EXPORT_IMAGE = "exportImage";
	String HIDE_ZERO_OBJECT_CATEGORIES = "hideZeroObjectCategories";
	String REPORT = "report";
	String SAVED_EXPLORATIONS = "savedExplorations";
	String SHARE_LICENSE = "shareLicense";
	String SHOW_OBJECT_ID_INTERACTIONS_SETTING = "showObjectIdInteractionsSetting";
	String SHOW_QUERY = "showQuery";
	String NUMBER_OF_GROUPS_IN_EXPLORATION = "numberOfGroupsInExploration";

	String ALLOW_LOAD_INDICES = "allowLoadIndices";
	String DATASOURCE_URL = "datasourceUrl";

	void checkNotAllowed(String allowanceName);

	void checkLimit(String allowanceName, int checked);

	Map<String, AllowanceDTO> getAllowances();

	/**
	 * Looks the name up in the full map from getAllowances, so each single lookup costs a full
	 * build of that map.
	 */
	default AllowanceDTO getAllowance(String allowanceName) {
		return getAllowances().get(allowanceName);
	}

	Optional<Integer> getLimit2(String allowanceName);

	boolean hasServerLicense();

	Map<String, AllowanceDTO> getServerAllowances();

	LicenseDTO getLicense();
}
