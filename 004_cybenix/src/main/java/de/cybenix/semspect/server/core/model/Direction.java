/*
 * Enumerates edge directions and is usable as a DTO. It offers inversion, arrow symbols and a
 * fixed ordering for serialization.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Comparator;

public enum Direction implements DataTransferObject {

   INCOMING,

   OUTGOING,

   BIDIRECTIONAL;

   /**
    * Sorts BIDIRECTIONAL first, then OUTGOING, then INCOMING.
    */
   public static final Comparator<Direction> DIRECTION_SERIALIZATION_COMPARATOR = Direction::compare;

   /**
    * INCOMING and OUTGOING swap, and BIDIRECTIONAL is its own inverse. The default branch covers
    * no current constant.
    */
   public Direction getInverseDirection() {
      switch(this) {
         case INCOMING:
            return OUTGOING;
         case OUTGOING:
            return INCOMING;
         case BIDIRECTIONAL:
            return BIDIRECTIONAL;
         default:
            throw new IncompatibleClassChangeError();
      }
   }

   /**
    * Any pair not caught above returns 1. For example, compare(INCOMING, OUTGOING) is 1,
    * compare(OUTGOING, INCOMING) is -1, and compare(INCOMING, BIDIRECTIONAL) is 1.
    */
   private static int compare(final Direction left, final Direction right) {
      if (left == right) {
         return 0;
      }
      if (left == BIDIRECTIONAL) {
         return -1;
      }
      if (left == OUTGOING && right == INCOMING) {
         return -1;
      }
      return 1;
   }

   /**
    * Maps each direction to a single arrow character used for display.
    */
   public String toArrowString() {
      switch (this) {
         case INCOMING:
            return "←";
         case OUTGOING:
            return "→";
         case BIDIRECTIONAL:
            return "↔";
         default:
            throw new IllegalArgumentException("Unknown direction: " + this);
      }
   }
}
