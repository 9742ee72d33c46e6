/*
 * Turns REST request models into core DTOs through the injected ObjectConverter, rejecting null
 * input with MissingInputException. Both custom-category conversions copy the converted result and
 * attach a new language configuration. That configuration's frontend language is the given
 * dataLanguage, and its data-language list is empty.
 */
package de.cybenix.semspect.server.view.rest.controller;

import de.cybenix.semspect.server.core.exception.MissingInputException;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LanguageConfigurationDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.serialization.ObjectConverter;
import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO2;
import de.cybenix.semspect.server.view.rest.model.TreeStateNode;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DtoConverter {
    @Autowired
    ObjectConverter coreService;

    /**
     * The nested state is checked through toTreeStateNode before conversion, so a definition
     * without a state fails even though the converted tree node is discarded.
     */
    public CustomCategoryDefinitionDTO toCustomCategoryDefinition( @Nullable final CustomCategoryDefinitionDTO2 customCategoryDefinition, final String
            dataLanguage ) {
        if ( Objects.isNull( customCategoryDefinition ) ) {
            throw new MissingInputException();
        }

        // validates the state; throws if it is missing
        toTreeStateNode( customCategoryDefinition.getState() );
        // The whole definition, not the checked state, is what gets converted; the argument named
        // dataLanguage is stored as frontendLang.
        return ResponseHandlers.copyOf( coreService.convert( customCategoryDefinition, CustomCategoryDefinitionDTO.class ) )
                .setLanguageConfigurationDTO( new LanguageConfigurationDTO()
                        .setFrontendLang( dataLanguage )
                        .setDataLanguage( List.of() ) );
    }

    /**
     * Same conversion as toCustomCategoryDefinition but from an update request, and with no state
     * check.
     */
    public CustomCategoryDefinitionDTO toCustomCategoryDefinitionFromDto( @Nullable final UpdatePathRequest updatePathRequest, final String dataLanguage ) {
        if ( Objects.isNull( updatePathRequest ) ) {
            throw new MissingInputException();
        }

        return ResponseHandlers.copyOf( coreService.convert( updatePathRequest, CustomCategoryDefinitionDTO.class ) )
                .setLanguageConfigurationDTO( new LanguageConfigurationDTO()
                        .setFrontendLang( dataLanguage )
                        .setDataLanguage( List.of() ) );
    }


    /**
     * Rejects null with MissingInputException; otherwise it returns the converted node passed
     * through ResponseHandlers.copyOf.
     */
    public TreeStateNodeDTO toTreeStateNode( @Nullable final TreeStateNode treeStateNode ) {
        if ( Objects.isNull( treeStateNode ) ) {
            throw new MissingInputException();
        }

        return ResponseHandlers.copyOf( coreService.convert( treeStateNode, TreeStateNodeDTO.class ) );
    }
}
