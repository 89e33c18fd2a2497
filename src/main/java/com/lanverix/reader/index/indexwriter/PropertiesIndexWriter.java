package com.lanverix.reader.index.indexwriter;

import com.lanverix.reader.index.constant.PropertiesIndexConstant;
import com.lanverix.reader.index.handler.PropertiesIndexHandler;

import java.util.Arrays;
import java.util.Vector;

/**
 * This class is to handle the operation that for .properties index file, such
 * as adding new index or removing an exist index in the .properties index
 * file.
 * 
 */
public final class PropertiesIndexWriter {

	/** a properties index handler to create index file. **/
	private PropertiesIndexHandler handler;

	/** don't allow to use default constructor. **/
	private PropertiesIndexWriter() {

		handler = null;
	}

	/**
	 * create an index file.
	 * 
	 * @param fileName
	 *            complete file name (path absolute and file name).
	 */
	public PropertiesIndexWriter(String fileName) {
		this.handler = new PropertiesIndexHandler(fileName);
	}

	/**
	 * add a new index to the properties index file. If the index already
	 * exists, add the value to the value list.
	 */
	public final void addIndex(String name, String strValue, String IndexValue) {

		String IndexKey = null;
		String[] values = null;
		String newValue = null;

		// Existing keys get the location appended once; duplicates are not stored twice.
		if (this.containsKey(name, strValue)) {
			IndexKey = buildKey(name, strValue);
			// containsKey just checked the key, so getValue is non-null here unless the file
			// changes in between.
			values = handler.getValue(IndexKey).split(PropertiesIndexConstant.LINE_NUMBER_SEPARATOR);

			if (this.contains(values, IndexValue) == false) {
				newValue = this.join(values, IndexValue);
				handler.update(IndexKey, newValue);
			}
		} else {
			handler.add(buildKey(name, strValue), IndexValue);
		}
	}

	/**
	 * to remove an exist index in the properties index file.
	 */
	public void removeIndex(String name, String strValue, String indexValue) {
		String IndexKey = null;
		String[] values = null;
		String newValue = null;
		String[] reducedValues = null;
		int idx = 0;

		if (this.containsKey(name, strValue)) {
			IndexKey = buildKey(name, strValue);
			values = handler.getValue(IndexKey)
					.split(PropertiesIndexConstant.LINE_NUMBER_SEPARATOR);

			if (this.contains(values, indexValue)) {
				// The array is one shorter because contains found the value; if the stored list
				// repeats it, the copy loop overruns and throws.
				reducedValues = new String[values.length - 1];

				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(indexValue) == false) {
						reducedValues[idx++] = values[i];
					}
				}

				// Removing the only location removes the key.
				newValue = String.join(
						PropertiesIndexConstant.LINE_NUMBER_SEPARATOR,
						reducedValues);
				if (reducedValues.length == 0) {
					handler.remove(IndexKey);
				} else {
					handler.update(IndexKey, newValue);
				}
			}

		}
	}

	/**
	 * to check if an index key exists for the parameter name and value in the
	 * properties index file.
	 */
	public final boolean containsKey(String name, String strValue) {
		// A key counts as present as long as its stored value is non-null, even if empty.
		return handler.getValue(buildKey(name, strValue)) != null;
	}

	/**
	 * to check if the array, String[], contains a String.
	 */
	public final boolean contains(String[] strValues, String indexValue) {
		for (int i = 0; i < strValues.length; i++) {
			if (strValues[i].equals(indexValue)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * to return key by appending the fieldName and the value of this field.
	 */
	private String buildKey(String name, String strValue) {
		return name + PropertiesIndexConstant.NAME_VALUE_SEPARATOR + strValue;
	}

	/**
	 * This method appends the value to the source values and joins them with
	 * the line number separator.
	 */
	private String join(String[] sourceValues, String value) {
		// Appends value after the existing ones, e.g. {"12","40"} plus "57" gives "12,40,57".
		StringBuffer sb = new StringBuffer();
		Vector values = new Vector(Arrays.asList(sourceValues));

		values.add(value);
		for (int i = 0; i < values.size(); i++) {
			sb.append((String) values.elementAt(i));
			if (i != values.size() - 1) {
				sb.append(PropertiesIndexConstant.LINE_NUMBER_SEPARATOR);
			}
		}

		return sb.toString();
	}
}
