/*
 * Declares a dossier store in which each category maps to a dossier definition, each dossier to an
 * ordered list of sections, and each section to its list of property definitions, with a primary
 * and a secondary definition per dossier and a label per section.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierSection;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.utils.cast.Castable;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public interface Store extends DefinitionStore<Category2, DossierDefinition>, Castable {
	/**
	 * {@inheritDoc}
	 */
	@Override
	default Stream<PropertyDefinition> streamDefinitions(DossierDefinition dossier) {
		// Flattens the definitions of each section in property-list order, so a definition listed
		// in two sections appears twice.
		return getPropertyList(dossier).stream().map(this::getDefinitionsFor).flatMap(Collection::stream);
	}
	
	List<DossierSection> getPropertyList(DossierDefinition dossier);
	
	PropertyDefinition getPrimary(DossierDefinition dossier);
	
	PropertyDefinition getSecondary(DossierDefinition dossier);
	
	void setPrimary(DossierDefinition dossier, PropertyDefinition definition);
	
	void setSecondary(DossierDefinition dossier, PropertyDefinition definition);
	
	void setPropertyList(DossierDefinition dossier, List<DossierSection> propertyList);
	
	List<PropertyDefinition> getDefinitionsFor(DossierSection section);
	
	default String getLabel(DossierSection section) {
		// Falls back to the section id string when no label was written for it.
		return getPropertyLabel(section).orElse(section.getId().asString());
	}
	
	Optional<String> getPropertyLabel(DossierSection section);
	
	<DT> void writeProperty(DossierSection section, Label2<DT> label, Text scope, DT value);
	
	void setDefinitionsFor(DossierSection section, List<PropertyDefinition> fields);
	
	Store copyFor(Text model);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	default DefinitionStore copyForBase(Text model) {
		// Copying for a model as a base store is the same as copyFor.
		return copyFor(model);
	}
}
