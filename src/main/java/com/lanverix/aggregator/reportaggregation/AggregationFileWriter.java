package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Writes aggregated report data to a .prc file, merging it with the data of a previous report file.
 *
 * Each line is the key, a tab and comma separated columns; the value column and the last
 * column hold dash separated sums of the measures.
 */

public class AggregationFileWriter
{

    // number of columns in each data type.
    private int type0Columns = 2;
    /**
     * The column count sets the length of the default line; for example type 1 gives 13 zeros
     * joined by commas.
     */
    private int type1Columns = 13;
    private int type3Columns = 32;
    private int type4Columns = 25;

    private String defaultValues = null;
    private String reportPrefix = null;
    private String directory = null;
    private String fileName = null;
    private String lastFileName = null;

    private int valueColumnIndex = 0;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    /**
     * The first write builds the .prc from the previous report or from memory alone; later writes
     * merge into it through a .temp file.
     */
    private boolean initialized = false;

    private AggregationFileWriter()
    {
        // empty
    }

    public AggregationFileWriter(String reportPrefix, String directory, String fileName, String lastFileName,
                                 int dataType, int valueColumnIndex)
    {
        this.defaultValues = createDefaultValues(dataType);

        this.reportPrefix = reportPrefix;
        this.directory = directory;
        this.fileName = fileName;

        // Resolves the previous report's real name in the directory; it falls back to the given
        // value when no match is found.
        this.lastFileName = (lastFileName == null)?null:findFileName(lastFileName);
        this.valueColumnIndex = valueColumnIndex;
    }


    public void createFile() throws Exception
    {
        try
        {
            File f = new File(directory + fileName);
            f.createNewFile();
        }
        catch(IOException io)
        {
            Logger.getLogger(AggregationFileWriter.class).error("AggregationFileWriter: Failed to create new file: "+directory + fileName,io);
            throw io;
        }
    }

