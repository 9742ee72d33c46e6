/*
 * Formats a dossier spec as a single text value by visiting it. Single and list specs collect the
 * dossier's strings for their definition properties through the string mapper, sort them and join
 * them with a comma and a space. Composite specs are sent back through accept.
 */
package de.cybenix.semspect.server.core.factory.export;

import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.MultiValue;
import de.cybenix.semspect.server.core.model.spec.SingleValue;
import de.cybenix.semspect.server.core.model.spec.ValueVisitor;

import java.util.stream.Collectors;

public class DefinitionValueFormatter implements ValueVisitor {

    private final DossierData dossier;
    private final StringMapper resolver;


    public DefinitionValueFormatter(DossierData dossier, StringMapper resolver) {
        this.dossier = dossier;
        this.resolver = resolver;
    }


    /**
     * Double dispatch: accept calls back one of the visit methods below on this formatter.
     */
    public String formatValue(DossierSpec<?> spec) {
        return spec.accept(this);
    }


    /**
     * Strings from all definitions are merged before sorting, so values of different properties
     * interleave; for strings c, a and b the result is "a, b, c", and a spec with no definitions
     * yields an empty string.
     */
    public String formatList(MultiValue values) {
        return values.getDefinitions()
                .stream()
                .flatMap(property -> dossier.getStrings(property, resolver))
                .sorted()
                .collect(Collectors.joining(", "));
    }


    public String formatSingle(SingleValue value) {
        DossierProperty singleValue = value.getDefinition();

         // Natural String order makes the output independent of the order in which the dossier
         // yields its values.
         return dossier.getStrings(singleValue, resolver)
                 .sorted()
                 .collect(Collectors.joining(", "));

    }


    @Override
    public Object visitSingle(SingleValue value) {
        return formatSingle(value);
    }

    @Override
    public Object visitList(MultiValue values) {
        return formatList(values);
    }

    /**
     * Re-enters formatValue, so a composite spec is formatted by calling accept on that spec once
     * more.
     */
    @Override
    public Object visitComposite(DossierSpec spec) {
        return formatValue(spec);
    }
}
