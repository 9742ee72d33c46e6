package de.cybenix.semspect.server.extensions.cmem.authorization;

public enum AccessLevel {
    /** Requires the manage permission */
    CAN_MANAGE,
    /** Allowed to read a specified database */
    CAN_READ,
    /** No access check required */
    NONE
}
