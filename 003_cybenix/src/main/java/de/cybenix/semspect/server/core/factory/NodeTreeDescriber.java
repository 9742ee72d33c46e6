/*
 * Turns a root Definition tree into a NodeTreeDescriptionDTO tree of localized sentences.
 * describeRoot creates the opening sentence. describeNode then adds that node's category
 * sentences, with property-filter sentences added at the end through PropertyFilterDescriber,
 * followed by one sentence per link. describeRelation recurses into non-terminal targets, nesting
 * their sentences under the link's own sentence. All text comes from BoundMessages keys, and names
 * looked up in the relation, category and property stores are wrapped in double quotes.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.exception.NotImplementedException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.term.CategoryExclusions;
import de.cybenix.semspect.server.core.model.term.CategoryTerm;
import de.cybenix.semspect.server.core.model.term.CategoryTermList;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterData;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterSpec;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterTerm;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.service.minimization.FilterSimplifier;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Generates natural language descriptions for definition trees.
 */
public class NodeTreeDescriber implements DtoConverter {
    /**
     * Visible within the package, as are propertyNames and the number and string describe methods;
     * this describer is handed to PropertyFilterDescriber and PropertyFilterCollector.
     */
    final BoundMessages messages;
    /**
     * Reduces a category selector before it is described; describeNode falls back to the original
     * selector when the reduced clause has no conjuncts.
     */
    private final FilterSimplifier simplifier;
    private final RelationGraph relationNames;
    private final CategoryGraph categoryNames;
    /**
     * Names properties in node-level filter sentences, whereas filterPropertyNames names
     * properties inside relation filters.
     */
    final Store propertyNames;
    private final GraphDefinitionStore filterPropertyNames;

    NodeTreeDescriber(
            BoundMessages messages,
            FilterSimplifier simplifier,
            RelationGraph relationNames,
            CategoryGraph categoryNames,
            Store propertyNames,
            GraphDefinitionStore filterPropertyNames
    ) {
        this.simplifier = simplifier;
        this.relationNames = relationNames;
        this.categoryNames = categoryNames;
        this.propertyNames = propertyNames;
        this.filterPropertyNames = filterPropertyNames;
        this.messages = messages;
    }

    /**
     * Only root definitions are supported; any non-root definition throws NotImplementedException.
     */
    public NodeTreeDescriptionDTO describe(Definition definition) {
        if (definition.isRoot()) {
            return describeRoot(definition.cast(Definition.class));
        } else {
            throw new NotImplementedException();
        }
    }

    /**
     * The opening text depends on whether the root's category filter is unrestricted. Everything
     * else is attached beneath that sentence, starting at depth 0.
     */
    private NodeTreeDescriptionDTO describeRoot(Definition root) {
        return describeNode(
                NodeTreeDescriptionDTO.newRoot(
                        root.getCategoryFilter().isUnrestricted()
                                ? messages.getMessage("node.description.category.first")
                                : messages.getMessage("node.description.category.first.restricted")),
                root,
                0
        );
    }

    /**
     * Sentences are added as children of parent, and parent is returned, so a caller can pass a
     * freshly created child and receive it back.
     */
    private NodeTreeDescriptionDTO describeNode(NodeTreeDescriptionDTO parent, Definition filter, int depth) {
        Selector simplifiedFilter = simplifier.simplify(filter.getCategorySelector());

        // If simplification leaves no conjuncts, the original selector is described instead, so
        // the text is built from the unsimplified selector rather than from an empty clause.
        if (simplifiedFilter.getClause().getConjunction().isEmpty()) {
            Logger.debug("Simplified category filter is emptySet => Generating description for original filter {}", filter.getCategorySelector());
            describeCategories(parent, filter.getCategorySelector(), filter.getPropertyFilter());
        } else {
            Logger.debug("Generating description for simplified filter {}", simplifiedFilter);
            describeCategories(parent, simplifiedFilter, filter.getPropertyFilter());
        }

        Logger.debug("Generating filter description of node {}", filter);
        // Link sentences are added after the category and property sentences and so follow them
        // among parent's children.
        filter.getLinks().forEach(child -> describeRelation(parent, child, depth));

        return parent;
    }

