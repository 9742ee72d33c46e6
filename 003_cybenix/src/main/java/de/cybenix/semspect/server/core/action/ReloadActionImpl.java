/*
 * Answers a reload request by clearing the transactional context, reloading store and definitions,
 * and returning a ReloadAnswerDTO aimed at the ui with the new frontend data version. Without an
 * explicit request the reload runs only when the cached version is stale; otherwise
 * BackendNotOutOfSyncException is thrown with the version status.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.exception.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.exception.ModelPairException;
import de.cybenix.semspect.server.core.exception.StaleRevisionException;
import de.cybenix.semspect.server.core.model.FrontendDataVersion;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO.ReloadDTO;

public class ReloadActionImpl implements ReloadAnswerAction
{
    private final boolean reloadRequested;
    private final TransactionalContext context;

    public ReloadActionImpl(boolean reloadRequested, TransactionalContext context) {
        this.reloadRequested = reloadRequested;
        this.context = context;
    }

    public ReloadAnswerDTO reload()
    {
        // Requested true reloads at once; requested false with a stale version reloads; requested
        // false with an unchanged version throws.
        if (!reloadRequested && !isReloadBlocked())
        {
            throw new BackendNotOutOfSyncException(
                context.getCache().getVersion().getStatus()
            );
        }
        return performReload();
    }

    /**
     * True only when checkUnchanged throws StaleRevisionException.
     */
    private boolean isReloadBlocked() {
        try
        {
            context.getCache().getVersion().checkUnchanged();
        }
        catch (StaleRevisionException stale)
        {
            return true;
        }
        catch (ModelPairException pair)
        {
            return false;
        }
        return false;
    }

    private ReloadAnswerDTO performReload()
    {
        // Clearing comes before both reloads, and the frontend version is read only after them, so
        // the answer carries the version of the reloaded cache.
        context.clear();
        context.reloadStore();
        context.reloadDefinitions();
        FrontendDataVersion frontendVersion = context.getCache().getVersion().getFrontendVersion();
        return new ReloadAnswerDTO()
            .setReload(
                new ReloadDTO()
                    .setTarget("ui")
                    .setBackendDataVersion(frontendVersion.getValue())
            );
    }

    @Override
    public DataTransferObject execute() {
        return reload();
    }
}
