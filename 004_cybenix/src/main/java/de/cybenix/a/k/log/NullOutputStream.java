/*
 * OutputStream that silently ignores every byte written to it.
 */
package de.cybenix.a.k.log;

import java.io.OutputStream;

class NullOutputStream extends OutputStream {

    @Override
    public void write(int b) { /* no-op */ }
}
