package com.lanverix.util.text;

/**
 * <p>Title : CsvFieldFormatterUtil</p>
 * Formats one CSV field: quoted, with inner quotes doubled, when it holds a comma, a quote or a line break.
 */
public class CsvFieldFormatterUtil {

	public String format(String field) {
		if (field == null) {
			return "";
		}
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0 && field.indexOf('\r') < 0) {
			return field;
		}
		return "\"" + field.replace("\"", "\"\"") + "\"";
	}
}
