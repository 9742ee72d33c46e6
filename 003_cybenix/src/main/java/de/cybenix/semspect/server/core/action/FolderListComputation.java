/*
 * Lists all exploration folders as DTOs, sorted by the folder order comparator. Reading happens
 * inside two read transactions, one on the saved exploration cache and one on the folder API. The
 * folder API converts each folder together with the saved exploration cache.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.util.Comparators;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

import org.tinylog.Logger;

public class FolderListComputation implements FolderListAction {

	private final ExplorationFolderApi folderApi;
	private final SavedExplorationCache savedExplorationCache;

	public FolderListComputation(ExplorationFolderApi folderApi,
			SavedExplorationCache savedExplorationCache) {
		this.folderApi = folderApi;
		this.savedExplorationCache = savedExplorationCache;
	}

	public ListDTO<FolderDTO> fetchFolders() {
		try (CacheTransaction savedExplorationTx = savedExplorationCache
				.beginTransaction(TransactionType.READ)) {
			// The folder transaction is opened second and nested, so try-with-resources closes it
			// before the saved exploration transaction.
			try (CacheTransaction folderTx = folderApi
					.beginTransaction(TransactionType.READ)) {
				try {
					ListDTO<FolderDTO> folders = folderApi.getFolders().stream()
							.map(folder -> folderApi.toDto(folder, savedExplorationCache))
							.sorted(Comparators.folderOrder())
							.collect(Collectors.toCollection(ListDTO::new));
					// Both commits happen only after the list is fully built and sorted; the saved
					// exploration transaction commits first.
					savedExplorationTx.commit();
					folderTx.commit();
					return folders;
				} catch (Throwable ex) {
					Logger.debug("Error occurred fetching folders... rollback.");
					savedExplorationTx.rollback();
					folderTx.rollback();
					throw ex;
				}
			}
		}
	}

	@Override
	public DataTransferObject execute() {
		return fetchFolders();
	}
}