    private void describeRelation(NodeTreeDescriptionDTO parent, Link link, int depth) {
        String relationName = quote(relationNames.getSuperRelations(link.getGraph()));
        // The direction text is taken for link.getDirection().getInverseDirection(), not for the
        // link's own direction.
        String direction = describeDirection(link.getDirection().getInverseDirection());
        String relationFilter = describeRelationFilters(link);

        // A terminal target closes the chain with one sentence naming the target's label. Any
        // other target is cast to Definition and described under the new child sentence at depth +
        // 1.
        if (link.getRelation().isTerminal()) {
            TerminalNode terminalNode = link.getRelation().cast(TerminalNode.class);
            String objectName = terminalNode.getTarget().getLabel();

            parent.addChild(
                    messages.getMessage("node.description.category.and")
                            + " "
                            + messages.getMessage("node.description.object.next", relationName, direction, relationFilter, objectName));
        } else {
            Definition objectNode = link.getRelation().cast(Definition.class);

            // Format the node description
            describeNode(
                    parent.addChild(
                            messages.getMessage("node.description.category.and")
                                    + " "
                                    + messages.getMessage(
                                    objectNode.getCategoryFilter().isUnrestricted()
                                            ? "node.description.category.next"
                                            : "node.description.category.next.restricted",
                                    relationName,
                                    direction,
                                    relationFilter)),
                    objectNode,
                    depth + 1);
        }
    }

    /**
     * Builds the category sentences of one node from the selector's clause and exclusions. It then
     * appends the closing text to the sentence added last and describes the property filter. Each
     * CategoryTerm in the conjunction is a disjunction of categories.
     */
    private void describeCategories(NodeTreeDescriptionDTO parent, Selector selection, PropertyFilter propertyFilter) {
        CategoryClause clause = selection.getClause();
        CategoryExclusions exclusions = selection.getExclusions();

        // Each connective message already ends in a space, and the joins add one more space before
        // it, so with an "or" message the term {A, B} reads "A" or "B".
        final String disjunction = messages.getMessage("node.description.category.or") + " ";
        final String conjunction = messages.getMessage("node.description.category.and") + " ";
        final String negation = messages.getMessage("node.description.category.nor") + " ";
        // Helper functions to provide marked versions of each category
        Function<Category2, String> markedFunction = c -> quote(categoryNames.getMarked(c));
        Function<CategoryTerm, String> categoryList =
                l ->
                        l.streamCategories()
                                .map(markedFunction::apply)
                                .collect(Collectors.joining(" " + disjunction));
        Function<CategoryTerm, String> negatedCategoryList =
                l ->
                        l.streamCategories()
                                .map(markedFunction::apply)
                                .collect(Collectors.joining(" " + negation));

        // Tracks the most recently added sentence, which is what the assert relies on. Every
        // branch below assigns it, and the multi-conjunct disjunction branch runs only when at
        // least one term exists.
        NodeTreeDescriptionDTO categoryNode = null;

        // Conjunction section
        //   One conjunct
        if (clause.getConjunction().size() == 1) {
            CategoryTerm term = clause.getConjunction().getTerms().iterator().next();
            // A sole conjunct made of one group category gets the "having no category" text;
            // otherwise its categories are listed as a disjunction.
            String description;
            //     Unrestricted
            if (term.size() == 1 && term.getCategories().iterator().next().isGroup()) {
                description = messages.getMessage("node.description.category.havingNoCategory");
            } else {
                String list = categoryList.apply(term);
                //     Single category
                //     Disjunction
                description = messages.getMessage("node.description.category.oneCategory", list);
            }
            categoryNode = parent.addChild(description);

            //   Multiple conjuncts
        } else {
            // With several single-category conjuncts, all go into one sentence joined by the "and"
            // message; an empty conjunction also takes this path and yields only the header. If
            // any conjunct holds two or more categories, a header sentence is added and each
            // conjunct becomes its own child, each one after the first prefixed with "and".
            String description = messages.getMessage("node.description.category.moreCategories");
            if (clause.getConjunction().getTerms().stream().noneMatch(category -> category.size() > 1)) {
                //     Only single categories
                description += clause.getConjunction().getTerms().stream().map(categoryList).collect(Collectors.joining(" " + conjunction));
                categoryNode = parent.addChild(description);
            } else {
                //     Disjunctions
                NodeTreeDescriptionDTO andNode = parent.addChild(description);
                boolean first = true;
                for (CategoryTerm categories : clause.getConjunction().getTerms()) {
                    String orDescription = categoryList.apply(categories);
                    if (first) {
                        first = false;
                    } else {
                        orDescription = conjunction + orDescription;
                    }
                    // Only the last child stays referenced, so the closing text lands on the final
                    // conjunct.
                    categoryNode = andNode.addChild(orDescription);
                }
            }
        }

        // Exclusions
        if (!exclusions.getClauses().isEmpty()) {
            //   Exclude conjunction set
            for (CategoryClause exclusion : exclusions.getClauses()) {
                // Each exclusion clause is handled on its own and adds sentences beside the
                // conjunction sentences, each starting with the "and" connective.
                CategoryTermList excludedCategories = exclusion.getConjunction();
                //   One excluded category
                if (excludedCategories.getTerms().size() == 1) {
                    CategoryTerm categories = excludedCategories.getTerms().iterator().next();
                    //     Unrestricted
                    String description;
                    // Mirrors the positive case. One group category gets the exclude-no-category
                    // text and a single category gets the single-exclusion text; several
                    // categories get the exclusion header followed by the names joined with the
                    // "nor" message.
                    if (categories.getCategories().size() == 1 && categories.getCategories().iterator().next().isGroup()) {
                        description = messages.getMessage("node.description.category.exclude.havingNoCategory");
                    } else {
                        //   Single category
                        //   Disjunction
                        description = categories.size() == 1
                                ? messages.getMessage("node.description.category.exclude.oneCategory",
                                markedFunction.apply(categories.getCategories().iterator().next()))
                                : messages.getMessage("node.description.category.exclude.moreCategories")
                                + " "
                                + negatedCategoryList.apply(categories);
                    }
                    categoryNode = parent.addChild(conjunction + description);
                } else if (excludedCategories.getTerms().stream().noneMatch(category -> category.size() > 1)) {
                    //   Multiple conjuncts
                    //     Only single categories
                    final StringBuilder description =
                            new StringBuilder(conjunction + messages.getMessage("node.description.category.exclude.moreSingleCategories"));
                    // Single-category excluded conjuncts are listed after one header, separated by
                    // the "and" message.
                    boolean first = true;
                    for (CategoryTerm categories : excludedCategories.getTerms()) {
                        String list = categoryList.apply(categories);
                        if (first) {
                            first = false;
                        } else {
                            list = conjunction + list;
                        }
                        description.append(" ").append(list);
                    }
                    categoryNode = parent.addChild(description.toString());
                } else {
                    //     Disjunctions
                    NodeTreeDescriptionDTO andNode = parent.addChild(conjunction);
                    // With mixed conjuncts, a bare "and" sentence becomes the parent and each
                    // conjunct a child; children after the first are prefixed with the "or"
                    // connective, not "and".
                    boolean first = true;
                    for (CategoryTerm categories : excludedCategories.getTerms()) {
                        String orDescription =
                                categories.size() == 1
                                        ? messages.getMessage("node.description.category.exclude.oneCategory",
                                markedFunction.apply(categories.getCategories().iterator().next()))
                                        : messages.getMessage("node.description.category.exclude.moreCategories") + " " + negatedCategoryList.apply(categories);
                        if (first) {
                            first = false;
                        } else {
                            orDescription = disjunction + orDescription;
                        }
                        categoryNode = andNode.addChild(orDescription);
                    }
                }
            }
        }

        // The closing text goes onto the last sentence added, which may be an exclusion sentence
        // or a nested child rather than the first category sentence.
        String afterCategoriesEnd = messages.getMessage("node.description.category.afterAllCategoryTerms");
        assert categoryNode != null;
        categoryNode.setText(categoryNode.getText() + afterCategoriesEnd);

        // Property-filter sentences come after the categories and exclusions.
        describeProperties(parent, propertyFilter);
    }

