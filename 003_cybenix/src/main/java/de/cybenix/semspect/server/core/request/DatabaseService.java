/*
 * Declares the database service: building typed requests from context parameters, a response
 * factory and extra arguments, reading metadata for one data store or for all of them, running an
 * operation with arguments and a checksum, and creating or deleting a store.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.context.ContextParameters;
import de.cybenix.semspect.server.core.model.DataStore;
import de.cybenix.semspect.server.core.model.OperationDTO;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTO;

import java.util.List;

public interface DatabaseService {
	<T> RequestBuilder<T> newRequest(ContextParameters parameters, ResponseFactory<T> viewFactory, Object... arguments);

	DatabaseMetaInfoDTO getDatabaseMetaInfo(DataStore dbInfo);

	List<DatabaseMetaInfoDTO> listDatabases();

	OperationDTO executeOperation(DataStore dbInfo, List<String> arguments, String checksum);

	DatabaseMetaInfoDTO createDatabase(DataStore dbInfo);

	void deleteDatabase(DataStore dbInfo);
}
