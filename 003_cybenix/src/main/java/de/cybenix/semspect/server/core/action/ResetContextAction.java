/*
 * Clears the transactional context, then flushes it, and returns the shared empty DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.TransactionalContext;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject.Empty;

public class ResetContextAction implements VoidAction
{
    private final TransactionalContext context;
    
    public ResetContextAction(TransactionalContext context) {
        this.context = context;
    }

    public Empty reset()
    {
        // Clear runs before flush; unlike a reload, nothing is reloaded here.
        context.clear();
        context.flush();
        return DataTransferObject.EMPTY;
    }

    @Override 
    public DataTransferObject execute() {
        return reset();
    }
}
