package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility class is meant for compressing an input file in Zip format.
 *
 */
public final class Zipper {

  /**
   * A file path index
   */
  private static final int FILE_PATH = 0;

  /**
   * A file name index
   */
  private static final int FILE_NAME = 1;

  /**
   * Number of buffer writes between sleeps
   */
  private int iBatchAmount = 2000;

  /**
   * Sleep duration
   */
  private int iSleepDuration = 200;

  /**
   * Compresses input file to a .zip file having the same name as specified in
   * the input argument. The destination file will be placed in the same path as
   * the input.
   *
   * @param _strSrcFilename
   *            :a path to the file to be compressed
   * @return true or false flag to indicates whether operation succeed
   */
    public boolean compressFile(final String _strSrcFilename) {
        return compressFile( _strSrcFilename, null );
    }

    /**
   * Compresses input file to a .zip file. If no destination is given, the
   * .zip file has the same name as the input and is placed in the same path.
   *
   * @param _strSrcFilename
   *            :a path to the file to be compressed
   * @param _strDestFilename
   *            :a path for the destination compressed file.
   * @return true or false flag to indicates whether operation succeed
   */
  public final boolean compressFile(final String _strSrcFilename,
      final String _strDestFilename) {
    String[] aStrSrcFilename = {_strSrcFilename};
    String[] aStrDestFilename = null;
    boolean[] aBSuccess = null;

    if (_strDestFilename != null && !"".equals(_strDestFilename)) {
      aStrDestFilename = new String[] { _strDestFilename };
    }

    aBSuccess = this.compressFile(aStrSrcFilename, aStrDestFilename);

    // When the destination string is empty, it is treated the same as null, so the name is built
    // from the source file.
    if (aBSuccess != null && aBSuccess[0] == true) {
      return true;
    }

    return false;
  }

  /**
   * Compresses an array of input files. Then return an array of {@code boolean}
   * values that indicates result of each compression. Each element of source
   * files will match with each element of destination files (in the same array
   * index).
   *
   * @param _aStrSrcFilename
   *            an array of strings that contain paths to the files to be
   *            compressed
   * @param _aStrDestFilename
   *            an array of strings that contain the destination compress file.
   *            if it is null, each source file's name with a .zip extension
   *            is used
   * @return an array of {@code boolean} values that indicates result of each
   *         compression
   */

  private final boolean[] compressFile(String[] _aStrSrcFilename,
      String[] _aStrDestFilename)

  {

    ZipOutputStream zipOutStream = null;
    FileInputStream fInStream = null;
    String[] aStrFilePathName = null;
    String[] aStrSplitFileName = null;
    String strDestFilename = "";

    int iCount = 0;
    int len = 0;
    byte[] aBBuffer = new byte[1024];

    boolean aBSuccess[] = new boolean[_aStrSrcFilename.length];

    for (int i = 0; i < _aStrSrcFilename.length; i++) {

      try {

        // initial file stream
        fInStream = new FileInputStream(_aStrSrcFilename[i]);
        aStrFilePathName = this.splitFilePathName(_aStrSrcFilename[i]);

        // check source file or destination file
        if (_aStrDestFilename == null) {
          // Only the text before the first dot is kept: "a.b.txt" becomes "a.zip".
          aStrSplitFileName = aStrFilePathName[FILE_NAME].split("\\.");
          strDestFilename =
              aStrFilePathName[FILE_PATH] + aStrSplitFileName[0] + ".zip";

          zipOutStream = new ZipOutputStream(new FileOutputStream(
              strDestFilename));
        }
        else {
          // When given, the destination array must be at least as long as the source array, or
          // this throws and the file is marked as failed.
          zipOutStream =
              new ZipOutputStream(new FileOutputStream(_aStrDestFilename[i]));
        }

        // get file entry from string located last part
        zipOutStream.putNextEntry(new ZipEntry(aStrFilePathName[FILE_NAME]));

        len = 0;

        // read returns -1 at end of stream; a zero-length read would also end the loop, and the
        // buffer has 1024 bytes, so that does not happen here.
        while ((len = fInStream.read(aBBuffer)) > 0) {

          zipOutStream.write(aBBuffer, 0, len);

          // iCount is never reset between files, so the pause every iBatchAmount writes (2000
          // writes of at most 1 KB each, about 2 MB) counts across all files in the array.
          iCount++;
          if (iCount == iBatchAmount) {

            try {
              Thread.sleep(iSleepDuration);
            }
            catch (InterruptedException ex) {
              Thread.currentThread().interrupt();
            }
            iCount = 0;
          }
        }

        // If this try step can be run to here, mean every step can execute
        // successfully
        aBSuccess[i] = true;

      }
      catch (IOException ioe) {

        aBSuccess[i] = false;

        Logger.getLogger(Zipper.class).error(
            "IOException occurred in compressFile.", ioe);
      }
      catch (Exception e) {

        aBSuccess[i] = false;

        Logger.getLogger(Zipper.class).error(
            "Exception occurred in compressFile.", e);
      }
      finally {

        // closeEntry runs before close; both are guarded because the output stream may never have
        // been opened.
        if (zipOutStream != null) {
          try {
            // When an exception happens, zipOutStream can still hold the stream from an earlier
            // file, so it is closed a second time here.
            zipOutStream.closeEntry();
          }
          catch (IOException e1) {
          }
        }
        if (fInStream != null) {
          try {
            fInStream.close();
          }
          catch (IOException e1) {
          }
        }
        if (zipOutStream != null) {
          try {
            zipOutStream.close();
          }
          catch (IOException e1) {
            aBSuccess[i] = false;
            Logger.getLogger(Zipper.class).error(
                "IOException occurred in compressFile.", e1);
          }
        }
      }

    }

    return aBSuccess;
  }

  /**
   * This method use to split file path and file name
   *
   * @param _aStrSrcFilename
   *            a source file that will separate into 2 sides (path, file name)
   * @return a file path and file name
   */
  private String[] splitFilePathName(String _aStrSrcFilename) {

    String[] aStrSplitFilePath = null;
    String[] aStrFilePathName = new String[2];

    aStrFilePathName[FILE_PATH] = "";
    aStrFilePathName[FILE_NAME] = "";

    // Both backslash and slash count as separators. Because the path is rebuilt with
    // File.separator, "dir/sub/f.txt" becomes "dir" + sep + "sub" + sep, plus "f.txt".
    aStrSplitFilePath = _aStrSrcFilename.split("\\\\|/");

    aStrFilePathName[FILE_NAME] = aStrSplitFilePath[aStrSplitFilePath.length -1];

    // A name with no separator gives an empty path, so the zip is written relative to the working
    // directory.
    for (int i = 0; i < aStrSplitFilePath.length - 1; i++) {
      aStrFilePathName[FILE_PATH] +=
          aStrSplitFilePath[i] + File.separator;
    }

    return aStrFilePathName;

  }
}
