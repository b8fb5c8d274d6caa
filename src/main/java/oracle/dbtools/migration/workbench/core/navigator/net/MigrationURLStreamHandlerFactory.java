package oracle.dbtools.migration.workbench.core.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Implementation of the {@link java.net.URLStreamHandlerFactory} interface for
 * the migration protocol.
 */
public class MigrationURLStreamHandlerFactory implements URLStreamHandlerFactory {
	/*
	 * (non-Javadoc) Implementation of the URLStreamHandlerFactory interface
	 * 
	 * @see
	 * java.net.URLStreamHandlerFactory#createURLStreamHandler(java.lang.String)
	 */
	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		// A prefix match, so any protocol starting with "sqldev.migration" gets this handler.
		// Returning null lets the runtime try other handlers.
		if (!protocol.startsWith(MigrationURLFileSystemHelper.MIGRATION_PROTOCOL))
			return null;

		return new Handler();
	}

	/**
	 * URLStreamHandler for migration protocol URLs.
	 */
	private static class Handler extends URLStreamHandler {
		/**
		 * These URLs offer no stream access, so callers receive a null connection.
		 */
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			// No stream access is provided for these URLs
			return null;
		}

	}
}
