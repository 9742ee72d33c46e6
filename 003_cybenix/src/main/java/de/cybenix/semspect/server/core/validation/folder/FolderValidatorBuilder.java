/*
 * Gives folders a VerifierBuilder subtype whose fluent methods keep the folder builder type, while
 * asking it for a built validator chain always throws NotImplementedException.
 */
package de.cybenix.semspect.server.core.validation.folder;

import de.cybenix.semspect.server.core.exception.NotImplementedException;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.validation.ValidatorChain;
import de.cybenix.semspect.server.core.validation.VerifierBuilder;

public class FolderValidatorBuilder extends VerifierBuilder {

    @Override
    protected FolderValidatorBuilder self() {
        return this;
    }

    @Override
    public ValidatorChain<FolderDTO> build() {
        throw new NotImplementedException();
    }

}
