package de.cybenix.semspect.server.core.service;

import de.cybenix.semspect.server.core.render.RenderContext;

/**
 * Renders the dossier of a render context as HTML or as plain text.
 */
public interface Renderable {

    String renderHtml(RenderContext context);

    String renderText(RenderContext context);
}
