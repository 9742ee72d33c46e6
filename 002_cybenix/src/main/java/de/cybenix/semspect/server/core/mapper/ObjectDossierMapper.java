/*
 * Assembles the dossier DTO shown for one object. The label and description come from text
 * builders over the dossier and its source. A category section listing the object's categories
 * always comes first. Visible field definitions from the source's items are then grouped twice.
 * First each definition collects the categories of the items that yield it, then definitions with
 * the same category combination share one section, titled with their labels joined by " & ". Each
 * field gets a type-specific DTO filled with the dossier's values for its property.
 */
package de.cybenix.semspect.server.core.mapper;

import de.cybenix.semspect.server.core.exception.DossierValueException;
import de.cybenix.semspect.server.core.exception.UnsupportedValueTypeException;
import de.cybenix.semspect.server.core.mapper.text.DescriptionBuilder;
import de.cybenix.semspect.server.core.mapper.text.LabelBuilder;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.AbstractDossierFieldDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldDateTimeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldImageDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldNumberDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldStringDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierFieldUrlDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.DossierSectionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.dossier.Dossier;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierFieldDefinition;
import de.cybenix.semspect.server.core.model.source.DossierSource;
import de.cybenix.semspect.server.core.service.label.category.CategoryService;
import de.cybenix.semspect.server.core.service.label.dossier.DossierDefinitionService;
import de.cybenix.semspect.server.core.service.label.NameResolver;
import de.cybenix.semspect.server.core.service.i18n.MessageSource;
import de.cybenix.semspect.server.core.serialization.CategoryCombination;
import de.cybenix.semspect.server.core.serialization.Comparators;
import de.cybenix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Builds a {@link SemspectObjectDossierDTO} from a {@link Dossier}.
 */
public class ObjectDossierMapper implements DtoBuilder<SemspectObjectDossierDTO> {
	private final Dossier dossier;
	private final Identifier semspectObject;
	private final Collection<Category> categories;
	private final DossierSource<?> dossierSource;
	private final MessageSource messages;
	private final CategoryService categoryLabeler;
	private final DossierDefinitionService fieldLabeler;
	private final NameResolver nameResolver;

	ObjectDossierMapper(final Dossier dossier, final Identifier semspectObject, final Collection<Category> categories, final DossierSource<?> dossierSource, final MessageSource messages, final CategoryService categoryLabeler, final DossierDefinitionService fieldLabeler, final NameResolver nameResolver) {
		this.dossier = dossier;
		this.semspectObject = semspectObject;
		this.categories = categories;
		this.dossierSource = dossierSource;
		this.messages = messages;
		this.categoryLabeler = categoryLabeler;
		this.fieldLabeler = fieldLabeler;
		this.nameResolver = nameResolver;
	}

	/**
	 * Creates the {@link SemspectObjectDossierDTO} for the {@link Dossier}.
	 */
	public SemspectObjectDossierDTO toDossier() {
		var label = buildLabel();
		var description = buildDescription();

		var target = new SemspectObjectDossierDTO()
			.setId(semspectObject)
			.setDatabaseId(semspectObject.getDatabaseId())
			.setLabel(label)
			.setDescription(description)
		;
		// Added before the grouped sections so the category list always comes first.
		target.addSection(buildCategorySection());

		// A TreeMap without a comparator needs Comparable keys; it keeps definitions sorted and
		// merges repeats of the same definition into one entry.
		var groupedFields = new TreeMap<DossierFieldDefinition, List<Category>>();

		dossierSource.getItems().forEach(categoryDossierItem -> fieldLabeler.getFieldDefinitions(categoryDossierItem)
			.filter(fd -> ! fd.isHidden())
			.forEach(fd -> {
				CollectionUtils.addToGroup(
					fd,
					(Category) categoryDossierItem.getCategory(),
					groupedFields, ArrayList::new
				);
			})
		);

		// Inverts the first grouping. If fields A and B come from the same category combination
		// and field C only from a subset of it, A and B share one section and C gets its own.
		var groups = new TreeMap<CategoryCombination, List<DossierFieldDefinition>>();
		groupedFields.forEach((fd, jited) -> CollectionUtils.addToGroup(
				new CategoryCombination(jited),
				fd,
				groups, ArrayList::new
			)
		);

		// Sections are added in the TreeMap order of the category combinations.
		groups.forEach((hierarchy, fields) -> {
			var sectionTitle = hierarchy.stream().map(categoryLabeler::getLabel).collect(Collectors.joining(" & "));
			Logger.debug("Building dossier section {}", sectionTitle);

			var section = new DossierSectionDTO();
			section.setLabel(sectionTitle);

			// Fields are ordered by the definition service's order. buildField returns empty for
			// OBJECT fields, so a section may end up with no fields, yet it is still added.
			fields.stream()
				.sorted(Comparators.dossierDefinitionOrder(fieldLabeler))
				.forEach(fd -> buildField(fd).ifPresent(section::addField));

			target.addSection(section);
		});

		return target;
	}

