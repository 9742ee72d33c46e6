/*
 * Reloads the data version on request, either unconditionally when forced or only when the
 * revision tracker reports the data out of sync; otherwise it throws with the current revision.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.error.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.error.DataOutOfSyncException;
import de.cybenix.semspect.server.core.error.NodePairException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;

public class ReloadActionImpl implements ReloadAction
{
    private final boolean forced;
    private final OperationContext context;

    public ReloadActionImpl(boolean forced, OperationContext context)
    {
        this.forced = forced;
        this.context = context;

    }

    public ReloadAnswerDTO reload()
    {
        // Short-circuit: when forced, verify is never called. When not forced, a
        // DataOutOfSyncException from verify leads to a reload, while a clean verify or a
        // NodePairException leads to the exception below.
        if (forced || isBackendOutOfSync())
        {// force reload:
            return buildReloadAnswer();
        }
        else
        {
            // reloading is not possible, as the backend does not have new data:
            DataVersionId state = context.getRequestContext().revisionTracker().getCurrentRevision();
            throw new BackendNotOutOfSyncException(state);
        }
    }

    /**
     * Any other exception from verify propagates to the caller.
     */
    private boolean isBackendOutOfSync()
    {
        try
        {
            context.getRequestContext().revisionTracker().verify();
            return false;
        }
        catch (NodePairException exception)
        {
            // this is not fine, we can not reload the data
            return false;
        }
        catch (DataOutOfSyncException exception)
        {
            //this is fine, we can proceed with reloading
            return true;
        }
    }

    private ReloadAnswerDTO buildReloadAnswer()
    {
        context.begin();
        context.commit();
        context.isActive();
        // The revision is read only after the context commit, so the answer carries the version
        // current after the reload.
        DataVersionId id = context.getRequestContext().revisionTracker().getCurrentRevision();
        return new ReloadAnswerDTO().setReload(
                new ReloadAnswerDTO.ReloadDTO().setTarget("ui").setBackendDataVersion(id.asString()));
    }

    @Override
    public DataTransferObject execute()
    {
        return reload();
    }
}
