/*
 * Copies everything printed to System.out or System.err into files opened for append, optionally
 * still echoing to the console. The constructor opens all files and then installs itself as the
 * chosen system stream; close shuts the files and puts the saved stream back. Every write flushes
 * both the console and the files.
 */
package de.cybenix.tee;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class TeeStream extends PrintStream implements AutoCloseable
{
  private final List<BufferedWriter> writers = new ArrayList<>();
  private final TeeTarget target;
  private final PrintStream original;
  private boolean echo = true;
  
  public TeeStream(TeeTarget target, Path ... files) throws IOException
  {
    // The parent stream is the current System.out or System.err, which is where echoed writes go.
    super(target.equals(TeeTarget.STANDARD) ? System.out : System.err);
    
    for (Path f : files)
    {
      try
      {
        writers.add(Files.newBufferedWriter(f, StandardOpenOption.APPEND, StandardOpenOption.CREATE));
      }
      catch (IOException | RuntimeException e)
      {
        // If a file fails to open, the files already opened are closed, and their close failures
        // are attached to the original error as suppressed.
        for (BufferedWriter w : writers)
        {
          try
          {
            w.close();
          }
          catch (IOException closeFailure)
          {
            e.addSuppressed(closeFailure);
          }
        }
        throw e;
      }
    }
    
    // The target is stored and the system stream replaced only after every file opened, so a
    // failed constructor leaves System.out and System.err as they were.
    this.target = target;
    
    switch (target)
    {
      case STANDARD: original = System.out; System.setOut(this); break;
      case ERROR:    original = System.err; System.setErr(this); break;
      default: throw new IllegalStateException();
    }
  }

  public void setEcho(boolean echo)
  {
    this.echo = echo;
  }
  
  @Override
  public void write(byte[] buffer, int offset, int length)
  {
    try
    {
      if (echo)
      {
        super.write(buffer, offset, length);
      }
      
      for (BufferedWriter w : writers)
      {
        w.write(new String(buffer, offset, length));
      }
      
      flush();
    }
    catch (Exception e)
    {
      // ignore
    }
  }
  
  @Override
  public void flush()
  {
    if (echo)
    {
      super.flush();
    }
    
    try
    {
      for (BufferedWriter w : writers)
      {
        w.flush();
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void close()
  {
    try
    {
      IOException failure = null;
      for (BufferedWriter w : writers)
      {
        try
        {
          w.close();
        }
        catch (IOException e)
        {
          // The first close failure is kept and later ones are added to it as suppressed, so every
          // writer still gets a close attempt.
          if (failure == null)
          {
            failure = e;
          }
          else
          {
            failure.addSuppressed(e);
          }
        }
      }
      if (failure != null)
      {
        throw new RuntimeException(failure);
      }
    }
    finally
    {
      // In finally, so the saved stream is restored even when closing a file fails.
      restoreStream();
    }
  }
  
  private void restoreStream()
  {
    switch (target)
    {
      case STANDARD: System.setOut(original); break;
      case ERROR:    System.setErr(original); break;
      default: throw new IllegalStateException();
    }
  }
}
