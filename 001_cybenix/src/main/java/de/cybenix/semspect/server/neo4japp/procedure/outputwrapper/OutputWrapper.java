/*
 * Response wrapper contract whose body, status and status-text setters each return the wrapper, so
 * calls chain.
 */
package de.cybenix.semspect.server.neo4japp.procedure.outputwrapper;

import de.cybenix.utils.obfuscation.DoNotObfuscate;

@DoNotObfuscate
public interface OutputWrapper<T> {

    OutputWrapper<T> setBody(T object);
    OutputWrapper<T> setStatus(int statusCode);
    OutputWrapper<T> setStatusText(String statusText);
}
