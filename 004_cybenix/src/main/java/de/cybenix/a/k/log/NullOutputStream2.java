/*
 * An OutputStream that silently drops every byte written to it.
 */
package de.cybenix.a.k.log;

import java.io.OutputStream;

class NullOutputStream2 extends OutputStream {

  @Override
  public void write(int b) {
    // ignore
  }

}
