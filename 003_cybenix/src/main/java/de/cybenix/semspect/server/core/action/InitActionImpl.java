/*
 * Opens the transactional context and answers with a data version: the store's version when the
 * context was just initialized, otherwise the backend version.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.model.DataVersionId;

import org.tinylog.Logger;

public class InitActionImpl implements InitAction {
    private final TransactionalContext context;

    public InitActionImpl(final TransactionalContext context){
        this.context = context;
    }

    public InitAnswerDTO buildInitAnswer() {
        // Opened first because the initialization check and getStore below read the context's
        // state.
        context.open();
        final DataVersionId dataVersion;
        if (context.isFreshlyInitialized()) {
            Logger.debug("Initialized store => Return store's data version");
            dataVersion = context.getStore().dataVersion().storeVersion();
        } else {
            Logger.debug("Store was already initialized => return (unmodified) backendDataVersion");
            dataVersion = context.getStore().dataVersion().backendVersion();
        }
        // Only the raw value of the chosen DataVersionId is sent back.
        return new InitAnswerDTO().setBackendDataVersion(dataVersion.value());
    }

    @Override
    public InitAnswerDTO perform() {
        return buildInitAnswer();
    }
}