    private void describeProperties(NodeTreeDescriptionDTO parent, PropertyFilter propertyFilter) {
        // A new PropertyFilterDescriber is created for each call, bound to this describer and to
        // parent.
        new PropertyFilterDescriber(this, parent).describe(propertyFilter);
    }

    /**
     * Fills the any-value message with the quoted property name and the quoted filter value.
     */
    private String describeAnyValue(PropertyFilterTerm term) {
        FilterData filterData = term.getData();
        return messages.getMessage(
                "node.description.filter.any-value",
                quote(propertyNames.getDefinitionName(term.getDefinition())),
                quote(filterData.getValue()));
    }

    /**
     * Takes the same arguments as describeAnyValue but uses the no-value message.
     */
    private String describeNoValue(PropertyFilterTerm term) {
        FilterData filterData = term.getData();
        return messages.getMessage(
                "node.description.filter.no-value",
                quote(propertyNames.getDefinitionName(
                        term.getDefinition())),
                quote(filterData.getValue())
        );
    }

    /**
     * Only LT, GT and EQ have a message, and any other comparison throws IllegalArgumentException.
     * The value is passed unquoted, unlike in string filters.
     */
    private String describeDatetimeFilter(PropertyFilterTerm term, PropertyDefinition property) {
        final String valueString = term.getData().getValue();
        String messageKey;

        switch (term.getData().getComparison()) {
            case LT:
                messageKey = "node.description.filter.datetime.before";
                break;

            case GT:
                messageKey = "node.description.filter.datetime.after";
                break;

            case EQ:
                messageKey = "node.description.filter.datetime.equal";
                break;

            default:
                throw new IllegalArgumentException();
        }

        return messages.getMessage(
                messageKey,
                quote(propertyNames.getDefinitionName(property)),
                valueString
        );
    }

