/*
 * Holds the four table entries of one explored relation (predecessor, relation, center and an
 * optional statement annotation) plus the predicate direction, and renders lists of such rows as
 * left-aligned ASCII tables. renderExploration looks up the literal predicates for each part
 * through the property index and hands them to renderPropertyTable, while renderKeyedRows takes
 * caller-supplied key-to-header maps. Both renderers build one header row, then one row per
 * relation in which each column holds the value list of one property, and missing values print as
 * [].
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.semspect.store.exploration.resource.table.TableEntry;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.vandermeer.asciitable.AsciiTable;
import de.vandermeer.skb.interfaces.transformers.textformat.TextAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class RelationTableRow {

    private final TableEntry predecessorValues;
    private final EdgeDirection predicateDirection;
    private final TableEntry relationValues;

    private final TableEntry centerValues;
    private final TableEntry statementAnnotationValues;

    /**
     * Every entry may be null here, but the renderers dereference the predecessor, relation and
     * center entries whenever that part has columns, so only the statement entry may stay null for
     * such a rendered row.
     */
    public RelationTableRow(@Nullable TableEntry predecessorValues,
                            @Nullable TableEntry relationValues,
                            EdgeDirection predicateDirection,
                            @Nullable TableEntry centerValues,
                            @Nullable TableEntry statementAnnotationValues) {
        this.predecessorValues = predecessorValues;
        this.relationValues = relationValues;
        this.centerValues = centerValues;
        this.statementAnnotationValues = statementAnnotationValues;
        this.predicateDirection = predicateDirection;
    }

    /**
     * Each map's values become header cells and its keys are the property names looked up per row;
     * both come from the same map, so header order and cell order match. An empty row list gives
     * the empty string, and a width at or below 0 falls back to 100.
     */
    public static String renderKeyedRows(Map<String, String> predecessorKeys, Map<String, String> relationKeys, Map<String, String> centerKeys, Map<String, String> statementKeys, List<RelationTableRow> rows, int width) {
        if (rows.isEmpty()) {
            return "";
        }

        AsciiTable table = new AsciiTable();

        Collection<String> allKeys = new ArrayList<>();
        allKeys.addAll(predecessorKeys.values());
        allKeys.addAll(relationKeys.values());
        allKeys.addAll(centerKeys.values());
        allKeys.addAll(statementKeys.values());

        table.addRule();
        table.addRow(allKeys);
        table.addRule();

        // Cells are appended in the same part order as allKeys, one per key, so each row has as
        // many cells as the header.
        for (RelationTableRow row : rows) {
            List<String> rowValues = new ArrayList<>();
            for (String k : predecessorKeys.keySet()) {
                List<?> values = row.predecessorValues.getPropertyToObjectListMap().get(k);
                if (values == null) {
                    // A missing rdfs:label falls back to the entry's resource IRI, so the label
                    // column is never blank; any other missing property prints as [], the toString
                    // of a one-element list holding an empty string.
                    if (k.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
                        values = Collections.singletonList(row.getPredecessorValues().getResourceIRI());
                    } else {
                        values = Collections.singletonList("");
                    }
                }
                rowValues.add(values.toString());
            }
            for (String k : relationKeys.keySet()) {
                List<?> values = row.relationValues.getPropertyToObjectListMap().get(k);
                if (values == null) {
                    if (k.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
                        values = Collections.singletonList(row.getRelationValues().getResourceIRI());
                    } else {
                        values = Collections.singletonList("");
                    }
                }
                rowValues.add(values.toString());
            }
            for (String k : centerKeys.keySet()) {
                List<?> values = row.centerValues.getPropertyToObjectListMap().get(k);
                if (values == null) {
                    if (k.equals("http://www.w3.org/2000/01/rdf-schema#label")) {
                        values = Collections.singletonList(row.getCenterValues().getResourceIRI());
                    } else {
                        values = Collections.singletonList("");
                    }
                }
                rowValues.add(values.toString());
            }
            for (String k : statementKeys.keySet()) {
                // Statement entries are optional, so a null entry and a missing key both print as
                // [].
                List<?> values = null;
                if (row.statementAnnotationValues != null) {
                    values = row.statementAnnotationValues.getPropertyToObjectListMap().get(k);
                }
                if (values == null) {
                    values = Collections.singletonList("");
                }
                rowValues.add(values.toString());
            }
            table.addRow(rowValues);
            table.addRule();
        }
        table.setTextAlignment(TextAlignment.LEFT);
        if (width <= 0) {
            return table.render(100);
        }
        return table.render(width);

    }

    public static String renderExploration(Exploration exploration, PropertyIndex propertyIndex, List<RelationTableRow> relations, int width) {
        // Statement columns combine the IRI-valued and literal predicates of rdf:Statement and its
        // descendants; the UnifiedSet keeps only one copy of a name that appears in both.
        final Set<String> statementLitProps = propertyIndex.getLiteralPredicateNames("http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
        final Set<String> statementIriProps = propertyIndex.getIriPredicateNames("http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
        final Set<String> statementProps = new UnifiedSet<>();
        statementProps.addAll(statementIriProps);
        statementProps.addAll(statementLitProps);
        // Predecessor columns use the literal predicates of the exploration's start IRI, center
        // columns those of its own IRI, and relation columns those of rdf:Property, each taking
        // descendants and equivalent and ancestor predicates into account.
        final Set<String> predecessorLitProps = propertyIndex.getLiteralPredicateNames(exploration.getStartIri().toString(), SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);

        final Set<String> centerLitProps = propertyIndex.getLiteralPredicateNames(exploration.getIri().toString(), SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);

        final Set<String> relationLitProps = propertyIndex.getLiteralPredicateNames("http://www.w3.org/1999/02/22-rdf-syntax-ns#Property", SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);

        return renderPropertyTable(
                predecessorLitProps,
                relationLitProps,
                centerLitProps,
                statementProps,
                relations,
                width);
    }


    /**
     * Each collection is iterated once for the headers and once per row, so its iteration order
     * fixes the column order; unlike renderKeyedRows there is no label fallback. E.g. a
     * predecessor property p with values a and b gives the header "Predecessor Property: p" and
     * the cell [a, b].
     */
    public static String renderPropertyTable(Collection<String> instanceIriProperties,
                                             Collection<String> relationProperties,
                                             Collection<String> instanceLitProperties,
                                             Collection<String> singleValPropertyIris,
                                             List<RelationTableRow> relations,
                                             int width) {


        if (relations.isEmpty()) {
            return "";
        }

        AsciiTable table = new AsciiTable();
        final ArrayList<Object> headers = new ArrayList<>();
        // The prefixes keep the columns of the four parts apart when the same property name
        // appears in more than one collection.
        instanceIriProperties.forEach(p -> headers.add("Predecessor Property: " + p));
        relationProperties.forEach(p -> headers.add("Relation Property: " + p));
        instanceLitProperties.forEach(p -> headers.add("Center Property: " + p));
        singleValPropertyIris.forEach(p -> headers.add("Statement Property: " + p));
        table.addRule();
        table.addRow(headers);
        table.addRule();

        for (RelationTableRow row : relations) {
            List<String> rowValues = new ArrayList<>();
            for (String p : instanceIriProperties) {
                List<?> values = row.predecessorValues.getPropertyToObjectListMap().get(p);
                if (values == null) {
                    values = Collections.singletonList("");
                }
                rowValues.add(values.toString());
            }
            for (String p : relationProperties) {
                List<?> values = row.relationValues.getPropertyToObjectListMap().get(p);
                if (values == null) {
                    values = Collections.singletonList("");
                }
                rowValues.add(values.toString());
            }
            for (String p : instanceLitProperties) {
                List<?> values = row.centerValues.getPropertyToObjectListMap().get(p);
                if (values == null) {
                    values = Collections.singletonList("");
                }
                rowValues.add(values.toString());
            }
            for (String p : singleValPropertyIris) {
                List<?> values = null;
                if (row.statementAnnotationValues != null) {
                    values = row.statementAnnotationValues.getPropertyToObjectListMap().get(p);
                }
                if (values == null) {
                    values = Collections.singletonList("");
                }
                rowValues.add(values.toString());
            }
            table.addRow(rowValues);
            table.addRule();
        }
        table.setTextAlignment(TextAlignment.LEFT);
        // AsciiTable.render takes the total table width, and 100 is used when no positive width is
        // given.
        if (width <= 0) {
            return table.render(100);
        }
        return table.render(width);
    }

    public TableEntry getPredecessorValues() {
        return predecessorValues;
    }

    public TableEntry getRelationValues() {
        return relationValues;
    }

    public TableEntry getCenterValues() {
        return centerValues;
    }

    /**
     * Empty if the row has no statement annotation values.
     */
    public Optional<TableEntry> getStatementAnnotationValues() {
        return Optional.ofNullable(statementAnnotationValues);
    }

    public EdgeDirection getPredicateDirection() {
        return predicateDirection;
    }

    @Override
    public String
    toString() {
        return "RelationTableRow{" +
                "predecessorValues=" + predecessorValues +
                ", predicateDirection=" + predicateDirection +
                ", relationValues=" + relationValues +
                ", centerValues=" + centerValues +
                ", statementAnnotationValues=" + statementAnnotationValues +
                '}';
    }
}
