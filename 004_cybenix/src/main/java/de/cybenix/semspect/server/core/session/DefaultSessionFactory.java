/*
 * Produces session identifiers from the given name scheme and ExpiringSessions that share the
 * three timeouts fixed at construction. ExpiringSession reads initialTimeout and timeout as
 * minutes and only reports warnBeforeTimeout back.
 */
package de.cybenix.semspect.server.core.session;

import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.SessionIdentifier;
import de.cybenix.semspect.server.core.support.naming.NameScheme;

class DefaultSessionFactory implements SessionFactory {

  private final int initialTimeout;
  private final int timeout;

  private final NameScheme<Void> idGenerator;
  private final int warnBeforeTimeout;


  DefaultSessionFactory(NameScheme<Void> idGenerator, int initialTimeout, int timeout, int warnBeforeTimeout) {
    this.idGenerator = idGenerator;
    this.initialTimeout = initialTimeout;
    this.timeout = timeout;
    this.warnBeforeTimeout = warnBeforeTimeout;
  }

  @Override
  public SessionIdentifier newSessionId() {
    // The scheme is typed with Void, so create receives null.
    return ModelFactory.sessionIdentifierOf(idGenerator.create(null).asString());
  }

  @Override
  public ExpiringSession createSession(SessionIdentifier sessionId) {
    return ExpiringSession.create(sessionId, initialTimeout, timeout, warnBeforeTimeout);
  }

}
