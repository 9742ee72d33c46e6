/*
 * Computes expansion options for a single object. It builds a dossier definition with an empty
 * concept set and an object-id set holding only the inherited object id. It then hands that
 * definition to the supplied expansion options function and executes the provider it returns.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DossierBuilder;
import de.cybenix.semspect.server.core.model.node.DefinitionImpl;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.objectid.ObjectIdSets;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;

import java.util.function.Function;

public class ExpansionOptionsComputation extends ActionBase2
		implements ExpansionOptionsAction {
	private final Function<Definition, ExpansionOptionsProvider> expansionOptionsFunction;

	ExpansionOptionsComputation(Identifier objectId,
			ConceptQuery configProvider, MessageSource context,
			Function<Definition, ExpansionOptionsProvider> expansionOptionsFunction) {
		super(objectId, configProvider, context);
		this.expansionOptionsFunction = expansionOptionsFunction;
	}

	public ExpansionOptionsDTO fetchExpansionOptions() {
		// The definition is keyed by a fixed generated identifier, and the empty concept set
		// leaves the single object id as its only content.
		DefinitionImpl definition = new DossierBuilder().build(
				ModelFactory.identifierOf("GEN_ID"),
				ConceptSetFactory.empty(),
				ObjectIdSets.of(new Identifier[]{objectId}), true);

		// The provider's execute result is returned as is; no cast is needed, unlike the category
		// node action.
		return expansionOptionsFunction.apply(definition)
				.execute();
	}

	@Override
	public DataTransferObject execute() {
		return fetchExpansionOptions();
	}
}
