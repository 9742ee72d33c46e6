package de.cybenix.semspect.server.core.service;

import de.cybenix.semspect.server.core.render.RenderContext;

/**
 * Renders the label or the description of the dossier of a render context.
 */
public interface Renderable {

    String renderLabel(RenderContext context);

    String renderDescription(RenderContext context);
}
