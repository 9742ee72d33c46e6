/*
 * Turns a property definition and an entry dossier into a detail cell for an object row. The
 * object header definition yields an object cell with the object id, a label and a description
 * formatted from the details spec, and the ids of the categories resolved from the dossier's
 * entries. Every other definition yields a string cell holding the dossier's values for that
 * property. apply casts its untyped arguments and hands them to createCell.
 */
package de.cybenix.semspect.server.core.dossier.nodecell;

import de.cybenix.semspect.server.core.store.graph.ValueMapping;
import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.factory.export.CellFactory;
import de.cybenix.semspect.server.core.factory.export.DefinitionValueFormatter;
import de.cybenix.semspect.server.core.factory.export.ValueFormatter;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ObjectNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.StringNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.spec.DetailsSpec;
import de.cybenix.semspect.server.core.semantics.category.CategoryResolver;

import java.util.HashSet;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Creates detail cells for object rows.
 */
public class NodeDetailsCellBuilder implements CellFactory {

    /** Complete specification. */
    private final DetailsSpec typeRegistry;

    /** Assigns objects categories. */
    private final CategoryResolver dictionary;

    public NodeDetailsCellBuilder(DetailsSpec typeRegistry, CategoryResolver dictionary) {
        this.typeRegistry = typeRegistry;
        this.dictionary = dictionary;
    }

    public AbstractNodeDetailsCellDTO<?, ?>
    createCell(PropertyDefinition propertyDefinition, EntryDossier dossier) {
        if (propertyDefinition.isObjectHeader()) {
            // The object id is required, and each value is rendered with toString. A dossier
            // without an id throws UnexpectedStateException.
            final String id = dossier.findValue(
                    DossierProperty.OBJECT_ID, Object::toString).orElseThrow(UnexpectedStateException::new);
            Logger.debug("Adding object cell for {}", dossier);
            // The id fills id, database id and native value. The entries are copied into a HashSet
            // before category resolution, so duplicate entries count once, and each resolved
            // category contributes its id as a string.
            return new ObjectNodeDetailsCellDTO()
                    .setId(id)
                    .setDatabaseId(id)
                    .addNativeValue(id)
                    .setLabel(label(dossier))
                    .setDescription(description(dossier))
                    .setCategoryIds(
                        dictionary.categoriesOf(new HashSet<>(dossier.getEntries())).stream()
                            .map(Category2::getId)
                            .map(Identifier::asString)
                            .collect(Collectors.toList()));
        } else {
            // Non-header cells get no label or description, only the values the dossier holds for
            // the property.
            StringNodeDetailsCellDTO dto = new StringNodeDetailsCellDTO();
            dto.addValues(dossier.getValues(propertyDefinition.getProperty()));
            return dto;
        }
    }

    private String description(EntryDossier dossier) {
        // The description uses DefinitionValueFormatter, while label uses ValueFormatter. Both
        // work over the same spec with identity value mapping and create a new formatter per call.
        return new DefinitionValueFormatter(dossier, ValueMapping.identity).formatValue(typeRegistry);
    }

    private String label(EntryDossier dossier) {
        return new ValueFormatter(dossier, ValueMapping.identity).formatValue(typeRegistry);
    }

    @Override
    public Object apply(Object propertyDefinition, Object dossier) {
        // The casts throw ClassCastException when the arguments have other types.
        return createCell((PropertyDefinition) propertyDefinition,
                (EntryDossier) dossier);
    }
}
