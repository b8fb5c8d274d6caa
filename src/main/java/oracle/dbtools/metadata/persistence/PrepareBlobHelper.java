package oracle.dbtools.metadata.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/***
 * Class to store blob data in while generating a blob object.<br>
 * Blobs less than OVERSIZE bytes will be kept in memory<br>
 * Blobs more than OVERSIZE bytes will be kept on disk and data read in 
 */
public class PrepareBlobHelper {
	
	/***
	 * Oversize value.  If the blob is over this value will be kept on disk rather than in memory
	 */
	public static final int OVERSIZE = 20000;

	
	private byte[] m_permanentByteStore = null;
	private File m_fileStore = null;
	private BufferedOutputStream m_bufferedOutputStream = null;
	private int m_totalLength = 0;
	private boolean m_inputStreamIsNull = false;
	private int m_overSize = OVERSIZE; //overSize value used by this instance
	
	/***
	 * Create a PrepareBlobHelper with the default OVERSIZE of 20000
	 */
	public PrepareBlobHelper()
	{
		super();
	}

	/***
	 * Create a PrepareBlobHelper with an overSize param
	 */
	public PrepareBlobHelper(int overSize)
	{
		super();
		this.m_overSize = overSize;
	}

	/***
	 * Set the inputStream for this PrepareBLOBHelper.  Reads first OVERSIZE bytes into memory.<br>
	 * Once stream reaches OVERSIZE bytes all data is written to a temporary file on disk.
	 * @param is InputStream to read data from
	 */
	public void setInputStream(InputStream is) throws IOException
	{
		// A null stream is only flagged here, so getBlobHelper returns null instead of an empty
		// blob. Only a non-null stream allocates the buffer or a temp file.
		if ( is != null )
		{
			//get the inputstream buffered so reads are easier
			BufferedInputStream bis = new BufferedInputStream(is);
			
			//initialise variables required to read OVERSIZE bytes from the instream into memory
			//and switch to disk if more data is present
			int bytesReadFromStream = 0;
			int loopFlag = 0;
			int bytesReadInLoop = 0;

			// The buffer is allocated once. Later it is reused as the chunk buffer for copying the
			// rest of the stream to disk.
			if ( m_permanentByteStore == null)
			{
				m_permanentByteStore = new byte[m_overSize];
			}
			// read may return fewer bytes than asked for, so keep reading until the buffer is full
			// or the stream ends. For example, reads of 8000, 8000 and 4000 fill a 20000 byte
			// buffer.
			while (loopFlag == 0)
			{
				//read from the buffered input stream.  Read last bytes from this read into the correct position in 
				//the permanent byte store
				bytesReadInLoop = bis.read(m_permanentByteStore, bytesReadFromStream,  m_overSize - bytesReadFromStream);
				//If the bytesReadInLoop returned was -1 (end of stream) OR  
				//bytesReadInLoop + bytesReadFromStream == OVERSIZE
				//stop loop
				if (bytesReadInLoop == -1 || bytesReadInLoop + bytesReadFromStream == m_overSize)
				{
					loopFlag = 1;
				}
				else // increment bytesReadFromStream so can get remaining bytes from stream
				{
					bytesReadFromStream +=  bytesReadInLoop;
				}
			}
			//if end of stream was reached before overSize bytes keep data in m_permanentByteStore.
			//No need to create disk file
			if (bytesReadInLoop == -1)
			{
				// The stream ended before the buffer filled, so fewer than m_overSize bytes are
				// held in memory. A stream of exactly m_overSize bytes fills the buffer first and
				// takes the disk path instead.
				m_totalLength = bytesReadFromStream;
			}
			else 
			{
				//oversize was reached.  Create a file to store data on
				m_fileStore = File.createTempFile("Blobstore", ".tmp");
				//Ensure temp file is deleted when JVM closes
				m_fileStore.deleteOnExit();
				//Create buffered outputstream so read and writes are buffered
				m_bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(m_fileStore));

				//write the first overSize bytes to the file
				m_bufferedOutputStream.write(m_permanentByteStore, 0, m_overSize);
				//set the TotalLength value and continue reading from stream
				m_totalLength = m_overSize;
				//copy the rest of the stream to the file in overSize chunks
				boolean endOfStream = false;
				// Each pass writes either a full m_overSize chunk or the final partial chunk. The
				// final chunk may be zero bytes.
				while (!endOfStream)
				{
					//initialise variables used to read the input stream
					bytesReadFromStream = 0;
					loopFlag = 0;
					while (loopFlag == 0)
					{
						bytesReadInLoop = bis.read(m_permanentByteStore, bytesReadFromStream, m_overSize -bytesReadFromStream);
						if ( bytesReadInLoop == -1 || bytesReadInLoop + bytesReadFromStream == m_overSize)
						{
							loopFlag = 1;
						}
						else
						{
							bytesReadFromStream += bytesReadInLoop;
						}
					}

					if (bytesReadInLoop == -1)
					{
						m_totalLength += bytesReadFromStream;
						m_bufferedOutputStream.write(m_permanentByteStore, 0, bytesReadFromStream);
						endOfStream = true;
					}
					else //got an OVERSIZE lengt byte image
					{
						m_totalLength += m_overSize;
						m_bufferedOutputStream.write(m_permanentByteStore, 0, m_overSize);
					}
				}
			}
		}
		else //is param was null
		{
			m_inputStreamIsNull = true;
		}
	}

	/***
	 * return the BlobHelper for this object
	 */
	public BlobHelper getBlobHelper() throws IOException
	{
		// Closing flushes the buffered bytes into the temp file. Without it, reading the file back
		// could miss the tail of the data.
		if (m_fileStore != null && m_bufferedOutputStream != null)
		{
			//ensure buffered outputstream is closed
			m_bufferedOutputStream.close();
		}
		if (m_inputStreamIsNull)
		{
			// ensure blob is null -> not just a 0 length Blob
			return null;
		}
		// The stream is limited to m_totalLength, so the unused tail of the fixed-size buffer is
		// never exposed.
		if (m_fileStore == null)
		{
			//assume that the data was read into memory.
			//Note that this may  be an empty byteimage	
			return new BlobHelper(new ByteArrayInputStream(m_permanentByteStore, 0, m_totalLength), m_totalLength);
		}
		else //assume data was read into disk.  read it back from the temporary file
		{
			// Each call opens a new stream on the temp file. The file must still exist, so call
			// this before close().
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(m_fileStore));
			return new BlobHelper(bis, m_totalLength);
		}
	}

	/***
	 * Disposes of this object.  Any temporary files are deleted using this method.  <br>
	 * Temporary files are also deleted when the JVM exits.
	 */
	public void close() throws IOException
	{
		// The writer is closed before deleting, because an open handle can stop the delete on some
		// platforms. Any BlobHelper already handed out that reads from the file loses its data.
		if (m_fileStore != null)
		{
			m_bufferedOutputStream.close();
		}
		if (m_fileStore != null)
		{
			m_fileStore.delete();
		}
	}
}
