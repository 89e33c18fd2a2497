package com.lanverix.aggregator.core;

import com.lanverix.aggregator.data.DeviceData;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.zip.MultiZipWriter;
import com.lanverix.util.zip.ZipWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This is the SyslogAggregator which persists the incoming syslogs.
 *
 *
 */

public class SyslogAggregator implements Aggregator
{

    /**
     * Lazily created shared instance; creation is not synchronized, so two threads calling
     * getInstance at once could each build one.
     */
    private static Aggregator instance = null;

    // groupName with report group keyword.
    private String groupName = null;
    private String abbreviationName = "SYS";

    /**
     * Keys are device IPs, values always null; it serves as a set of the devices still to
     * aggregate, and rollback removes the ones already zipped.
     */
    private HashMap deviceIpMap = new HashMap();
    private ArrayList<DeviceData> devices = null;

    private HashMap<String, Pattern> patterns = new HashMap<String, Pattern>();
    /**
     * Shared matcher field, reused for every log line, so aggregateLog is not safe to call from
     * several threads.
     */
    private Matcher matcher = null;

    // zip writer.
    private MultiZipWriter zipWriter = null;

    // (device ip, file path) pairs of the device files that have not received any log yet.
    private HashMap filePaths = new HashMap();

    private int deleteRetries = 3;
    private int renameRetries = 3;

    private SyslogAggregator()
    {
    }

    public static Aggregator getInstance()
    {
        if(instance == null)
        {
            instance = new SyslogAggregator();
        }
        return instance;
    }

    /**
     *
     * Initializes the aggregator for the given ticket and rolls back a failed previous execution.
     *
     * @param ticket the ticket to aggregate.
     * @param devices the devices whose logs are aggregated.
     */
    public void aggregateTicket(Ticket ticket, ArrayList<DeviceData> devices)
    {
        Logger.getLogger(SyslogAggregator.class).debug("Initializing");

        this.groupName = ticket.getGroupName();
        this.devices = devices;
        buildDeviceMap();

        // Status 2 means the earlier run failed; after a fully successful rollback the ticket is
        // moved to status 1.
        if(ticket.getStatus() == TicketManager.IN_PROGRESS) // roll back...
        {
            boolean status = rollback();

            Logger.getLogger(SyslogAggregator.class).debug("Rollback status for "+ticket.getGroupName()+"["+ticket.getAggregatorName()+"]) : "+status);
            if(status)
            {
                AggregationMonitor.getInstance().updateTicketStatus(ticket,TicketManager.PENDING);
            }
        }
    }

