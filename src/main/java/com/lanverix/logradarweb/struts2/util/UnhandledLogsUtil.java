/*
 * Moves raw unhandled log files, named "<type>_<device>.txt", from logDirectory into per-device
 * files under rootPath and records their line counts in the database through
 * UnhandledLogsActionDAO. It also deletes, emails, zips and blocks or unblocks device logs kept
 * under the relative folder "unprocessable/processed". Most methods point the shared fileHandler
 * field, and sometimes deviceIp and logType, at a new file before working on it. Because of this,
 * an instance holds the state of the last file touched and its calls must not overlap. Blocking
 * and unblocking also reach the collector through an RMI CollectorMgmtInterface looked up at call
 * time.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.EmailActionDAO;
import com.lanverix.logradarweb.struts2.dao.UnhandledLogsActionDAO;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.mail.MessagingException;

/**
 * Manages the unhandled logs, which are stored as text files
 * in [logDirectory].
 *
 */
public class UnhandledLogsUtil {
    /**
     * folder for the logs to process
     */
    private String logDirectory = null;
    /**
     * Root folder of the processed log files
     */
    private String rootPath = null;
    /**
     * Database access component
     */
    private transient UnhandledLogsActionDAO actionDao = null;
    /**
     * For file operation
     */
    private FileHandler fileHandler = null;
    /**
     * DeviceIp on the form currently handled
     */
    private String deviceIp = null;
    /**
     * Log type
     */
    private String logType = null;

    /**
     * Default Constructor
     */
    public UnhandledLogsUtil() {

        // This constructor leaves logDirectory and rootPath null, so methods that build paths from
        // them need the other constructor.
        initActionDao();
    }

    /**
     * Constructor
     *
     * @param logDirectory folder from where the unhandled logs should be found
     * @param rootPath     root folder of the processed log files
     */
    public UnhandledLogsUtil(String logDirectory, String rootPath) {
        // logDirectory is joined to file names by plain concatenation in setLogFile, so it must
        // end with a path separator.
        this.logDirectory = logDirectory;
        this.rootPath = rootPath;

        initActionDao();
    }

    /**
     * Assigns the name of the log file to process. Will also split the file
     * name to assign this.logType and this.deviceIp
     *
     * @param logFile name of the file to process from this.logDirectory
     */
    public void setLogFile(String logFile) {
        // get the file from this.logDirectory
        this.fileHandler = new FileHandler(new File(this.logDirectory + logFile));

        // split file name
        String[] file = this.parseLogFileName(logFile);

        this.logType = file[0];
        this.deviceIp = file[1];
    }

    /**
     * Opens the file to process. Assumes fan_id is set to file name.
     *
     * @param logDirectory the directory of the file
     * @param deviceIp     name of the file just "fan_id"
     */
    private void openFile(String logDirectory, String deviceIp) {
        // Unlike setLogFile, this joins the directory and the name with File(parent, child) and
        // leaves logType unchanged.
        this.fileHandler = new FileHandler(new File(logDirectory, deviceIp));

        this.deviceIp = deviceIp;
    }

    /**
     * Initializes the action dao
     */
    private void initActionDao() {
        // The null guard ensures the DAO is created only once even if this is called more than
        // once.
        if (this.actionDao == null)
            this.actionDao = new UnhandledLogsActionDAO();
    }

    /**
     * Gets new unhandled log files in this.logDirectory to process
     *
     * @return the names of the files found
     */
    public String[] getNewUnhandledLog() {
        return (FileHandler.getDirectoryFiles(new File(this.logDirectory)));
    }

