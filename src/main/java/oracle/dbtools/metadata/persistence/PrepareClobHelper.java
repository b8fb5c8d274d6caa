package oracle.dbtools.metadata.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/***
 * Class to store clob data in while generating a clob object.<br>
 * Clobs less than OVERSIZE bytes will be kept in memory<br>
 * Clobs more than OVERSIZE bytes will be kept on disk
 */
public class PrepareClobHelper {
	
	/***
	 * Oversize value.  If the clob is over this value will be kept on disk rather than in memory
	 */
	public static final int OVERSIZE = 20000;

	
	private File m_fileStore;
	private BufferedWriter m_bufferedWriter;
	private int m_totalLength;
	private StringBuffer m_memoryStore = null;
	private int m_overSize = OVERSIZE;
	
	/***
	 * Create a PrepareClobHelper with the default OVERSIZE of 20000
	 */
	public PrepareClobHelper()
	{
		super();
		m_totalLength=0;
		m_fileStore = null;
		m_bufferedWriter = null;
		
		
	}
	
	/***
	 * Creates a PrepareClobHelper with an overSize.
	 */
	public PrepareClobHelper(int overSize)
	{
		super();
		m_fileStore = null;
		m_bufferedWriter = null;
		m_totalLength=0;
		m_overSize = overSize;
	}
	
	
	/**
	 * A null string is ignored. Length is counted in chars from String.length(), not in bytes, and
	 * the spill happens only once the total is strictly greater than m_overSize.
	 */
	public void append(String str) throws IOException
	{
		if ( str != null )
		{
			int extraLength = str.length();
			if (m_memoryStore == null)
			{
				//initialise the string buffer
				m_memoryStore = new StringBuffer();
			}
			if (m_fileStore == null)
			{
				//Store the data in the memoryStore
				m_memoryStore.append(str);
			}
			else
			{
				//if storing to a file the buffered writer should be created.
				//write to the buffered writer
				m_bufferedWriter.write(str);
			}
			
			//increment the total length
			m_totalLength += extraLength;
			
			// With m_overSize 20000, appends of 15000 and 6000 chars give a total of 21000.
			// Everything buffered so far is then moved to the file, and later appends go straight
			// to the writer.
			if ( m_totalLength > m_overSize && m_fileStore == null )
			{
				//STore to a file rather than the memory store
				
				m_fileStore = File.createTempFile("Clobstore", ".tmp");
				//Ensure temp file is deleted when JVM closes
				m_fileStore.deleteOnExit();
				// The UTF8 encoding here must match the reader in getClobHelper, or the text read
				// back will differ.
				m_bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m_fileStore), "UTF8"), m_overSize);
				
				m_bufferedWriter.write(m_memoryStore.toString());
				// The buffer is replaced rather than nulled, so getClobHelper still sees that data
				// was appended.
				m_memoryStore = new StringBuffer();
				
			}
					
		}
	}
	
	/***
	 * return the ClobHelper for this object
	 */

	public ClobHelper getClobHelper() throws IOException
	{
		if (m_fileStore != null && m_bufferedWriter != null)
		{
			//ensure buffered writer is closed
			m_bufferedWriter.close();
		}
		// This is null only when no non-null string was ever appended. Appending "" gives an empty
		// clob, not null.
		if (m_memoryStore == null)
		{
			return null;
		}
		if (m_fileStore == null)
		{
			return new ClobHelper(m_memoryStore.toString());
		}
		else //assume data was written to disk.  read it back from the temporary file
		{
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(m_fileStore), "UTF8"));
			// The length passed is in chars, matching how append counts.
			return new ClobHelper(bufferedReader, m_totalLength);
		}
	}
	
	
	public void close() throws IOException
	{
		if (m_fileStore != null)
		{
			m_bufferedWriter.close();
		}
		if (m_fileStore != null)
		{
			m_fileStore.delete();
		}
	}
	
}