    public void write(Hashtable<String, Hashtable> memory, Measure[] m, Hashtable<String,String> lookUpVector, int lookUpCol[]) throws Exception
    {
        File fout = null;
        File fin = null;

        try
        {
            // The first call writes fileName directly, reading from the previous report if there
            // is one.
            if(!initialized)
            {
                if(lastFileName != null)
                {
                    fout = new File(directory + fileName);
                    fin = new File(directory + lastFileName);

                    openStreams(fout,fin);
                    mergeAndWrite(memory,m,lookUpVector,lookUpCol);
                }
                else // if we don't have the previous aggregation file
                {
                    // use empty input stream and add all data in memory to the output file
                    fout = new File(directory + fileName);
                    fin = null;

                    openStreams(fout,fin);
                    writeMemoryData(memory,m);
                }
                initialized = true;
            }
            else        // merging the results with the summerized results.
            {
                // Later calls cannot read and overwrite the same file, so the merge goes to .temp
                // and is then swapped in.
                fout = new File(directory + fileName + ".temp");
                fin = new File(directory + fileName);

                openStreams(fout,fin);
                mergeAndWrite(memory,m,lookUpVector,lookUpCol);
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("[Exception] AggregationFileWriter: Failed in write aggregation data. ", e);
            throw e;
        }
        finally
        {
            closeStreams();
        }

        // This runs only when no exception was thrown, so a failed merge leaves the .temp beside
        // the untouched .prc.
        if(fout.getName().endsWith(".temp"))
        {
            // the .prc.temp file is the aggregated result, we will remove the fin.
            FileUtil.removeFile(fin);
            // This assumes fileName ends in .prc, so fileName.temp ends in .prc.temp.
            if(!FileUtil.changeFileExtension(fout,".prc.temp",".prc"))
            {
                throw new IOException("AggregationFileWriter: Failed to rename file: " + directory + fout.getName());
            }
        }
    }

    /**
     * Renames the .prc file to .rpt.
     */
    public void commit()
    {
        renameToReport();
    }

    private void writeMemoryData(Hashtable<String, Hashtable> memory, Measure[] m) throws Exception
    {
        try
        {
            Iterator ite = memory.keySet().iterator();
            String name = null;

            String temp = null;
            Hashtable th = null;
            String [] cols = null;

            while(ite.hasNext())
            {
                name = (String)ite.next();
                th  = memory.get(name);

                // Measure values are read by name in the order of m; a missing value becomes the
                // string "null".
                cols = new String[m.length];
                for(int i=0;i<m.length;i++)
                {
                    String colName = m[i].getName();
                    cols[i] = String.valueOf(th.get(colName));
                }

                temp = buildLine(cols);
                writeLine(name,temp);
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in write only aggregation data.",e);
            throw e;
        }
    }


    /**
     * Finds the key in the hastedhastable.
     * @param memory hashed memory.
     * @param key key to find in the hashtable.
     * @param lookUpCol indicate to use partial key lookup.
     * @return null if not found, otherwise the complete key.
     */
    private String findKey(Hashtable<String, Hashtable> memory, String key, Hashtable<String,String>lookUpVector, int lookUpCol[]) throws Exception
    {
        try
        {
            // partial search on the selected key columns.
            if(lookUpCol != null)
            {
                // A key is made of "~" separated parts; the chosen parts, each followed by "_",
                // form the lookup key. For example parts a~b~c with columns {0,2} give "a_c_".
                String[] splits = key.split("~");

                String lookUpKey = "";
                for(int i=0;i<lookUpCol.length;i++)
                {
                    lookUpKey += splits[lookUpCol[i]] + "_";
                }

                if(lookUpVector.containsKey(lookUpKey) && memory.containsKey(lookUpVector.get(lookUpKey)))    // partial search success
                {
                    // Partial lookup returns the memory key mapped in lookUpVector, which need not
                    // equal the file line's key.
                    return ((String)lookUpVector.get(lookUpKey));
                }
                else
                {
                    // failed to find partial key
                    return null;
                }
            }
            else    // standard, complete search
            {
                // not a valid key
                if(!memory.containsKey(key))
                {
                    return null;
                }
                else
                {
                    return key;
                }
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in get contains key.",e);
            throw e;
        }
    }

    private void mergeAndWrite(Hashtable<String, Hashtable> memory, Measure[]m, Hashtable<String,String> lookUpVector, int lookUpCol[]) throws Exception
    {
        String line = null;
        String[] splits = null;
        String temp = null;
        String result = null;
        String key = null;
        Hashtable table = null;

        String[] cols = null;

        if(reader != null)
        {
            while ((line = reader.readLine()) != null)
            {
                 try
                {
                    // A line without a tab throws on splits[1] and aborts the whole merge.
                    splits = line.split("\t");

                    // if we have previous result, only update the stored results.

                    if((temp = findKey(memory, splits[0],lookUpVector, lookUpCol)) != null)      // Can update in store
                    {
                        key = temp;
                        table = memory.get(key);

                        cols = new String[m.length];
                        for(int i=0;i<m.length;i++)
                        {
                            String colName = m[i].getName();
                            cols[i] = String.valueOf(table.get(colName));
                        }

                        // Values are added to the columns of the old line, but the line keeps the
                        // key from the file.
                        result = updateLine(splits[1].split(","),cols);    // update to file
                        writeLine(splits[0], result);

                        // remove written data from hashtable.
                        memory.remove(key);
                    }
                    else     // if hashtable does not have update results, make output data = inputdata
                    {
                        writeLine(splits[0],splits[1]);
                    }
                }
                catch(Exception e)
                {
                    Logger.getLogger(AggregationFileWriter.class).error("Failed in update and write aggregation data.",e);
                    throw e;
                }
            }
        }

        try
        {
            // write the extra data to the file.
            if(memory.size() > 0)
            {
                writeMemoryData(memory,m);
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in update and write aggregation data based on memory.",e);
            throw e;
        }
    }

    // build resource.
    private void openStreams(File fout, File fin) throws Exception
    {
        try
        {
            // open output writer, if no output file, create one.
            if(fout != null)
            {
                if(!fout.exists())
                {
                    fout.createNewFile();
                }

                // Opened with append false, so the output is truncated and rewritten in full every
                // time.
                FileOutputStream out = new FileOutputStream(fout,false);     // true will append, false will overwrite existing file.
                writer = new BufferedWriter(new OutputStreamWriter(out,"UTF8"));
            }

            // open input reader, skipped if no input file.
            if(fin != null && fin.exists())
            {
                FileInputStream in = new FileInputStream(fin);
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed to open writer & reader.",e);
            throw e;
        }
    }


    // clear resource.
    private void closeStreams() throws Exception
    {
        Exception closeError = null;
        if(writer != null)
        {
            try
            {
                writer.close();
            }
            catch(Exception e)
            {
                Logger.getLogger(AggregationFileWriter.class).error("Failed to close buffered writer",e);
                closeError = e;
            }
            writer = null;
        }

        if(reader != null)
        {
            try
            {
                reader.close();
            }
            catch(Exception e)
            {
                Logger.getLogger(AggregationFileWriter.class).error("Failed to close buffered reader",e);
            }
            reader = null;
        }

        if(closeError != null)
        {
            throw closeError;
        }
    }

    /**
     * Updates the complete line, only need to update the target value column.
     * @param input input line data.
     * @param newValues the values to update in input array.
     * @return the complete line after update.
     */
    private String updateLine(String[] input, String[] newValues) throws Exception
    {
        try
        {
            // name and key col do not change.
            input[valueColumnIndex] = sumValues(input[valueColumnIndex].split("-"), newValues);     // update to specified location.
            // this update method will not change length, as it is an aggregate action.
            input[input.length -1] = sumValues(input[input.length -1].split("-"), newValues);
            return joinWithComma(input);
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in update aggregation data.",e);
            throw e;
        }
    }

    private String buildLine(String[] newTableValues) throws Exception
    {
        String cols[] = null;

        try
        {
            // just need to buil the complete newTableValues for the corresponding location.
            cols = defaultValues.split(",");
            String obj = joinWithDash(newTableValues);

            cols[valueColumnIndex] = obj;
            cols[cols.length -1] = obj;
            return joinWithComma(cols);


        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in add aggregation data.",e);
            throw e;
        }
    }

    // key is already formated~
    private void writeLine(String key, String aggregationData) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(key);
            sb.append("\t");
            sb.append(aggregationData);

            writer.write(sb.toString());
            writer.newLine();
        }
        catch(Exception e)
        {
            Logger.getLogger(AggregationFileWriter.class).error("Failed in writing aggregation data to file.",e);
            throw e;
        }
    }

    private String joinWithDash(String[] items)
    {
        StringBuffer result = new StringBuffer();

        for(int i=0;i<items.length;i++)
        {
            result.append(items[i]);

            if(i != items.length -1)
            {
                result.append("-");
            }
        }

        return result.toString();
    }

    private String joinWithComma(String[] items)
    {
        StringBuffer result = new StringBuffer();

        for(int i=0;i<items.length;i++)
        {
            result.append(items[i]);

            if(i != items.length -1)
            {
                result.append(",");
            }
        }

        return result.toString();
    }

    // sum all data and return the dash based values.
    private String sumValues(String[] old, String[] newDatas)
    {
        String[] result = new String[newDatas.length];
        String a = null;
        String b = null;

        for(int i=0;i<newDatas.length;i++)
        {
            // Missing, empty or "-" old entries count as 0; numbers are parsed as long and throw
            // if they are not numeric.
            if(old.length > i)
            {
                a = "".equals(old[i])?"0":old[i];
                a = "-".equals(a)?"0":a;
            }
            else
            {
                a = "0";
            }

            b = "".equals(newDatas[i])?"0":newDatas[i];
            b = "-".equals(b)?"0":b;

            if(i < old.length)
            {
                result[i] = String.valueOf(Long.parseLong(a)+Long.parseLong(b));
            }
            else    // bigger in the new one.
            {
                // Unreachable within this loop, since the old length was checked above and a
                // missing old entry is treated as 0.
                result[i] = newDatas[i];
            }
        }

        return joinWithDash(result);
    }


    private String createDefaultValues(int type)
    {
        StringBuffer result = new StringBuffer();
        int col = columnCountFor(type);

        for(int i=0;i<col;i++)
        {
            result.append("0");
            if(i != col -1)
                result.append(",");
        }

        return result.toString();
    }


    /*
     * According to the report type, correct data columns are defined.
     */
    private int columnCountFor(int type)
    {
        if(type == 0) {
            return this.type0Columns;
        } else if(type == 1) {
            return this.type1Columns;
        } else if(type == 3) {
            return this.type3Columns;
        } else if(type == 4) {
            return this.type4Columns;
        } else{
            // An unknown type gives 0 columns, an empty default line, so buildLine would fail on
            // its index.
            return 0;
        }
    }

    // may return null.
    private String findFileName(String ext)
    {
        File reportDir = new File(directory);
        String result = null;

        // Matches prefix_ + 17 digits + _ + ext + ".rpt"; the ext and prefix are used as regex
        // text, not as literals.
        Pattern pattern = Pattern.compile(reportPrefix + "_" + "([0-9]{17})"
                                          + "_" + ext + ".rpt");

        // The first match in the directory listing is taken, and that listing order is not
        // defined.
        if(reportDir.isDirectory())
        {
            String[] children = reportDir.list();
            for (int i=0; i<children.length; i++)
            {
                if(pattern.matcher(children[i]).matches())
                {
                    result = children[i];
                    break;
                }
            }
        }
        return (result != null)?result:ext;
    }

    private boolean renameToReport()
    {
        boolean result = false;
        File f = new File(directory + fileName);

        if(f.exists()){
            for(int i=0;i<AggregationConstant.FILE_RENAME_RETRY_LIMIT;i++)
            {
                result = FileUtil.changeFileExtension(f, ".prc", ".rpt");
                if(result)
                {
                    break;
                }
            }
        }
        else
        {
            // A missing .prc counts as already committed.
            result = true;
        }

        return result;
    }

}
