/*
 * Loads a fresh Properties set from a named file under ../config on every call, with nothing
 * cached. Any failure, including a missing file, is rethrown as a plain Exception carrying the
 * path and the cause's text.
 */
package com.lanverix.util.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public final class PropertiesLoader {
	private static final String ROOT_FOLDER = "config";
	private static final String PREFIX = ".." + File.separator + ROOT_FOLDER + File.separator;

	private PropertiesLoader() {
	}

	public static final Properties load(String _strPropertiesFileName) throws Exception {
		return load(PREFIX, _strPropertiesFileName);
	}

	private static final Properties load(String _strPath, String _strPropertiesFileName) throws Exception {
		Properties properties = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_strPath + _strPropertiesFileName);
			properties.load(fis);
		} catch (Exception e) {
			throw new Exception("Load properties failed. [Properties: " + _strPath + _strPropertiesFileName + "] " + e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return properties;
	}

}
