package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.render.DossierRenderer;

/**
 * Base of the actions that work on one object: its identifier, the renderer that reads objects
 * and the messages of the request.
 */
public abstract class ObjectAction {

    protected final Identifier identifier;
    protected final DossierRenderer renderer;
    protected final LocalizedMessages messages;

    protected ObjectAction(Identifier identifier, DossierRenderer renderer, LocalizedMessages messages) {
        this.identifier = identifier;
        this.renderer = renderer;
        this.messages = messages;
    }
}
