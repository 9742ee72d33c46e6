/*
 * A verifier builder whose built value is a folder verifier chain. getValue and self delegate to
 * createFolderValidator and getSelf, which subclasses can override.
 */
package de.cybenix.semspect.server.core.folder.validation;

import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.support.verification.GenericVerifierChain;
import de.cybenix.semspect.server.core.support.verification.VerifierBuilder;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.utils.collect.builder.Builder;

public class FolderValidatorBase extends VerifierBuilder
{

    protected FolderValidatorBase getSelf() {
        return this;
    }

    public GenericVerifierChain<FolderDTO> createFolderValidator() {

        // On this class itself no chain is built, so getValue always ends in
        // NotImplementedException.
        throw new NotImplementedException();
    }

    @Override
    public Object getValue() {
        return createFolderValidator();
    }

    @Override
    protected Builder self() {
        return getSelf();
    }
}
