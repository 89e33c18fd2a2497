/*
 * Creates and removes the per-folder index files for a run, under the same names DetailProcessor
 * builds: a prefix, each index column name followed by '_', then the log category and .log. The
 * table maps each log category to folder paths, and each path is joined directly to a file name,
 * so it must end with a separator. ensureFilesExist makes sure both index files exist before
 * processing; removeFiles deletes them afterwards wherever no detail zip was produced.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.aggregator.index.DetailIndexDefinition;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DetailProcessorFileManager {

		public void ensureFilesExist(Hashtable<String, Vector> pendingFileList,
				String logCategory) {
		     String logType  = null;
		     String folderPath = null;
		     int logTypeIndex = 0;
		     StringBuffer keyValues = new StringBuffer();
		     for (Enumeration<String> enuFileList = pendingFileList.keys(); enuFileList.hasMoreElements();) {
		       logType = enuFileList.nextElement();
		       logTypeIndex = LogTypeDefinition.getLogTypeIndexByCategory(logType);
		       for (Iterator<String> iterator = pendingFileList.get(logType).iterator(); iterator.hasNext();) {
		    	   folderPath = iterator.next();
				   keyValues.delete(0, keyValues.length());
				   // The builders append to the buffer they are given and return it, so it is
				   // cleared before each name.
				   keyValues = buildMasterIndexName(keyValues,logCategory,DetailIndexDefinition.getDetailIndexSet(logTypeIndex));
				   FileUtil.ensureFileExist(folderPath+keyValues.toString());
				   keyValues.delete(0, keyValues.length());
				   keyValues = buildDetailIndexName(keyValues,logCategory,DetailIndexDefinition.getDetailIndexSet(logTypeIndex));
				   FileUtil.ensureFileExist(folderPath+keyValues.toString());
		       }
		    }
	  }

      public void removeFiles(Hashtable<String, Vector>  pendingFileList,
       String logCategory) {
    	 String logType = null;
	     String folderPath = null;
	     int logTypeIndex = 0;
	     StringBuffer keyValues = new StringBuffer();
	     for (Enumeration<String> enuFileList = pendingFileList.keys(); enuFileList.hasMoreElements();)
	     {
	       logType = enuFileList.nextElement();
	       logTypeIndex =LogTypeDefinition.getLogTypeIndexByCategory(logType);
	       for (Iterator<String> iterator = pendingFileList.get(logType).iterator(); iterator.hasNext();) {
	    	   folderPath = iterator.next();
	    	   keyValues.delete(0, keyValues.length());
	    	   keyValues=buildDetailZipName(keyValues,logCategory);
	           // detail_<category>.zip is the name DetailProcess gives the zip for
	           // detail_<category>.log; only folders without it lose their master and detail index
	           // files, and folders with a zip keep both.
	           if(!FileUtil.isFileExist(folderPath+keyValues.toString())){
	              keyValues.delete(0, keyValues.length());
				  keyValues = buildMasterIndexName(keyValues,logCategory,DetailIndexDefinition.getDetailIndexSet(logTypeIndex));
	              FileUtil.removeFile(new File(folderPath+keyValues.toString()));
	              keyValues.delete(0, keyValues.length());
				  keyValues = buildDetailIndexName(keyValues,logCategory,DetailIndexDefinition.getDetailIndexSet(logTypeIndex));
	              FileUtil.removeFile(new File(folderPath+keyValues.toString()));
	           }
	       }
	    }
	}

      private StringBuffer buildDetailZipName(StringBuffer fileName,String logCategory){
    	  fileName .append("detail_");
    	  fileName .append(logCategory);
    	  fileName .append(".zip");
          return fileName;
      }

      private StringBuffer buildMasterIndexName(StringBuffer fileName,String logCategory,Integer[] cNameIndex){
    	fileName .append("master_index_");
    	return appendColumnNames( fileName, logCategory, cNameIndex);
      }

      private StringBuffer buildDetailIndexName(StringBuffer fileName,String logCategory,Integer[] cNameIndex){
   		 fileName .append("detail_index_");
		 return appendColumnNames( fileName, logCategory, cNameIndex);
	 }

      /**
       * With columns host and user and category L1 this appends host_user_L1.log.
       */
      private StringBuffer appendColumnNames(StringBuffer fileName,String logCategory,Integer[] cNameIndex){
        for (int column : cNameIndex) {
   			fileName .append(ColumnDefinition.getColumnName(column)+"_");
		    }
        fileName .append(logCategory + ".log");
        return fileName;
	  }
}
