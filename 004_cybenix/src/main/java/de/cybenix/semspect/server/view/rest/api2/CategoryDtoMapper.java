/*
 * Turns REST-layer category definitions and path update bodies into core
 * CustomCategoryDefinitionDTO objects, and REST tree state nodes into core TreeStateNodeDTO
 * objects. Each conversion runs through the injected BaseConverter and then
 * ResponseHelpers.normalize. The two definition methods then attach a LanguageConfigurationDTO. A
 * null input to any of the three methods raises EmptyTreeStateException instead of yielding null.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.error.EmptyTreeStateException;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.view.rest.model.TreeStateNode;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import java.util.List;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CategoryDtoMapper {

	@Autowired
	BaseConverter modelMapper;

	public CustomCategoryDefinitionDTO toCustomCategoryDefinition(
			@Nullable de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO dto, final String language) {

		if (dto == null) {
			throw new EmptyTreeStateException();
		}

		// The returned node is discarded. The call is there so that a body without state fails
		// with EmptyTreeStateException before the whole body is converted.
		toTreeStateNodeDTO(dto.getState());

		// back conversion using the existing converter
		final de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO converted = modelMapper.convert(
				dto, CustomCategoryDefinitionDTO.class);

		final de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO normalized = ResponseHelpers.normalize(
				converted);

		// The setters chain, so the normalized DTO itself is returned. It carries the given
		// language as frontend language and an empty data language list.
		return normalized.setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang(language).setDataLanguage(List.of()));
	}

	public CustomCategoryDefinitionDTO toCustomCategoryDefinitionFromUpdate(
			@Nullable de.cybenix.semspect.server.view.rest.model.UpdatePathRequest dto, final String frontendLang) {
		// Unlike toCustomCategoryDefinition, this method does not check the state. PathHandler
		// also calls it for renames, and on that branch the body's state is null.
		if (dto == null) {
			throw new EmptyTreeStateException();
		}

		// back conversion using the existing converter
		final de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO converted = modelMapper.convert(
				dto, CustomCategoryDefinitionDTO.class);

		final de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO normalized = ResponseHelpers.normalize(
				converted);

		return normalized.setLanguageConfigurationDTO(new LanguageConfigurationDTO().setFrontendLang(frontendLang).setDataLanguage(List.of()));
	}

	public TreeStateNodeDTO toTreeStateNodeDTO(@Nullable final TreeStateNode node) {
		if (node == null) {
			throw new EmptyTreeStateException();
		}

		return ResponseHelpers.normalize(modelMapper.convert(node, TreeStateNodeDTO.class));
	}
}
