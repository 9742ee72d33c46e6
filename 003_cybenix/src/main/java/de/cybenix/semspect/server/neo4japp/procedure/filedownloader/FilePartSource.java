/*
 * Declares an empty package-private interface with no methods or constants.
 */
package de.cybenix.semspect.server.neo4japp.procedure.filedownloader;

interface FilePartSource {

}