    /**
     * Rolls back the previous processing.
     *
     * @return true : successful rollback.
     *         false : failed to rollback.
     */
    public boolean rollback()
    {
        Logger.getLogger(SyslogAggregator.class).debug("Rolling back");

        boolean status = true;

        try
        {
            // devices whose zip file already exists are skipped,
            // leftover temp (.c) files are deleted.

            String names[] = groupName.split("_");
            // For example "20240115..." gives the date path 2024/01/15 (with the platform
            // separator).
            String datePath = buildDatePath(names[1]);
            StringBuffer path  = new StringBuffer();
            String fileFullPath = null;
            File f = null;
            StringBuffer tempPath = null;

            path.append(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH);
            path.append(File.separator);
            path.append(datePath);
            path.append(File.separator);

            for(int i=0;i<devices.size();i++)
            {
                tempPath = new StringBuffer();
                tempPath.append(devices.get(i).getStrIP());
                tempPath.append(File.separator);
                tempPath.append(names[2].substring(0,names[2].indexOf(".")));

                // check for .zip file
                fileFullPath = path.toString() + tempPath.toString() + ".zip";
                f = new File(fileFullPath);
                if(f.exists() && f.isFile())
                {
                    Logger.getLogger(SyslogAggregator.class).debug("Rolling back: "+tempPath.toString()+" : .zip");
                    try
                    {
                        // A finished .zip means this device was completed before, so it is dropped
                        // from the map and gets no writer or pattern in start().
                        deviceIpMap.remove(devices.get(i).getStrIP());
                    }
                    catch(Exception e)
                    {
                        status = false;
                    }
                }
                else
                {
                    // no .zip file, try to delete .c file.
                    fileFullPath = path.toString() + tempPath.toString() + ".c";
                    // A .c file is a partial temp file from the failed run; it is deleted so the
                    // device is aggregated again from scratch.
                    f = new File(fileFullPath);
                    if(f.exists() && f.isFile())
                    {
                        Logger.getLogger(SyslogAggregator.class).debug("Rolling back: "+tempPath.toString()+" : .c");
                        try
                        {
                            boolean t = deleteFile(f);
                            if(!t)
                            {
                                Logger.getLogger(SyslogAggregator.class).error("Failed to remove file after rollback: "+f.getAbsolutePath());
                                throw new Exception("Failed to remove file. "+f.getAbsolutePath());
                            }
                        }
                        catch(Exception e)
                        {
                            // One device failing does not stop the loop; the remaining devices are
                            // still processed and the overall result is false.
                            status = false;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(SyslogAggregator.class).error("Failed to rollback",e);
            status = false;
        }
        return status;
    }

    /**
     *
     * Writes the log entry to the zip file of the first device whose pattern matches it.
     *
     * @param strLine String representation of the log entry.
     */
    public void aggregateLog(String strLine) throws Exception
    {
        // Only the first matching device gets the line, because of the break; the iteration order
        // of the HashMap decides which one that is when patterns overlap.
        for(String key : patterns.keySet())
        {
            matcher = patterns.get(key).matcher(strLine);

            if(matcher.find())
            {
                // The key is the device ip, which is the machine name the MultiZipWriter was built
                // with.
                zipWriter.writeBytes(key,(strLine).getBytes("utf8"));

                // the device file has data now, so it is kept when ending.
                filePaths.remove(key);

                break;
            }
        }
    }

    /**
     *
     * Begin the execution of this Aggregator
     *
     * @throws Exception failed to aggregate
     */
    public void start() throws Exception
    {
        Logger.getLogger(SyslogAggregator.class).debug("Begining execution");

        // Patterns and writers are built from deviceIpMap, so this must run after aggregateTicket
        // and any rollback have trimmed it.
        buildPatterns();
        buildZipWriter();
    }

    /**
     *
     * Ends the execution of this Aggregator.
     *
     * @throws Exception if an error occurs while ending the aggregation.
     */
    public void end() throws Exception
    {
        File aggregatedFile = null;

        // check to see any aggregated file that shouldn't be.
        if (zipWriter != null)
        {
            // The writers are closed before their files are deleted or renamed, so the data is
            // flushed first.
            zipWriter.close();
            ZipWriter[] zippers = zipWriter.getZipWriters();

            for(int i=0;i<zippers.length;i++)
            {
                aggregatedFile = zippers[i].getFile();
                if(aggregatedFile == null || !aggregatedFile.exists() || !aggregatedFile.isFile())
                {
                    continue;
                }

                // no log was written to this file, so remove it.
                if(filePaths.containsValue(aggregatedFile.getAbsolutePath()))
                {
                    deleteFile(aggregatedFile);
                }
                else   // aggregated successfully, rename temp file.
                {
                    // A rename that fails on every retry still returns a non-null File, so the
                    // temp file still existing is checked as well.
                    File f = changeExtension(aggregatedFile,".c",".zip");
                    if(f == null || aggregatedFile.exists())
                    {
                        throw new Exception(aggregatedFile.getAbsolutePath() + " Aggregated File could not be renamed. ");
                    }
                }
            }
        }
    }

    /**
     *
     * Gets the abbreviation name for this Aggregator.
     *
     * @return String representation of this Aggregators abbreviation name.
     */
    public String getAbbreviationName()
    {
        return this.abbreviationName;
    }

    /**
     *
     * Gets the normalized syslog file name.
     *
     * @return the normalized syslog file name.
     */
    public String getNormalizedSyslogFileName()
    {
        return groupName;
    }

    /**
     *
     * Build the date file path based on the input string. String date
     * should start with "yyyyMMdd".
     *
     * @param date date string to be build to file path.
     * @return Date based file path.
     */
    private String buildDatePath(String date) throws Exception
    {
        String y = null;
        String m = null;
        String d = null;
        StringBuffer result = new StringBuffer();

        Logger.getLogger(SyslogAggregator.class).debug("Building date file path");
        try
        {
            // The string must be at least 8 characters long, otherwise substring throws and the
            // error is rethrown with its message.
            y = date.substring(0,4);
            m = date.substring(4,6);
            d = date.substring(6,8);

            result.append(y);
            result.append(File.separator);
            result.append(m);
            result.append(File.separator);
            result.append(d);
        }
        catch(Exception e)
        {
            throw new Exception("Build date file path failed. " + e.getMessage());
        }

        return result.toString();
    }

    /**
     * Creates and initialLizes the ZipWriter.
     *
     * @return false if a file path could not be created for some device.
     * @throws Exception if an error occurs while initializing the ZipWriter.
     */
    private boolean buildZipWriter() throws Exception
    {
        boolean status = true;

        Logger.getLogger(SyslogAggregator.class).debug("Building multi zip writer");

        try
        {
            StringBuffer path = new StringBuffer();

            String names[] = groupName.split("_");
            String datePath = buildDatePath(names[1]);

            Vector filePathVector = new Vector();
            Vector machineNameVector = new Vector();
            Vector logNamVector = new Vector();

            filePaths.clear();

            // Only devices still in the map get a writer, so devices already zipped during
            // rollback are skipped.
            Object pair[] = new Object[deviceIpMap.keySet().size()];
            pair = deviceIpMap.keySet().toArray(pair);

            for(int i=0;i<pair.length;i++)
            {
                // The buffer is reused, so it is reset for each device.
                path.setLength(0);
                path.append(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH);
                path.append(File.separator);
                path.append(datePath);
                path.append(File.separator);
                path.append(pair[i].toString());

                path.append(File.separator);
                // For example names[2] "abc.txt" gives the temp file abc.c and the entry name
                // abc.log inside the zip.
                path.append(names[2].substring(0,names[2].indexOf(".")));       // strip the extension.
                path.append(".c");

                // if the file cannot be made, don't add to the vetors.
                if(FileUtil.ensureFileExist(path.toString()))
                {
                    // The three vectors are filled in step, so index i of each refers to the same
                    // device.
                    machineNameVector.add(pair[i].toString());
                    filePathVector.add(path.toString());

                    // log file name inside the zip, with ".log" ending.
                    logNamVector.add(names[2].substring(0, names[2].indexOf(".")) + ".log");

                    filePaths.put(pair[i].toString(),(new File(path.toString())).getAbsolutePath());
                }
                else
                {
                    Logger.getLogger(SyslogAggregator.class).error("Unable to generate file path for multi zip writer: "+path.toString());
                    status = false;
                }
            }

            zipWriter = new MultiZipWriter(machineNameVector, filePathVector, logNamVector);

            return status;

        }
        catch(Exception e)
        {
            throw new Exception("SyslogAggregator: Build MultiZipWriter failed. " + e.getMessage());
        }
    }

    // build the pattern map, key is the device ip, value is the Pattern object.
    private void buildPatterns()
    {
        patterns.clear();

        if(deviceIpMap != null)
        {
            for(String deviceIp : (Set<String>) deviceIpMap.keySet())
            {
                // Dots in the ip are regex wildcards here, not literal dots; a line matches when
                // it begins with the ip followed by "<@LRD@>". MULTILINE lets ^ also match after a
                // newline.
                patterns.put(deviceIp, Pattern.compile("^"+deviceIp+"<@LRD@>"+".*", Pattern.MULTILINE));
            }
        }
    }

    private void buildDeviceMap()
    {
        deviceIpMap.clear();
        if(devices != null)
        {
            for(int i=0;i<devices.size();i++)
            {
                // A duplicate ip appears only once.
                deviceIpMap.put(devices.get(i).getStrIP(),null);
            }
        }
    }

    private File changeExtension(File file, String currentExtension, String expectedExtension)
    {
        Logger.getLogger(SyslogAggregator.class).debug("Changing file extensions from "+currentExtension+" to "+expectedExtension);

        File f = null;

        String newFileName = file.getAbsolutePath();
        newFileName = replaceExtension(newFileName, currentExtension, expectedExtension);
        f = new File(newFileName);

        // Stops at the first successful rename; after renameRetries failures the file keeps its
        // old name.
        for(int i=0;i<renameRetries;i++)
        {
            if(file.renameTo(f))
            {
                break;
            }
        }

        return f;
    }

    // new file name is generated here.
    private String replaceExtension(String oldFileName, String currentExtension, String expectedExtension)
    {
        // Cuts at the last occurrence of the extension, so "a.c.c" becomes "a.c.zip"; if the
        // extension is absent, lastIndexOf returns -1 and substring throws.
        String newFileName = oldFileName.substring(0,oldFileName.lastIndexOf(currentExtension));
        newFileName += expectedExtension;
        return newFileName;
    }
    
    private boolean deleteFile(File f)
    {
        boolean result = false;
        // Up to deleteRetries attempts; returns false if every attempt failed.
        for(int i=0;i<deleteRetries;i++)
        {
            result = f.delete();
            if(result)
            {
                break;
            }
        }
        return result;
    }
}
