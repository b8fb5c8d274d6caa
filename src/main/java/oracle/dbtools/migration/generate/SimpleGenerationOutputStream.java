package oracle.dbtools.migration.generate;

import java.io.PrintStream;

/**
 * This class provide a simple implementation of a GenerationOutputStream that sends all the output to a PrintStream.
 * 
 * 
 */
public class SimpleGenerationOutputStream implements GenerationOutputStream
{
  /**
   * Never null-checked, so a null stream makes println and close throw NullPointerException.
   */
  private PrintStream m_printStream;

  public SimpleGenerationOutputStream(PrintStream printStream)
  {
    setPrintStream(printStream);
  }

  /**
   * Protected accessors let subclasses swap the target stream after construction.
   */
  protected PrintStream getPrintStream()
  {
    return m_printStream;
  }

  protected void setPrintStream(PrintStream printStream)
  {
    m_printStream = printStream;
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#endObject()
   */
  @Override
  public void endObject()
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#println(java.lang.String)
   */
  @Override
  public void println(String str)
  {
    // Text goes straight to the stream. The start and end callbacks write nothing, so the output
    // has no object, schema, database or preamble markers.
    m_printStream.println(str);
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#startObject(java.lang.String, java.lang.String)
   */
  @Override
  public void startObject(String objectType, String objectName)
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#finished()
   */
  @Override
  public void finished()
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#startSchema(java.lang.String)
   */
  @Override
  public void startSchema(String schemaName)
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#endSchema()
   */
  @Override
  public void endSchema()
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#endDatabase()
   */
  @Override
  public void endDatabase()
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#startDatabase(java.lang.String)
   */
  @Override
  public void startDatabase(String databaseName)
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#endPreamble()
   */
  @Override
  public void endPreamble()
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#startPreamble(java.lang.String)
   */
  @Override
  public void startPreamble(String string)
  {
  }

  /*
   * (non-Javadoc)
   * @see oracle.dbtools.migration.generate.GenerationOutputStream#close()
   */
  @Override
  public void close()
  {
    // Flushing first pushes out buffered text before the stream closes. Closing also closes the
    // wrapped stream, so passing System.out closes standard output for the whole process.
    m_printStream.flush();
    m_printStream.close();
  }
}