    /**
     * Uses the same comparison mapping as describeDatetimeFilter with number messages, and the
     * value also stays unquoted.
     */
    final String describeNumberFilter(PropertyFilterTerm term, PropertyDefinition property) {
        String messageKey;
        switch (term.getData().getComparison()) {
            case LT:
                messageKey = "node.description.filter.number.lessThan";
                break;

            case GT:
                messageKey = "node.description.filter.number.greaterThan";
                break;

            case EQ:
                messageKey = "node.description.filter.number.equal";
                break;

            default:
                throw new IllegalArgumentException();
        }

        return messages.getMessage(
                messageKey,
                quote(propertyNames.getDefinitionName(property)),
                term.getData().getValue()
        );
    }

    final String describeStringFilter(PropertyFilterTerm term, PropertyDefinition property) {
        // The cast requires the term's data to be a PropertyFilterSpec, which PropertyFilterMapper
        // creates only for the type "string"; any other data throws ClassCastException.
        PropertyFilterSpec filterSpec = (PropertyFilterSpec) term.getData();
        return messages.getMessage(
                "node.description.filter.string.like",
                quote(propertyNames.getDefinitionName(property)),
                quote(filterSpec.getValue()) + " " + stringOptions(filterSpec)
        );
    }

    /**
     * The list always holds one of the two case options, so the parentheses are never empty. For
     * example, case-insensitive plus regex gives "(<case-insensitive text>|<regex text>)".
     */
    private String stringOptions(PropertyFilterSpec term) {
        List<String> args = new ArrayList<>();

        if (term.isCaseSensitive()) {
            args.add(messages.getMessage("node.description.filter.string.option.case-sensitive"));
        } else {
            args.add(messages.getMessage("node.description.filter.string.option.case-insensitive"));
        }

        if (term.isWholeWordMatch()) {
            args.add(messages.getMessage("node.description.filter.string.option.whole-word-match"));
        }

        if (term.isRegex()) {
            args.add(messages.getMessage("node.description.filter.string.option.regex"));
        }

        final String textOptionsRepresentation = String.format("(%s)", String.join("|", args));
        return textOptionsRepresentation;
    }

    /**
     * OUTGOING contributes no text, and a direction outside the three handled ones throws
     * IllegalArgumentException.
     */
    private String describeDirection(Direction direction) {
        switch (direction) {
            case BIDIRECTIONAL:
                return messages.getMessage("node.description.relation.bidirectional");
            case INCOMING:
                return messages.getMessage("node.description.relation.inverse");
            case OUTGOING:
                return "";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * A link without filters yields the empty string, so no extra space enters the relation
     * sentence.
     */
    private String describeRelationFilters(Link link) {
        if (link.getFilter().isEmpty()) {
            return "";
        }

        List<PropertyFilterTerm> terms = new PropertyFilterCollector(this).collect(link.getFilter());

        StringBuilder filterDescription = new StringBuilder(" ");

        StringBuilder description = new StringBuilder();
        // Terms before the last are appended with the "next" message, and the last term uses the
        // "first" message with the accumulated text as its third argument. For terms a, b and c
        // the result is one space followed by first(c, next(a) + next(b)).
        for (int i = 0; i < terms.size(); ++i) {
            PropertyFilterTerm term = terms.get(i);
            PropertyDefinition property = term.getDefinition();

            String propertyKey = quote(filterPropertyNames.getDefinitionName(property));
            String value = quote(term.getData().getValue());
            String messageKey;
            if (terms.size() - 1 == i) {
                messageKey = "node.description.filter.relation.first";
                description = new StringBuilder(messages.getMessage(messageKey, propertyKey, value, description.toString()));
            } else {
                messageKey = "node.description.filter.relation.next";
                description.append(messages.getMessage(messageKey, propertyKey, value));
            }
        }

        filterDescription.append(description);

        return filterDescription.toString();
    }

    /**
     * String concatenation turns null into the text null, so a missing value still appears in
     * quotes.
     */
    private String quote(Object value) {
        return "\"" + value + "\"";
    }

    /**
     * Anything other than a Definition throws ClassCastException, and non-root definitions then
     * fail in describe.
     */
    @Override
    public Object apply(Object o) {
        return describe((Definition) o);
    }
}
