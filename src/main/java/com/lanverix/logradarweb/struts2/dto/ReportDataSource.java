/*
 * Feeds JasperReports rows read line by line from a UTF-8 text file. Each call to next advances to
 * one line, and getFieldValue splits that current line into columns to pick one out. The reader is
 * opened in the constructor and closed once the end of the file is reached or a read fails, so one
 * instance can be iterated only once.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ReportDataSource implements JRDataSource {
	private BufferedReader reader = null;
	private String line = null;
	
	public ReportDataSource(String filePath) throws Exception {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF8"));
	} 

	public boolean next() throws JRException {
		try {
			line = reader.readLine();
			if (line == null) {
				reader.close();
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			Logger.getLogger(ReportDataSource.class).error("IOException occurred when reading from file.");
			try {
				reader.close();
			} catch (IOException closeException) {
			}
			throw new JRException("IOException occurred when reading from file.", e);
		}
	}

	public Object getFieldValue(JRField field) throws JRException {
		String name = field.getName();
		// the column index follows the first underscore of the field name
		int index = Integer.parseInt(name.substring(name.indexOf("_") + 1));
		String[] fields = DelimitedTextParserUtil.getInstance().parse(line);
		// A field named COL_2 yields fields[2], and a line with fewer columns gives an empty
		// string rather than null. A name with no underscore is parsed whole as the index.
		return (index < fields.length) ? fields[index] : ""; 
	}
}
