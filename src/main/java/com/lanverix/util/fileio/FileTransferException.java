package com.lanverix.util.fileio;

/**
 * <p>Title : FileTransferException</p>
 * A failed FTP or SFTP transfer.
 */
public class FileTransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
