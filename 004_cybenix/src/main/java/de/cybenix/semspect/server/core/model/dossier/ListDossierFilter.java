/*
 * DossierFilter backed by a fixed list of descriptors. Descriptor checks search that list, while
 * key checks use a set of the descriptors' properties built once in the constructor.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ListDossierFilter implements DossierFilter {

    private final List<DossierPropertyDescriptor> definitions;
    private final Set<DossierProperty> keys;

    public ListDossierFilter(List<DossierPropertyDescriptor> definitions) {
        this.definitions = definitions;
        // The set is built only once, so later edits to the passed list change containsDefinition
        // but not containsKey. Descriptors that share a property collapse into one key.
        this.keys = definitions.stream().map(DossierPropertyDescriptor::getProperty).collect(Collectors.toSet());
    }

    @Override
    public boolean containsDefinition(DossierPropertyDescriptor definition) {
        // Linear search that relies on the descriptor's equals.
        return definitions.contains(definition);
    }

    @Override
    public boolean containsKey(DossierProperty key) {
        return keys.contains(key);
    }
}
