/*
 * Transaction contract over ServiceLock. It has begin, commit and close, a readiness check, the
 * action factory, the result, and execute, which takes an access mode, a data-version update and a
 * route.
 */
package de.cybenix.semspect.server.core.instance;

import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.request.DataVersionUpdate;
import de.cybenix.utils.common.transaction.Transactional;

public interface ServiceTransaction extends Transactional<ServiceLock> {

    public ServiceProvider getResult();

    public void begin();

    public void commit();

    public void close();

    public boolean isReady();

    public ActionFactory getAction();

    public ServiceResult execute(AccessMode accessMode, DataVersionUpdate request, Route route);
}
