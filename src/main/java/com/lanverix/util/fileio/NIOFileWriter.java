/*
 * Collects strings in memory and writes them to a file channel in batches. Each write or writeLine
 * call counts as one piece. When the count reaches the batch size, the gathered text is encoded
 * with the platform default charset and written in a single channel write. setWriter must run
 * first, since it opens the channel and creates the buffer. flush pushes pending pieces and forces
 * them to the device; close writes pending pieces and closes the channel. Write-path I/O errors
 * are printed and swallowed, so callers never see them.
 */
package com.lanverix.util.fileio;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class NIOFileWriter {

    public static final boolean APPEND = true;
    public static final boolean NO_APPEND = false;
    /**
     * Batch size in pieces, not characters. With the default of 5, the fifth call writes all five
     * pieces at once.
     */
    private int iBufferSetSize = 5;
    private int iBuffSetCount = 0;
    /**
     * Counts characters appended since the last channel write, so it can differ from the encoded
     * byte count for non-ASCII text.
     */
    private long iBuffSetLength = 0;
    private StringBuffer strBuff = null;
    private FileChannel fileChannel = null;

    public void setWriter(String _strResultFilename, boolean _bAppend) throws FileNotFoundException {
        try {
            // Reopening closes the previous channel first, and close writes any pending pieces to
            // the old file before the counters are reset.
            if (fileChannel != null && fileChannel.isOpen()) {
                close();
            }
            iBuffSetCount = 0;
            iBuffSetLength = 0;

            strBuff = new StringBuffer();
            fileChannel = new FileOutputStream(_strResultFilename, _bAppend).getChannel();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // the caller learns that nothing will be written
            throw ex;
        }
    }

    /**
     * Same as the two-argument setWriter, but it also replaces the batch size, which stays in
     * effect for later setWriter calls.
     */
    public void setWriter(String _strResultFilename, boolean _bAppend, int _iBufferSetSize) throws FileNotFoundException {
        try {
            if (fileChannel != null && fileChannel.isOpen()) {
                close();
            }
            iBufferSetSize = _iBufferSetSize;

            iBuffSetCount = 0;
            iBuffSetLength = 0;

            strBuff = new StringBuffer();
            fileChannel = new FileOutputStream(_strResultFilename, _bAppend).getChannel();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // the caller learns that nothing will be written
            throw ex;
        }
    }

    public long getSize() {
        try {
            // Pending characters plus bytes already in the file, giving an estimate of the final
            // size before a flush. On an I/O error it returns 0.
            return iBuffSetLength + fileChannel.size();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void write(String _strContent) {
        try {
            // When the batch size is 0 or less, every piece is appended. The count never equals
            // the size after an increment, though, so text reaches the file only through flush or
            // close.
            if (iBufferSetSize <= 0 || iBuffSetCount < iBufferSetSize) {
                strBuff.append(_strContent);

                iBuffSetLength += _strContent.length();
                iBuffSetCount++;
            }
            if (iBuffSetCount == iBufferSetSize) {
                fileChannel.write(ByteBuffer.wrap(strBuff.toString().getBytes()));
                // The buffer is emptied in place and the counters are reset, so the next piece
                // starts a new batch.
                strBuff.delete(0, strBuff.length());

                iBuffSetLength = 0;
                iBuffSetCount = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeLine(String _strContent) {
        try {
            if (iBufferSetSize <= 0 || iBuffSetCount < iBufferSetSize) {
                strBuff.append(_strContent);
                // The separator is looked up on each call and counted in the length, for example 2
                // extra characters for "\r\n".
                strBuff.append(System.getProperty("line.separator"));

                iBuffSetLength += _strContent.length() + System.getProperty("line.separator").length();
                iBuffSetCount++;
            }
            if (iBuffSetCount == iBufferSetSize) {
                fileChannel.write(ByteBuffer.wrap(strBuff.toString().getBytes()));
                strBuff.delete(0, strBuff.length());

                iBuffSetLength = 0;
                iBuffSetCount = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void flush() {
        try {
            if (iBuffSetCount > 0) {
                fileChannel.write(ByteBuffer.wrap(strBuff.toString().getBytes()));
                strBuff.delete(0, strBuff.length());
                iBuffSetLength = 0;
                iBuffSetCount = 0;
            }
            // force(true) also asks for file metadata to be written. It runs even when nothing was
            // pending.
            fileChannel.force(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void close() {
        try {
            try {
                // close neither clears the buffer nor resets the counters, so after it only
                // setWriter makes the object usable again.
                if (fileChannel != null && iBuffSetCount > 0) {
                    fileChannel.write(ByteBuffer.wrap(strBuff.toString().getBytes()));
                }
            } finally {
                if (fileChannel != null) {
                    fileChannel.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
