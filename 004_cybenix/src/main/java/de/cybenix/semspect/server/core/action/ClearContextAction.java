/*
 * Ends the operation context on request: clearContext begins the context, then shuts it down, and
 * returns the shared empty object because the caller gets no data back. execute only delegates to
 * clearContext.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject$Empty;

public class ClearContextAction implements NoArgAction
{

    private final OperationContext context;

    public ClearContextAction(
            OperationContext context
    )
    {
        this.context = context;
    }


    public DataTransferObject$Empty clearContext()
    {
        context.begin();
        context.shutdown();
        return DataTransferObject.EMPTY;
    }

    @Override
    public DataTransferObject execute()
    {
        return clearContext();
    }
}
