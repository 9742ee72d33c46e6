/*
 * Declares queries over entries and their fields: for a query reference, the matching entry
 * records and their count; for a concept reference, its columns as traversal specs, its field
 * descriptors narrowed by a selector in two variants, and its entry values. Every result except
 * the count is a stream.
 */
package de.cybenix.semspect.server.core.query;

import de.cybenix.semspect.server.core.service.CoreService;
import de.cybenix.semspect.server.core.model.entry.EntryRecord;
import de.cybenix.semspect.server.core.model.entry.FieldDescriptor;
import de.cybenix.semspect.server.core.model.TraversalSpec;
import de.cybenix.semspect.server.core.model.reference.ConceptRef;
import de.cybenix.semspect.server.core.model.reference.QueryRef;
import de.cybenix.semspect.server.core.model.selection.FieldSelector;
import de.cybenix.semspect.server.core.model.EntryValue;

import java.util.stream.Stream;

/**
 * Service API for performing entry related queries.
 *
 */
public interface EntryQuery extends CoreService {

    Stream<EntryRecord> findEntries(QueryRef queryRef);

    Stream<TraversalSpec> findColumns(ConceptRef conceptRef);

    Stream<FieldDescriptor> findFields(ConceptRef conceptRef, FieldSelector selector);

    Stream<EntryValue> findValues(ConceptRef conceptRef);


    Stream<FieldDescriptor> findFieldsOf(ConceptRef conceptRef, FieldSelector selector);

    long countEntries(QueryRef queryRef);
}