	private String buildDescription() {
		return new DescriptionBuilder(dossier, nameResolver).build(dossierSource);
	}

	private String buildLabel() {
		return new LabelBuilder(dossier, nameResolver).build(dossierSource);
	}

	private DossierSectionDTO buildCategorySection() {
		Logger.debug("Building category list for {}", categories);
		// All categories are added, in category order; the limit is only carried on the DTO.
		var f = new DossierFieldStringDTO().setLimit(3L); // limit the category entries to 3
		f.setLabel(messages.getMessage("dossier.category.entry.label"));
		categories.stream().sorted(Comparators.categoryOrder(categoryLabeler)).forEach(category -> f.addNativeValue(categoryLabeler.getLabel(category)));

		var section = new DossierSectionDTO();
		section.setLabel(messages.getMessage("dossier.category.section.label"))
			.addField(f);
		return section;
	}

	/**
	 * Maps the given {@link DossierFieldDefinition} to a {@link AbstractDossierFieldDTO} with universal properties (label, description) and all its values.
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> buildField(final DossierFieldDefinition fd) {
		Logger.debug("Building concrete field for DossierFieldDefinition: {}", fd);

		// Values are looked up by the definition's property id before the type is checked; for
		// OBJECT fields they are discarded.
		var fieldValues = dossier.getValues(fd.getPropertyId());
		Optional<AbstractDossierFieldDTO<?, ?>> target = buildFieldWithProperties(fd);
		if (target.isEmpty()) {
			return Optional.empty();
		}
		Logger.debug("Built concrete field {} for DossierFieldDefinition: {}", target, fd);

		for (var fieldValue : fieldValues) {
			try {
				target.get().addValue(fieldValue);
			} catch (DossierValueException e) {
				Logger.warn("Could not add value to concrete field. Message: {}", e.getMessage());
			}
		}

		return target;
	}

	/**
	 * Maps the given {@link DossierFieldDefinition} to a {@link AbstractDossierFieldDTO} with universal properties (label, description).
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> buildFieldWithProperties(final DossierFieldDefinition fd) {
		var target = createFieldDTO(fd);

		target.ifPresent(field -> {
			field.setId(fd.getId().getDatabaseId());
			field.setLabel(fieldLabeler.getLabel(fd));
			field.setDescription(fieldLabeler.getDescription(fd));
			// Limit and representation are copied from the definition, unlike the category field,
			// which sets its own limit.
			field.setLimit(fd.getLimit());
			field.setRepresentation(fd.getRepresentation());
		});

		return target;
	}

	/**
	 * Creates a subclass of {@link AbstractDossierFieldDTO} depending on the dossier value type of
	 * the given {@link DossierFieldDefinition}.
	 */
	private Optional<AbstractDossierFieldDTO<?, ?>> createFieldDTO(final DossierFieldDefinition fd) {
		var t = fd.getType();
		// TEXT and EMAIL reuse the string DTO, tagged with their own type. OBJECT gives empty, so
		// such fields are left out. Any other type throws UnsupportedValueTypeException and aborts
		// the whole dossier build.
		return switch (t.getDossierValueType()) {
			case DATETIME -> Optional.of(new DossierFieldDateTimeDTO());
			case NUMBER -> Optional.of(new DossierFieldNumberDTO());
			case STRING -> Optional.of(new DossierFieldStringDTO());
			case OBJECT -> Optional.empty();
			case IMAGE -> Optional.of(new DossierFieldImageDTO());
			case URL -> Optional.of(new DossierFieldUrlDTO());
			case TEXT -> Optional.of(new DossierFieldStringDTO(DossierValueType.TEXT));
			case EMAIL -> Optional.of(new DossierFieldStringDTO(DossierValueType.EMAIL));
			default -> throw new UnsupportedValueTypeException();
		};
	}

	@Override
	public SemspectObjectDossierDTO build() {
		return toDossier();
	}
}
