/*
 * Creates the individual verifiers that ExplorationVerifierBuilder registers, wiring each one to
 * the store, folder service, relation graph, column sources or service factory it needs. Label and
 * id presence checks reuse the inherited required and forbidden helpers. Folder and uniqueness
 * checks combine a lazily evaluated candidate collection with a direct matcher and a handler that
 * throws.
 */
package de.cybenix.semspect.server.core.verify.exploration;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.error.ExplorationLabelConflictException;
import de.cybenix.semspect.server.core.error.SavedExplorationGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.support.finder.FinderFactory;
import de.cybenix.semspect.server.core.support.verification.FindMatchVerifier;
import de.cybenix.semspect.server.core.support.verification.FindMissingVerifier;
import de.cybenix.semspect.server.core.support.verification.ForbiddenValueVerifier;
import de.cybenix.semspect.server.core.support.verification.RequiredValueVerifier;
import de.cybenix.semspect.server.core.support.verification.VerifierFactory;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ExplorationVerifierFactory extends VerifierFactory<SavedExplorationDTO> {
	private final SavedExplorationStore explorationRepository;

	public ExplorationVerifierFactory(
			SavedExplorationStore explorationRepository,
			FolderService folderRepository,
			RelationGraph relationTypes,
			DefinitionStore definitionStore,
			DossierViewService dossierViewService,
			ServiceFactory serviceFactory) {
		this.explorationRepository = explorationRepository;
		this.folderRepository = folderRepository;
		this.relationTypes = relationTypes;
		this.definitionStore = definitionStore;
		this.dossierViewService = dossierViewService;
		this.serviceFactory = serviceFactory;
	}

	/**
	 * Declared after the constructor but assigned there along with the other final fields.
	 */
	private final FolderService folderRepository;
	private final RelationGraph relationTypes;
	private final DefinitionStore definitionStore;

	private final DossierViewService dossierViewService;
	private final ServiceFactory serviceFactory;

	// Fails when another exploration of the folder (except the excluded ids) has the same label.
	public FindMatchVerifier<SavedExplorationDTO, SavedExplorationDTO, SemspectException> folderElementVerifier(
			final Set<String> excluded, final Identifier folderId) {
		// Read only when the verifier runs. The folder's element ids, minus the excluded ones, are
		// turned into identifiers and loaded from the store, so a folder holding only the excluded
		// exploration yields an empty set. Example: for folder {a, b}, updating a with label X
		// loads and compares only b.
		Supplier<Collection<SavedExplorationDTO>> folderExplorations = () -> folderRepository.get(folderId)
				.getElements()
				.stream()
				.filter(s -> !excluded.contains(s))
				.map(ModelFactory::identifierOf)
				.map(explorationRepository::get)
				.collect(Collectors.toSet());

		// Matches a stored exploration that differs by equals but shares the label, compared
		// null-safely; the handler turns a match into an ExplorationLabelConflictException for the
		// checked value.
		return new FindMatchVerifier<>(folderExplorations,
				FinderFactory.createDirect((SavedExplorationDTO e, SavedExplorationDTO r) -> !e.equals(r) && Objects.equals(e.getLabel(), r.getLabel()))
				, (val, other) -> {
					throw new ExplorationLabelConflictException(val);
				});
	}

	public FindMissingVerifier<SavedExplorationDTO, SavedExplorationDTO, SemspectException> uniqueIdVerifier() {
		// Compares the value's id against every stored exploration with Objects.equals, so two
		// null ids count as equal; the handler throws SavedExplorationGoneException carrying the
		// checked id.
		return new FindMissingVerifier<>(explorationRepository::getAll,
				FinderFactory.createDirect((SavedExplorationDTO val, SavedExplorationDTO other) -> Objects.equals(val.getId(), other.getId())),
				val -> {
					throw new SavedExplorationGoneException(val.getId());
				});
	}

	public RequiredValueVerifier<SavedExplorationDTO, SemspectException> labelRequiredVerifier() {
		// Uses Element accessors, so these checks read the label and id that the exploration has
		// as an Element.
		return required(Element::getLabel, "label is missing");
	}

	public RequiredValueVerifier<SavedExplorationDTO, SemspectException> idRequiredVerifier() {
		return required(Element::getId, "id is missing");
	}

	public ForbiddenValueVerifier<SavedExplorationDTO, BadRequestException> idForbiddenVerifier() {
		return forbidden(Element::getId, "id should not be set");
	}

	/**
	 * Gets a new selection parser from the service factory for each verifier.
	 */
	public ExplorationVerifier categoryVerifier() {
		return new CategoryVerifier(serviceFactory.createSelectionParser());
	}

	public RelationVerifier relationVerifier() {
		return new RelationVerifier(relationTypes);
	}

	public ColumnVerifier columnVerifier() {
		return new ColumnVerifier(definitionStore, dossierViewService);
	}

	public ExplorationVerifierBuilder newBuilder() {
		return new ExplorationVerifierBuilder(this);
	}
}
