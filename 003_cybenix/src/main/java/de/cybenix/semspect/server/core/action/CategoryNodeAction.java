/*
 * Builds the navigator DTO for one category. It wraps the category in a definition and a fixed
 * entry whose count comes from the category graph's marked count, and lists the category's
 * instances only when that count is within the limit. It then attaches histograms and expansion
 * options computed for the same definition. Both of these come from functions supplied at
 * construction, each wrapped by the cached helper from a supertype, and are read before the
 * navigator is built.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.service.limit.LimitProvider;
import de.cybenix.semspect.server.core.factory.ObjectDtoConverter;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.entry.EntryBase;
import de.cybenix.semspect.server.core.model.entry.FixedEntry;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DefinitionFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class CategoryNodeAction extends LimitedActionBase
		implements TraversalRangeAction {
	private final ConceptQuery conceptQuery;
	private final CategoryGraph categoryGraph;
	private final Category2 category;
	private final Function<Definition, ExpansionOptionsProvider> expansionOptionsFunction;
	private final Function<Definition, HistogramsAction> histogramsFunction;
	private final ServiceFactory serviceFactory;

	CategoryNodeAction(ConceptQuery conceptQuery, LimitProvider limitProvider,
			Category2 category, long limit, ExecutorService executorService,
			CategoryGraph categoryGraph,
			Function<Definition, ExpansionOptionsProvider> expansionOptionsFunction,
			Function<Definition, HistogramsAction> histogramsFunction,
			ServiceFactory serviceFactory) {
		super(limitProvider, limit, executorService);
		this.conceptQuery = conceptQuery;
		this.category = category;
		this.categoryGraph = categoryGraph;
		this.expansionOptionsFunction = expansionOptionsFunction;
		this.histogramsFunction = histogramsFunction;
		this.serviceFactory = serviceFactory;
	}

	public NodeDTO fetchCategoryNode() {
		Logger.debug("Start with category {}", category);
		Definition definition = DefinitionFactory
				.create(ModelFactory.identifierOf("gen_id"), category);
		// The count supplier is a lambda, so the entry asks the category graph for the marked
		// count each time it reads it rather than once here.
		EntryBase entry = new FixedEntry(definition, definition.getNode(),
				() -> categoryGraph.getMarked(category));

		// objects are only listed when the category stays within the limit
		List objects;
		// The comparison is strict: with a limit of 100, a count of 100 still lists objects, while
		// 101 leaves them null.
		if (categoryGraph.getMarked(category) > limit) {
			Logger.debug("Category count ({}) greater than maxObjects.", category);
			// In that case the navigator receives a null object list.
			objects = null;
		} else {
			Logger.debug("Category count ({}) less than maxObjects. Retrieving objects");
			ObjectDtoConverter converter = serviceFactory.createCellFactory();
			// Try-with-resources closes the instance stream even if sorting or conversion throws.
			// The raw stream is sorted by natural order, so instances must be Comparable.
			try (Stream stream = conceptQuery.instancesOf(category)) {
				objects = (List) stream.sorted().map(converter)
						.collect(Collectors.toList());
			}
		}
		// Both suppliers are read with get() right below, so histograms and then expansion options
		// are computed in full before the navigator is built.
		Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier(
				entry.getDefinition());
		Supplier<ExpansionOptionsDTO> expansionOptionsSupplier = expansionOptionsSupplier(
				entry.getDefinition());

		return serviceFactory.createNavigator()
				.withObjects(objects)
				.withHistograms(histogramsSupplier.get())
				.withExpansionOptions(expansionOptionsSupplier.get())
				.build(entry);
	}

	/**
	 * Applies the histograms function to the definition and casts what execute returns to
	 * HistogramsDTO; any other type fails with ClassCastException when the supplier is read.
	 */
	private Supplier<HistogramsDTO> histogramsSupplier(Definition definition) {
		return cached(() -> (HistogramsDTO) histogramsFunction.apply(definition)
				.execute());
	}

	private Supplier<ExpansionOptionsDTO> expansionOptionsSupplier(
			Definition definition) {
		// Same pattern as the histograms supplier, with a cast to ExpansionOptionsDTO.
		return cached(() -> (ExpansionOptionsDTO) expansionOptionsFunction
				.apply(definition).execute());
	}

	@Override
	public DataTransferObject execute() {
		return this.fetchCategoryNode();
	}
}