    /**
     * Will process the contents of the file and record its line count
     * in the database.
     *
     * @param logFile name of the file to process
     */
    public void processLogFile(String logFile) {
        int linesCount = 0;
        // This repoints fileHandler, logType and deviceIp at the given file before anything else
        // reads them.
        this.setLogFile(logFile);

        // For a blocked device the raw file is only deleted and nothing is counted.
        if (!this.actionDao.isDeviceBlocked(this.deviceIp)) {
            // how many rows does the file have
            linesCount = this.getFileLineCount(this.rootPath
                    + this.logType + "/" + this.deviceIp + ".txt");

            // if there is something on the line...
            if (linesCount > 0) {
                // A zero-count record is created the first time a device and type pair is seen, so
                // the increment below always has a row to update.
                if (!this.actionDao.logExists(this.deviceIp, this.logType))
                    this.actionDao.createLog(this.deviceIp, 0, 0, this.logType);

                // Add the line count to the log
                this.actionDao.incrementLogCount(this.deviceIp, linesCount, this.logType);
            }
        } else {
            // Delete file if IP is blocked
            this.fileExists();
        }
    }

    /**
     * Deletes the contents of this.logDirectory and the directory itself
     *
     * @return true if it could be delete, false otherwise
     */
    public boolean deleteLogFile() {
        File dir = new File(this.logDirectory);

        // fileHandler must have been set by an earlier call, for example setLogFile, or this call
        // fails with a NullPointerException.
        this.fileHandler.deleteDirectoryContents(dir);

        return (dir.delete());
    }

    /**
     * Splits the log file name into two elements in a array. First element gives
     * information regarding the log type. Second element, the device identifier.
     *
     * @param fileName name of the file to process
     * @return an array containing the log type and device id
     */
    private String[] parseLogFileName(String fileName) {
        // If the name is null or has no underscore, both elements stay null.
        String[] elements = new String[2];

        if (fileName != null) {
            if (fileName.indexOf("_") != -1) {
                // For "syslog_10.0.0.1.txt" this gives ["syslog", "10.0.0.1.txt"]. Only the first
                // two parts are read, and the second must end in a four-character extension.
                elements = fileName.split("_");

                // strip the ".txt" extension
                elements[1] = elements[1].substring(0, elements[1].length() - 4);
            }
        }
        return elements;
    }

    /**
     * Opens the file to get its file line count and returns it.
     *
     * @param fileName full path and file name
     * @return the file length
     */
    private int getFileLineCount(String fileName) {
        // The handler is still open on the raw source file. Its result for the target path is
        // returned as the line count, and the source file is then deleted.
        int length = 0;

        // opens the file and reads its content.
        length = this.fileHandler.appendContentsTo(new File(fileName));

        // delete file after reading its content.
        this.fileExists();

        return (length);
    }

    /**
     * Removes a processed log file and its record in the database
     *
     * @param fanId   the device identifier
     * @param logType the log type
     * @return true if the log was deleted from the database, false otherwise
     */
    public boolean markLogProcessed(String fanId, String logType) {
        // Set the file to process
        boolean success = false;
        // Both fanId and logType come from the caller and are placed straight into the path, so
        // the check below is needed.
        File logFile = new File("unprocessable/processed/" + logType.toLowerCase() + "/" + fanId + ".txt");
        // A logType or fanId containing "../" would resolve outside the processed folder, and the
        // method then returns false without touching the file or the database.
        if (!isInProcessedFolder(logFile)) {
            return (success);
        }
        this.fileHandler = new FileHandler(logFile);

        // Delete the file if it exists
        if (this.fileHandler.deleteFile() || !this.fileHandler.exists2()) {
            // Delete the log from the DB
            success = this.actionDao.deleteLog(fanId, logType);
        }

        return (success);
    }

    /**
     * Deletes the currently opened file.
     *
     * @return true if the file was deleted, false otherwise
     */
    private boolean fileExists() {
        // Despite its name, this deletes the file fileHandler currently points at.
        return (this.fileHandler.deleteFile());
    }

