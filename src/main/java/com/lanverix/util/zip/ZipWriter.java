/*
 * Writes text and raw bytes into one or more entries of a new zip file. Text pieces are held in a
 * StringBuffer and sent to the ZipOutputStream in batches. Each constructor sets up the buffer,
 * creates or truncates the target file and opens the stream, and two of them also start a first
 * entry. An entry must be open, through a constructor or addEntry, before buffered text reaches
 * the stream, because ZipOutputStream rejects writes when there is no current entry. Buffered text
 * is written out when the batch limit is passed and by addEntry, writeBytes, flush and close;
 * close also ends the entry and releases the file.
 */
package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipWriter {

  private File zipFile = null;
  private ZipOutputStream zipOutStream;
  /**
   * Running count of characters passed in, taken as String lengths including any added line
   * separators, not as UTF-8 or compressed bytes.
   */
  private long iSize = 0L;
  /**
   * Number of pieces appended since the buffer was last written out; write and writeLine compare
   * it against iMaxBufferSize.
   */
  private int iCountBuffer = 0;
  /**
   * Starts at 10 and is replaced only when a constructor passes a positive size.
   */
  private int iMaxBufferSize = 10;
  private StringBuffer strLinesBuffer = null;

  /**
   * Disable default constructor
   */
  private ZipWriter() {

  }

  /**
   * Constructor. Only create zip file but not zip entry.
   *
   * @param  _strFilePath  Target file path.
   */
  public ZipWriter(String _strFilePath) throws Exception {
    try {
      // The buffer must exist before addEntry runs, because writeBufferedLines reads its length.
      this.setBufferSize(0);

      this.zipFile = new File(_strFilePath);
      // Opening with append set to false truncates any existing file at this path.
      this.zipOutStream =
          new ZipOutputStream(new FileOutputStream(_strFilePath, false));


    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to initiate.", e);
      throw e;

    }
  }



  /**
   * Constructor. Create a zip file and a zip entry.
   *
   * @param  _strFilePath       Target file path.
   * @param  _strZipEntryName Entry file name.
   */
  ZipWriter(String _strFilePath, String _strZipEntryName) throws Exception {

    try {
      this.setBufferSize(0);

      this.zipFile = new File(_strFilePath);
      this.zipOutStream =
          new ZipOutputStream(new FileOutputStream(_strFilePath, false));

      addEntry(_strZipEntryName);
    }
    catch (Exception e) {
      // When addEntry fails the stream is already open, so it is closed here before the exception
      // is rethrown, releasing the file.
      if (this.zipOutStream != null) {
        try {
          this.zipOutStream.close();
        }
        catch (Exception closeEx) {
          // keep the original exception
        }
      }

      Logger.getLogger(ZipWriter.class).error("Failed to initiate.", e);
      throw e;
    }
  }


  /**
   * A batch size of 0 or less keeps the default of 10.
   */
  public ZipWriter(String _strFilePath, int _iMaxBufferSize) throws Exception {
    try {
      this.setBufferSize(_iMaxBufferSize);

      this.zipFile = new File(_strFilePath);
      this.zipOutStream =
          new ZipOutputStream(new FileOutputStream(_strFilePath, false));
    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to initiate.", e);
      throw e;
    }
  }



  public ZipWriter(String _strFilePath, String _strZipEntryName,
      int _iBufferSize) throws Exception {

    try {
      this.setBufferSize(_iBufferSize);

      this.zipFile = new File(_strFilePath);
      this.zipOutStream =
          new ZipOutputStream(new FileOutputStream(_strFilePath, false));

      addEntry(_strZipEntryName);
    }
    catch (Exception e) {
      if (this.zipOutStream != null) {
        try {
          this.zipOutStream.close();
        }
        catch (Exception closeEx) {
          // keep the original exception
        }
      }

      Logger.getLogger(ZipWriter.class).error("Failed to initiate.", e);
      throw e;
    }
  }



  public final void addEntry(String _strZipEntryName) throws Exception {
    try {
      // Pending text is written first so it lands in the current entry and not the new one;
      // putNextEntry then closes the previous entry if one is open.
      writeBufferedLines();
      this.zipOutStream.putNextEntry(new ZipEntry(_strZipEntryName));
    }
    catch (Exception e) {
      // The cause is not attached; only its message is carried into the new exception.
      throw new Exception("ZipWriter: Failed to add entry. " + e.getMessage());
    }

  }

  /**
   * Writes any text held in strLinesBuffer to the current entry and empties the buffer.
   */
  private void writeBufferedLines() throws Exception {
    if (strLinesBuffer.length() > 0) {
      byte[] buff = strLinesBuffer.toString().getBytes("UTF-8");
      this.zipOutStream.write(buff, 0, buff.length);
      strLinesBuffer.delete(0, strLinesBuffer.length());
    }
    // The count resets even when the buffer was already empty.
    iCountBuffer = 0;
  }

  private void setBufferSize(int _iMaxBufferSize) {

    // Zero or negative sizes keep the current limit, so the constructors that pass 0 use the
    // default of 10.
    if (_iMaxBufferSize > 0) {
      iMaxBufferSize = _iMaxBufferSize;
    }
    // Each call replaces the buffer, so any text already in it is discarded.
    strLinesBuffer = new StringBuffer();
  }

  final void write(String _strContent) throws Exception {

    try {

      iSize += _strContent.length();

      // With the default limit of 10, calls one to ten only append and raise the count to 10. The
      // eleventh call takes the else branch, appends its text and writes all eleven pieces at once
      // as UTF-8.
      if (iCountBuffer < iMaxBufferSize) {

        strLinesBuffer.append(_strContent);
        iCountBuffer++;
      }
      else {

        strLinesBuffer.append(_strContent);
        // The buffer is encoded as UTF-8, the same encoding writeBytes uses.
        byte[] buff = strLinesBuffer.toString().getBytes("UTF-8");
        this.zipOutStream.write(buff, 0, buff.length);

        strLinesBuffer.delete(0, strLinesBuffer.length());

        iCountBuffer = 0;
      }

    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to write " + _strContent,

          e);
      throw e;
    }
  }

  public final void writeLine(String _strContent) throws Exception {

    String strNewLineChar = null;

    try {

      // This is the platform separator, such as "\n" or "\r\n", so line endings in the entry
      // depend on where the code runs.
      strNewLineChar = System.getProperty("line.separator");
      _strContent = _strContent + strNewLineChar;
      iSize += _strContent.length();

      if (iCountBuffer < iMaxBufferSize) {

        strLinesBuffer.append(_strContent);
        iCountBuffer++;
      }
      else {

        strLinesBuffer.append(_strContent);
        byte[] buff = strLinesBuffer.toString().getBytes("UTF-8");
        this.zipOutStream.write(buff, 0, buff.length);

        strLinesBuffer.delete(0, strLinesBuffer.length());

        iCountBuffer = 0;
      }

    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to write line: "
          + _strContent, e);
      throw e;
    }
  }

  public final void writeBytes(byte[] _strContent) throws Exception {

    String strContent = "";
    try {

      // This string is built only to count characters for iSize; the bytes themselves go to the
      // stream unchanged, without re-encoding.
      strContent =
          new String(_strContent, "UTF8")
              + System.getProperty("line.separator");

      iSize += strContent.length();

      // Text still buffered from write or writeLine is written first, then the bytes go straight
      // to the stream.
      writeBufferedLines();
      zipOutStream.write(_strContent, 0, _strContent.length);
      // A platform line separator follows the bytes, the same way writeLine ends its text.
      zipOutStream.write(System.getProperty("line.separator").getBytes("utf8"));

      // strLinesBuffer is empty at this point, so the count starts again.
      iCountBuffer = 0;
    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to write line (bytes): "
          + _strContent, e);
      throw e;

    }
  }

  public void flush() throws Exception {
    try {
      if (zipOutStream == null) {
        throw new Exception("ZipOutStream is NULL. ");
      }
      else {
        writeBufferedLines();
        // The entry stays open, so more text can be written after a flush.
        zipOutStream.flush();
      }
    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to flush.", e);
      throw e;

    }
  }

  public final void close() throws Exception {
    try {
      if (zipOutStream == null) {
        throw new Exception("ZipOutStream is NULL. ");
      }
      else {

        // flush remaining lines in buffer into zip
        try {
          int size = strLinesBuffer.length();
          if (size > 0) {
            byte[] buff = strLinesBuffer.toString().getBytes("UTF-8");
            zipOutStream.write(buff, 0, buff.length);
            strLinesBuffer.delete(0, size);
          }
          // Ends the entry after the last text so its data is complete before the stream closes.
          zipOutStream.closeEntry();
        }
        finally {
          // This runs in finally, so the file is released even when writing the remaining text or
          // closing the entry throws.
          zipOutStream.close();
        }
      }

    }
    catch (Exception e) {
      // The error is logged and rethrown so the caller knows the close failed.
      Logger.getLogger(ZipWriter.class).error("Failed to close.", e);
      throw e;
    }
  }

  public final File getFile() {
    return this.zipFile;
  }

  public final long getSize() throws Exception {
    return iSize;
  }

  public String getAbsolutePath() throws Exception {

    String zipWriterPath = null;

    try {

      if (zipFile == null) {
        throw new Exception("File is NULL, No file was specify. ");
      }
      else {

        zipWriterPath = zipFile.getAbsolutePath();
      }
    }
    catch (Exception e) {

      Logger.getLogger(ZipWriter.class).error("Failed to get absolute path.", e);
      throw e;
    }

    return zipWriterPath;
  }
}
