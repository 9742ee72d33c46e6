/*
 * OutputStream whose single-byte write drops every byte it is given.
 */
package de.cybenix.a.k.log;

import java.io.OutputStream;

class DiscardingOutputStream extends OutputStream {
    @Override public void write(int b) { /* discard */ }
}