    /**
     * Checks that the given file resolves to a location inside the
     * processed log folder.
     *
     * @param file the file to check
     * @return true if the file lies within the processed log folder, false otherwise
     */
    private static boolean isInProcessedFolder(File file) {
        try {
            // The trailing separator stops a sibling folder such as "unprocessable/processedX", or
            // the folder itself, from passing the prefix test.
            String base = new File("unprocessable/processed").getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", "." and symbolic links, so the comparison is made on
            // the real location.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    /**
     * Invokes this action method to get unhandled log records
     *
     * @return a list of unhandled log records
     */
    public ArrayList getUnhandledLogRecord() {
        return (this.actionDao.getUnhandledLogRecord());
    }

    /**
     * Sends an email to a given email address with the zipped fan_id file
     * attached
     *
     * @param messageType the log type
     * @param fanId       the device identifier
     * @param recipient   the recipient address
     * @param sender      the sender address
     * @param subject     the mail subject
     * @param message     the mail body
     * @return false if an error occurred before sending, true otherwise
     */
    public boolean emailUnhandledLogs(String messageType, String fanId, String recipient, String sender,
                                      String subject, String message) {
        boolean success = true;

        // Gets the file log that will be send
        String logDir = "unprocessable/processed/" + messageType.toLowerCase();
        // The same containment check as in markLogProcessed, made before the file is opened.
        if (!isInProcessedFolder(new File(logDir, fanId + ".txt"))) {
            return false;
        }
        this.openFile(logDir, fanId + ".txt");

        // Get email configuration
        Hashtable emailConfig = (new EmailActionDAO()).getEmailConfig();

        try {
            // Start sending
            String mailServer = (String) emailConfig.get("mail.smtp.host");
            String[] toAddress = {recipient};
            File[] attachmentFile = {this.fileHandler.zipFile(ShareUtil.capitalizedFirstChar(messageType) + "_Logs_From_" + fanId + ".zip")};

            // Boolean.parseBoolean returns false for null or any text other than "true", so a
            // missing auth setting means no authentication.
            boolean needAuth = Boolean.parseBoolean((String) emailConfig.get("mail.smtp.auth"));
            String userName = (String) emailConfig.get("mail.smtp.auth.user");
            String userPwd = (String) emailConfig.get("mail.smtp.auth.pass");

            EmailerUtil emailerUtil = new EmailerUtil(mailServer, sender, toAddress, attachmentFile, subject,
                    message, needAuth, userName, userPwd);
            try {
                emailerUtil.sendAttachmentMail();
            } catch (MessagingException e) {
                String msg = "Error occured when calling emailerUtil's sendAttachmentMail method [Log Type: " + messageType + ", Device IP:  " + fanId +
                        ", Recipient: " + recipient + ", Sender: " + sender + ", Subject: " + subject +
                        ", Message: " + message + "].";
                Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
                success = false;
            }
        } catch (Exception e) {
            // Other failures, such as zipping or reading the configuration, make the method return
            // false.
            success = false;
            String msg = "Error occured when emailing unhandled logs [Log Type: " + messageType + ", Device IP:  " + fanId +
                    ", Recipient: " + recipient + ", Sender: " + sender + ", Subject: " + subject +
                    ", Message: " + message + "].";
            Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
        }

        return (success);
    }

    /**
     * Zips the file of a device in a given folder and saves it there.
     *
     * @param deviceDir the folder of the file
     * @param deviceIp  the name of the file
     * @return the zip file
     */
    public File zipLogFiles(String deviceDir, String deviceIp) {
        // Gets the file log that will be zipped
        this.openFile(deviceDir + "/", deviceIp);

        // The zip is written next to the source file as "<deviceDir>/<deviceIp>.zip".
        return (this.fileHandler.zipFile(deviceDir + "/" + deviceIp + ".zip"));
    }

    /**
     * Deletes the log of the given devices, marks them as blocked in the database
     * and notifies the collector to ignore them.
     *
     * @param devices a list of devices to block
     * @return true if the database was updated, false otherwise
     */
    public boolean blockDevice(String devices) {
        boolean success = false;

        try {
            // Delete the device log if exists
            String deviceDir = "unprocessable/processed/" + Constants.UNHANDLED_LOG.LOG_TYPES[0] + "/";
            // Only the first configured log type is checked. A name that resolves outside the
            // processed folder throws, which the outer catch logs, and the method returns false
            // with no collector call.
            if (!isInProcessedFolder(new File(deviceDir, devices + ".txt"))) {
                throw new IllegalArgumentException("Invalid device name: " + devices);
            }
            this.openFile(deviceDir,
                    devices + ".txt");

            // The database row is reset only if the file was deleted now or was already missing.
            // If the file still exists, success stays false, but the collector below is still
            // notified.
            if (this.fileExists() || !this.fileHandler.exists2()) {
                // Update the row in the database
                Hashtable columnValues = new Hashtable();
                // Resets the count to zero and writes fixed values into the action and both
                // received-time columns of the device's row for the first log type.
                columnValues.put("count", "0");
                columnValues.put("action", String.valueOf(1));
                columnValues.put("first_log_received", "1800-01-01 00:00:00");
                columnValues.put("last_log_received", "1800-01-01 00:00:00");

                success = this.actionDao.updateLogColumns(devices, Constants.UNHANDLED_LOG.LOG_TYPES[0], columnValues);
            }

            CollectorMgmtInterface cmi;
            // The collector is looked up on each call; if no service is returned, only the file
            // and database changes apply.
            cmi = (CollectorMgmtInterface) RMIServiceLocator.getInstance().
                    lookupService(CollectorMgmtInterface.class);

            if (cmi != null) {
                cmi.addIgnoredDevice(devices);
            }

        } catch (Exception e) {
            String msg = "Error occured when notifying collector to block devices [Devices: " + devices + "].";
            Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
        }

        return (success);
    }

    /**
     * Notifies the collector to stop ignoring the given devices and resets
     * their action in the database.
     *
     * @param devices a list of devices to unblock
     * @return true if the database was updated, false otherwise
     */
    public boolean unblockDevice(String devices) {
        int changed = 1;
        boolean success = false;

        try {
            CollectorMgmtInterface cmi;
            // The collector is notified before the database is changed, so a failed lookup or call
            // skips the database update and returns false.
            cmi = (CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);

            if (cmi != null) {
                cmi.removeIgnoredDevice(devices);
            }

            // Update the row in the database
            Hashtable columnValues = new Hashtable();
            // Only the action column is changed. The count and timestamps written by blockDevice
            // are left as they are.
            columnValues.put("action", String.valueOf(0));
            success = this.actionDao.updateLogColumns(devices, Constants.UNHANDLED_LOG.LOG_TYPES[0], columnValues);

        } catch (Exception e) {
            String msg = "Error occured when notifying collector to unblock devices [Devices: " + devices + "].";
            Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
        }

        return (success);
    }

    /**
     * Counts the number of lines of a file and returns the value
     *
     * @param deviceFiles the file to count
     * @param deviceIp    the given file/iPaddress
     * @param logType     the log type for the given file/device
     * @return a integer with the number of lines a file has
     */
    public int countFileLines(File deviceFiles, String deviceIp, String logType) {
        BufferedReader bufferedReader = null;
        int linesCount = 0;

        try {
            // Open the file
            bufferedReader = new BufferedReader(new FileReader(deviceFiles));

            // Read all lines and count them
            while (bufferedReader.readLine() != null) {
                // Add the devIp in the database
                if (linesCount == 0 && !this.actionDao.logExists(deviceIp, logType)) {
                    // The record is created only when the first line is read, so an empty file
                    // creates no database row.
                    this.actionDao.createLog(deviceIp, 0, 0, logType);
                }
                // Every line read is counted, including blank ones.
                linesCount++;
            }
        } catch (IOException e) {
            // On a read error the count gathered so far is returned after logging, rather than
            // zero.
            String msg = "Error occured when retrieving file's line count [Device: " + deviceIp +
                    ", Log Type: " + logType + "].";
            Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
        } finally {
            // Close the file
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                String msg = "Error occured in getFileLinesCount method's finally block [Device: " + deviceIp +
                        ", Log Type: " + logType + "].";
                Logger.getLogger(UnhandledLogsUtil.class).error(msg, e);
            }
        }
        return linesCount;
    }


}
