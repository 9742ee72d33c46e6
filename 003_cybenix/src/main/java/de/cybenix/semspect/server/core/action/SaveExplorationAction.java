/*
 * Saves an exploration into a folder inside two read-write transactions, one on the repository
 * held by the base class and one on the folder API. It first runs a validator built from the
 * repository, folder API, relation graph, stores and service factory. It then stores the
 * exploration under a new or existing id, registers that id in the folder and commits. Save
 * options change how the id is chosen and whether a failure rolls back.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.validation.exploration.ExplorationValidatorBuilder;
import de.cybenix.semspect.server.core.validation.exploration.ExplorationValidatorFactory;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.collections.ArrayUtils;
import de.cybenix.utils.transaction.TransactionType;

public class SaveExplorationAction extends ActionBase3
		implements SavedExplorationAction {
	private final SavedExplorationDTO savedExploration;
	private final Identifier folderId;
	private final ExplorationFolderApi folderApi;
	private final RelationGraph relationGraph;
	/**
	 * Varargs options. An empty array means no new id is issued and any failure rolls back both
	 * transactions.
	 */
	private final SaveOption[] saveOptions;
	private final Store store;
	private final GraphDefinitionStore definitionStore;
	private final ServiceFactory serviceFactory;

	public SaveExplorationAction(SavedExplorationDTO savedExploration,
			Identifier folderId, SavedExplorationCache repository,
			ExplorationFolderApi folderApi, RelationGraph relationGraph,
			Store store, GraphDefinitionStore definitionStore,
			ServiceFactory serviceFactory,
			SaveOption... saveOptions) {
		super(repository);
		this.savedExploration = savedExploration;
		this.folderId = folderId;
		this.folderApi = folderApi;
		this.relationGraph = relationGraph;
		this.store = store;
		this.definitionStore = definitionStore;
		this.serviceFactory = serviceFactory;
		this.saveOptions = saveOptions;
	}

	public SavedExplorationDTO saveExploration() {
		try (CacheTransaction repositoryTx = repository
				.beginTransaction(TransactionType.READ_WRITE)) {
			try (CacheTransaction folderTx = folderApi
					.beginTransaction(TransactionType.READ_WRITE)) {
				try {
					// Validation runs before any write. The CREATE_NEW_ID flag is handed to the
					// builder before its when and unless steps, then the label, the target folder
					// id's descendants, categories, relations and filters are checked. If a check
					// throws, the catch below handles it.
					new ExplorationValidatorFactory(repository, folderApi,
							relationGraph, store, definitionStore, serviceFactory)
							.builder()
							.withCreateNewId(ArrayUtils
									.contains(saveOptions,
											SaveOption.CREATE_NEW_ID))
							.when(ExplorationValidatorBuilder::withIdForbidden)
							.unless(ExplorationValidatorBuilder::withIdRequired)
							.build()
							.withLabelRequired()
							.withDescendants(folderId)
							.withCategories()
							.withRelations()
							.withFilters()
							.runChecks(savedExploration);
					Identifier id;
					// With CREATE_NEW_ID the repository issues the next id and writes it into the
					// DTO, so the returned DTO carries it. Otherwise the DTO's own id is converted
					// to an Identifier.
					if (ArrayUtils.contains(saveOptions,
							SaveOption.CREATE_NEW_ID)) {
						id = repository.nextId();
						savedExploration.setId(id);
					} else {
						id = ModelFactory.identifierOf(savedExploration.getId());
					}
					// The exploration is stored in the repository before its id is added to the
					// folder.
					repository.put(id, savedExploration);
					folderApi.addExploration(folderId, id);
					// Commits run in the reverse of opening order: folder first, then repository;
					// rollbacks below use the same order.
					folderTx.commit();
					repositoryTx.commit();
					return savedExploration;
				} catch (Throwable ex) {
					// callers may ask to keep partial changes for their own handling
					if (!ArrayUtils.contains(saveOptions, SaveOption.DO_NOT_ROLLBACK_ON_FAILURE)) {
						folderTx.rollback();
						repositoryTx.rollback();
					}
					// The original failure is rethrown either way, and the nested try blocks then
					// close both transactions.
					throw ex;
				}
			}
		}
	}

	@Override
	public DataTransferObject execute() {
		return saveExploration();
	}
}
