package com.lanverix.logradarweb.struts2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import com.lanverix.util.text.CsvFieldFormatterUtil;

/**
 * Writes rows as delimited lines into folder/baseName.extension, going on in baseName_2.extension,
 * baseName_3.extension ... every maxLinesPerFile lines. With the "," delimiter the fields are
 * written as CSV fields.
 */
public class DelimitedTextFileWriter {
	private String delimiter;
	private int maxLinesPerFile;
	private String folder;
	private String baseName;
	private String extension;
	private Writer writer;
	private int lines;
	private int totalFiles;
	private CsvFieldFormatterUtil csv = new CsvFieldFormatterUtil();

	/** totalRecords: the rows to come, which the file count follows from */
	public DelimitedTextFileWriter(String delimiter, int maxLinesPerFile, int totalRecords, String folder, String baseName, String extension) {
		this.delimiter = delimiter;
		this.maxLinesPerFile = maxLinesPerFile;
		this.folder = folder;
		this.baseName = baseName;
		this.extension = extension;
		new File(folder).mkdirs();
	}

	public void writeRow(String[] row) throws IOException {
		if (writer == null || lines == maxLinesPerFile) {
			close();
			totalFiles++;
			writer = new OutputStreamWriter(new FileOutputStream(new File(folder, baseName + (totalFiles > 1 ? "_" + totalFiles : "") + extension)), "UTF-8");
			lines = 0;
		}
		for (int i = 0; i < row.length; i++) {
			writer.write((i > 0 ? delimiter : "") + (",".equals(delimiter) ? csv.format(row[i]) : row[i]));
		}
		writer.write(System.lineSeparator());
		lines++;
	}

	public void writeRows(List<String[]> rows) throws IOException {
		for (String[] row : rows) {
			writeRow(row);
		}
	}

	public void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	public int getTotalFiles() {
		return totalFiles;
	}
}
