/*
 * Holds key–value settings read from a file in the config folder one level above the working
 * directory, and writes the whole set back to that file after each add, update or remove. The
 * constructor that takes a name calls init, which records the name and then loads. A missing file
 * is only reported on standard error and leaves an empty set, while other load failures surface as
 * IllegalStateException. Reads and changes lock on the properties object.
 */
package com.lanverix.util.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesHandler {
	private static final String ROOT_FOLDER = "config";
	/**
	 * For a name like app.properties this gives ../config/app.properties on Unix-style systems.
	 */
	private static final String PREFIX = ".." + File.separator + ROOT_FOLDER + File.separator;

	protected String fileName;
	protected Properties properties;

	protected PropertiesHandler() {
		properties = new Properties();
	}

	public PropertiesHandler(String _strFileName) {
		properties = new Properties();
		init(_strFileName);
	}

	protected final void init(String _strFileName) {
		try {
			setFileName(_strFileName);
			load();
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	protected void load() throws Exception {
		FileInputStream fis = null;
		try {
			synchronized (properties) {
				// The new set is assigned before the file is opened, so a missing file leaves it
				// empty instead of keeping earlier keys.
				properties = new Properties();
				fis = new FileInputStream(PREFIX + fileName);
				properties.load(fis);
			}
		} catch (java.io.FileNotFoundException e) {
			System.err.println("Load properties failed. [Properties: " + PREFIX + fileName + "] " + e);
		} catch (Exception e) {
			throw new Exception("Load properties failed. [Properties: " + PREFIX + fileName + "] " + e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Store errors are printed, not thrown, so callers of add, update and remove cannot tell that
	 * the file was not written.
	 */
	private void store() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(PREFIX + fileName);
			properties.store(fos, null);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	private final void setFileName(String _strFileName) {
		fileName = _strFileName;
	}

	public final String[] getAllKeys() {
		synchronized (properties) {
			String[] aStrKey = new String[properties.keySet().size()];
			properties.keySet().toArray(aStrKey);
			return aStrKey;
		}
	}

	public final String getValue(String _strKey) {
		synchronized (properties) {
			String s = null;
			s = properties.getProperty(_strKey);
			return s;
		}
	}

	public void add(String[] _aStrKey, String[] _aStrValue) {
		synchronized (properties) {
			// Unequal arrays are ignored entirely; otherwise all pairs are set and the file is
			// written once.
			if (_aStrKey.length == _aStrValue.length) {
				for (int i = 0; i < _aStrKey.length; i++) {
					properties.setProperty(_aStrKey[i], _aStrValue[i]);
				}
				store();
			}
		}
	}

	public final void add(String _strKey, String _strValue) {
		update(_strKey, _strValue);
	}

	public final void update(String _strKey, String _strValue) {
		synchronized (properties) {
			properties.setProperty(_strKey, _strValue);
			store();
		}
	}

	public final void remove(String _strKey) {
		synchronized (properties) {
			properties.remove(_strKey);
			store();
		}
	}

}
