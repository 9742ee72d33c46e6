/*
 * Builds the dossier DTO for one object. Label, description and image come from the renderer, and
 * a first section lists the object's categories. Visible field definitions from the spec are
 * grouped by the set of categories they belong to, and each group becomes a section whose fields
 * are filled from the value source. Values a field rejects are logged and dropped, so one bad
 * value does not fail the whole dossier.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.AbstractDossierFieldDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldDateTimeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldImageDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldNumberDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldStringDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldUrlDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierSectionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.render.RenderContext;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.util.CategoryGroup;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DossierBuilder implements DtoFactory {
	private final DossierValues valueSource;
	private final Identifier objectId;
	private final Collection<Concept> categories;
	private final Conjunction filter;
	private final DossierSpec<?> dossierSpec;
	private final MessageLookup messages;
	private final CategoryLabeler categoryLabeler;
	private final DefinitionStore definitionStore;
	private final DossierRenderer renderer;
	private final KeyMapper keyMapper;
	
	/**
	 * Package-private. Every argument is stored as given, and none is checked for null here.
	 */
	DossierBuilder(DossierValues valueSource, Identifier objectId, Collection<Concept> categories,
			  Conjunction filter, DossierSpec<?> dossierSpec, MessageLookup messages, CategoryLabeler categoryLabeler, DefinitionStore definitionStore, DossierRenderer renderer, KeyMapper keyMapper) {
		this.valueSource = valueSource;
		this.objectId = objectId;
		this.categories = categories;
		this.filter = filter;
		this.dossierSpec = dossierSpec;
		this.messages = messages;
		this.categoryLabeler = categoryLabeler;
		this.definitionStore = definitionStore;
		this.renderer = renderer;
		this.keyMapper = keyMapper;
	}
	
	/**
	 * Label and description are each rendered from their own RenderContext before any section is
	 * built. The category section always comes first, followed by the grouped sections in the
	 * TreeMap order of their CategoryGroup keys.
	 */
	public SemspectObjectDossierDTO buildDossier() {
		String label = buildLabel();
		String description = buildDescription();
		// The object id fills both id and databaseId. The image URL stays null when the renderer's
		// findLabel returns an empty Optional.
		SemspectObjectDossierDTO dossierDto = new SemspectObjectDossierDTO()
				.setId(objectId.asString())
				.setDatabaseId(objectId.asString())
				.setLabel(label)
				.setDescription(description)
				.setImageUrl(renderer.findLabel(objectId).orElse(null));
		
		dossierDto.addSection(buildCategorySection());
		
		// Maps each visible field descriptor to the categories whose definitions include it. As a
		// TreeMap, it needs comparable descriptors and iterates in their order.
		final Map<DossierPropertyDescriptor, List<Concept>> fieldsInCategory = new TreeMap<>();
		
		dossierSpec.getDefinitions().forEach(assertion -> {
			final Stream<DossierPropertyDescriptor> fieldsOfCategory = definitionStore.streamDefinitions(assertion);
			// Hidden descriptors are dropped here, so they appear in no section. Each remaining
			// descriptor gets the assertion's visitable concept added to its category list.
			fieldsOfCategory.filter(definition -> !definition.isHidden())
					.forEach( f -> CollectionUtils.putIntoCollection(f, assertion.getVisitable(),fieldsInCategory, ArrayList::new));
		});
		
		// Regroup the field definitions by the set of categories they occur in
		Map<CategoryGroup, List<DossierPropertyDescriptor>> categoriesOfField = new TreeMap<>();
        // For example, name mapped to [Person, Employee] and age mapped to [Person] give two
        // groups, and therefore two sections: one holding name and one holding age.
        fieldsInCategory.forEach((c, f) ->
				CollectionUtils.putIntoCollection(new CategoryGroup(f), c, categoriesOfField, ArrayList::new));
		
		categoriesOfField.forEach( (group, v) -> {
			// The group's category labels are joined with " & " in the group's stream order, for
			// example Person & Employee.
			String sectionLabel = group.stream().map(categoryLabeler::getLabel).collect(Collectors.joining(" & "));
			Logger.debug("Building dossier section {}", sectionLabel);
			
			DossierSectionDTO section = new DossierSectionDTO();
			section.setLabel(sectionLabel);
			// The description is the same string as the label.
			section
					.setDescription(group.stream().map(categoryLabeler::getLabel).collect(Collectors.joining(" & ")));
			// Fields are ordered by dossierDefinitionOrder. A descriptor whose field cannot be
			// built is skipped, so a section may hold no fields but is still added.
			v.stream().sorted(ExpansionComparators.dossierDefinitionOrder(definitionStore)).forEach(
					definition -> buildField(definition)
							.ifPresent(section::addField));
			dossierDto.addSection(section);
		});
		
		return dossierDto;
	}
	
	/**
	 * A new context is created on each call and bundles the object, its values, the spec, the
	 * filter and the categories for the renderer.
	 */
	private RenderContext createPresentationContext() {
		return new RenderContext(categoryLabeler, keyMapper, objectId, valueSource, dossierSpec, filter, categories);
	}
	
	private String buildDescription() {
		return renderer.renderDescription(createPresentationContext());
	}
	
	private String buildLabel() {
		return renderer.renderLabel(createPresentationContext());
	}
	
	private DossierSectionDTO buildCategorySection() {
		Logger.debug("Building category list for {}", categories);
		DossierFieldStringDTO categoryListField = new DossierFieldStringDTO().setLimit(3L);
		categoryListField.setLabel(messages.getMessage("dossier.category.entry.label"));
		// Categories are sorted by categoryOrder before labeling, so the listed order does not
		// depend on the order of the categories collection.
		categories.stream().sorted(ExpansionComparators.categoryOrder(categoryLabeler))
				.forEach(category -> categoryListField.addNativeValue(categoryLabeler.getLabel(category)));
		DossierSectionDTO clSection = new DossierSectionDTO();
		clSection.setLabel(messages.getMessage("dossier.category.section.label"))
				.addField(categoryListField);
		return clSection;
	}
	
	/**
	 * The field is built first and then receives each value in turn. A value rejected with
	 * SemspectException is logged and skipped while the rest are still added, so the field may
	 * come back with fewer values or none.
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> buildField(DossierPropertyDescriptor f) {
		Logger.debug("Building concrete field for DossierFieldDefinition: {}", f);
		Collection<Object> values = valueSource.getValues(f.getProperty());
		Optional<AbstractDossierFieldDTO<?, ?>> field = createConfiguredField(f, values);
		
		// Just return empty Optional if field could not be built
		if (field.isEmpty())
			return Optional.empty();
		
		Logger.debug("Built concrete field {} for DossierFieldDefinition: {}", field, f);
		for (Object value : values) {
			try {
				((AbstractDossierFieldDTO) field.get()).addValue(value);
			} catch (SemspectException e) {
				Logger.warn("Could not add value to concrete field. Message: {}", e.getMessage());
			}
		}
		
		return field;
	}
	
	/**
	 * Copies the descriptor's identifier, label, description and display settings onto a built
	 * field. An empty Optional passes through unchanged.
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> createConfiguredField(DossierPropertyDescriptor f, Collection<Object> values) {
		Optional<AbstractDossierFieldDTO<?, ?>> field = createFieldForType(f, values);
		field.ifPresent(fld -> {
			fld.setId(f.getIdentifier().asString());
			fld.setLabel(definitionStore.labelOf(f));
			fld.setDescription(definitionStore.descriptionOf(f));
			fld.setLimit(f.getSortOrder());
			fld.setImageUrl(f.getImageUrl());
			fld.setRepresentation(f.getRepresentation());
		});
		return field;
	}
	
	/**
	 * TEXT and EMAIL share the string field class but carry their own value type. Any value type
	 * not listed raises ServerError.
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> createFieldForType(DossierPropertyDescriptor f, Collection<Object> values) {
		AbstractDossierFieldDTO<?, ?> field;
		DossierValueType type = f.getValueDefinition().getValueType();
		
		if (type == DossierValueType.DATETIME) {
			field = new DossierFieldDateTimeDTO();
		} else if (type == DossierValueType.NUMBER) {
			field = new DossierFieldNumberDTO();
		} else if (type == DossierValueType.STRING) {
			field = new DossierFieldStringDTO();
		} else if (type == DossierValueType.OBJECT) {
			// OBJECT has no field class, so it ends as an empty Optional and the field is dropped.
			field = null;
		} else if (type == DossierValueType.IMAGE) {
			field = new DossierFieldImageDTO();
		} else if (type == DossierValueType.URL) {
			field = new DossierFieldUrlDTO();
		} else if (type == DossierValueType.TEXT) {
			field = new DossierFieldStringDTO(DossierValueType.TEXT);
		} else if (type == DossierValueType.EMAIL) {
			field = new DossierFieldStringDTO(DossierValueType.EMAIL);
		} else {
			throw new ServerError(type);
		}
		
		// Check if collection values are present
		// If so, mapping to a string field is required
		if (values.stream().anyMatch(o -> o instanceof Collection) && field != null) {
			Logger.debug("Field {} contains a collection. Remapping to string. Values {}", f, values);
			return Optional.of(new DossierFieldStringDTO());
		}
		
		return Optional.ofNullable(field);
	}
	
	@Override
	public DataTransferObject toDto() {
		return buildDossier();
	}
}
