package com.lanverix.reader.index.handler;

import com.lanverix.util.fileio.PropertiesHandler;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class is to handle the opration that for .properties index file, such as
 * adding new index or searching an exist index in the .properties index file.
 * 
 */
public final class PropertiesIndexHandler extends PropertiesHandler {

	/**
	 * properties index handler, which is to use to manipulate the index in the
	 * .properties file.
	 * 
	 * @param fileName
	 *            the index file name which is located the indexes.
	 */
	public PropertiesIndexHandler(String fileName) {
		init(fileName);
	}

	/**
	 * load the .properties file to access it's index
	 */
	@Override
	protected void load() throws Exception {
		FileInputStream fis = null;
		try {
			// The lock is taken on the old Properties object and then replaced, so callers locking
			// later see a different monitor.
			synchronized (properties) {
				properties = new Properties();

				// The stream is opened inside the lock but closed in finally, after the lock is
				// released.
				fis = new FileInputStream(fileName);
				properties.load(fis);
			}
		} catch (java.io.FileNotFoundException ex) {
			// A new index file does not exist yet; it starts empty and is created on the first store.
		} catch (Exception ex) {
			// The cause is flattened into the message text, so its stack trace is lost.
			throw new Exception("Load properties index failed. [Properties: "
					+ fileName + "] " + ex);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

}
