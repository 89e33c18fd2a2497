/*
 * Routes each parsed record into a detail zip and into key indexes inside a folder chosen by log
 * type and the record's first field. processRecord checks that the folder stays under the log type
 * folder and writes the record through DetailProcess. When that write returns a position, it adds
 * the position under the record's index key to DetailIndexer and loads the matching master index;
 * partial flushes from the indexer are merged into master files at once. closeAndFlush closes the
 * zips, flushes all remaining sets into the masters, then deletes index files in folders left
 * without a detail zip. initialize must run first, and every field is static, so instances share
 * one state.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.aggregator.index.DetailIndexDefinition;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

public class DetailProcessor {
	/**
	 * Offset returned by the last detail write; -1 means the write failed or the log type has no
	 * field layout, and the record is then not indexed.
	 */
	private static long recordPosition = 0;
	private static StringBuffer logId = null;
	private static StringBuffer baseDir = null;
	private static StringBuffer folderPath = null;
	private static StringBuffer keyValues = null;
	private static StringBuffer masterFileName = null;
	private static StringBuffer detailFileName = null;
	private static Hashtable<String, Vector> pendingFiles = null;
	private static DetailProcessorFileManager fileManager = null;
	private static DetailProcess detailProcess = null;
	private static DetailMasterIndexer masterIndexer = null;
	private static DetailIndexer detailIndexer = null;
	private static DetailRollback rollback = null;

	public DetailProcessor() {
		super();
	}

	/**
	 * Assigns statics through this, so calling it again replaces the collaborators for all
	 * instances.
	 */
	public void initialize(int zipLevel, int maxPointersSet, int maxCountFlushCompletedSet,
			Hashtable<String, Vector> pendingFiles, String baseDir, String logId) {
		this.logId = new StringBuffer(logId);
		this.baseDir = new StringBuffer(baseDir);
		this.folderPath = new StringBuffer();
		this.keyValues = new StringBuffer();
		this.masterFileName = new StringBuffer();
		this.detailFileName = new StringBuffer();
		this.pendingFiles = pendingFiles;

		fileManager = new DetailProcessorFileManager();
		detailProcess = new DetailProcess(zipLevel);
		masterIndexer = new DetailMasterIndexer();
		detailIndexer = new DetailIndexer(maxPointersSet, maxCountFlushCompletedSet);
		rollback = new DetailRollback();
	}

     public void ensureFiles(){
    	 fileManager.ensureFilesExist(pendingFiles,this.logId.toString());
     }

	public boolean rollbackFiles(){
		return  rollback.rollback(baseDir.toString(),this.logId.toString(), 2);
	}

	public void processRecord(int logTypeIndex,String[] CurrentRecord){
		   // fields[0] names the target folder, so a value that normalizes outside the log type
		   // folder, such as ../other, drops the record before anything is written.
		   if (!isInsideLogTypeFolder(logTypeIndex, CurrentRecord[0], baseDir.toString())) {
			   Logger.getLogger(DetailProcessor.class).debug("Record skipped, folder name outside of log type folder [" + CurrentRecord[0] + "]");
			   return;
		   }
		   buildFolderPath(logTypeIndex,CurrentRecord,baseDir.toString());
		   // The detail write must come first because processIndex reads the position it leaves in
		   // recordPosition.
		   writeDetail(logTypeIndex,CurrentRecord);
		   processIndex(logTypeIndex, CurrentRecord,folderPath.toString());
	  }

	public void closeAndFlush(){
		 long startTime=0;
		 long endTime=0;
		 startTime=System.currentTimeMillis();
		 // Zip writers are closed before the index flush, and pending index files are removed only
		 // after the flush has written them.
		 closeDetails();
		 endTime=System.currentTimeMillis();
		 Logger.getLogger(DetailProcessor.class).debug("Time taken to close detail cache: "+(endTime-startTime)+"ms");

	      startTime=System.currentTimeMillis();
		  flushIndexes();
	      endTime=System.currentTimeMillis();
		 Logger.getLogger(DetailProcessor.class).debug("Time taken to close & flush detail and master cache: "+(endTime-startTime)+"ms");
		 fileManager.removeFiles(pendingFiles,this.logId.toString());
	 }

	/**
	 * Produces baseDir, type folder and fields[0], each followed by a separator, so the result
	 * ends with one.
	 */
	private void buildFolderPath(int logIndex, String[] fields,String baseDir){
		    folderPath.delete(0, folderPath.length());
	        folderPath.append(baseDir);
			folderPath.append(System.getProperty("file.separator"));
			folderPath.append(LogTypeDefinition.getLogTypeFolderName(logIndex));
			folderPath.append(System.getProperty("file.separator"));
			folderPath.append(fields[0]);
			folderPath.append(System.getProperty("file.separator"));
	}

	private boolean isInsideLogTypeFolder(int logIndex, String folderName, String baseDir) {
		String separator = System.getProperty("file.separator");
		String typeFolder = baseDir + separator + LogTypeDefinition.getLogTypeFolderName(logIndex);
		try {
			Path typePath = Paths.get(typeFolder).toAbsolutePath().normalize();
			Path targetPath = Paths.get(typeFolder + separator + folderName).toAbsolutePath().normalize();
			// Path.startsWith compares whole name elements, so a sibling folder whose name merely
			// begins with the type folder's name is rejected; an empty or '.' folder name resolves
			// to the type folder itself and is accepted.
			return targetPath.startsWith(typePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	 /**
	  * Joins the record values at the index columns with <~@~@~> and builds both file names; with
	  * columns host and user and logId L1 they are master_index_host_user_L1.log and
	  * detail_index_host_user_L1.log. Needs at least one column, since the final delete strips the
	  * last separator.
	  */
	 private void buildIndexKeys(Integer[] indexCnames, String[] CurrentRecord) {
		 keyValues.delete(0, keyValues.length());
		 masterFileName.delete(0, masterFileName.length());
		 detailFileName.delete(0, detailFileName.length());

		 masterFileName.append("master_index_");
		 detailFileName.append("detail_index_");
		 int nCnameIndex = 0;
		 for (int i = 0; i < indexCnames.length; i++) {
			 nCnameIndex = indexCnames[i];
			 keyValues.append(CurrentRecord[nCnameIndex]);
			 keyValues.append("<~@~@~>");
			 masterFileName.append(ColumnDefinition.getColumnName(nCnameIndex));
			 masterFileName.append("_");
			 detailFileName.append(ColumnDefinition.getColumnName(nCnameIndex));
			 detailFileName.append("_");
         }
		 keyValues.delete(keyValues.length()-"<~@~@~>".length(), keyValues.length());
		 masterFileName.append(logId + ".log");
		 detailFileName.append(logId + ".log");
	 }

	 private void writeDetail(int logIndex, String[] fields){
		    detailProcess.openWriter(folderPath.toString() + "detail_" +  logId.toString() + ".log");
		    recordPosition = detailProcess.writeRecord(logIndex, fields);
	 }

	 private void processIndex(int logIndex, String[] fields,String folderPath){
		   buildIndexKeys(DetailIndexDefinition.getDetailIndexSet(logIndex), fields);
		   if (recordPosition != -1) {
			   addToIndex(folderPath);
			   // The master file is loaded after the pointer is added, so a flush triggered by
			   // this add merges into whatever table is already cached for that path.
			   loadMasterIndex(folderPath);
		     }
	}

	private void addToIndex(String folderPath) {
	    // folderPath already ends with a separator, so this path has a doubled one;
	    // loadMasterIndex builds its path the same way, which keeps the master cache key equal to
	    // this path once detail_index_ becomes master_index_.
	    detailIndexer.selectFile(folderPath + File.separator + detailFileName.toString());
		Hashtable<String, Vector> indexInfos = detailIndexer.addPointer(keyValues.toString(), recordPosition);
		if (indexInfos != null && indexInfos.size() > 0) {
			 mergeMasterIndex(indexInfos);
		  }
	}

	private void loadMasterIndex(String folderPath) {
		masterIndexer.loadIndex(folderPath + File.separator + masterFileName.toString());
	}

	private void closeDetails(){
		detailProcess.closeAll();
	}

	private void flushIndexes(){
		Hashtable<String, Vector> indexInfosFinish = finishDetailIndex();
		if (indexInfosFinish != null && indexInfosFinish.size() > 0) {
		  mergeAndClose(indexInfosFinish);
		}
	}

	private Hashtable<String, Vector> finishDetailIndex() {
		return detailIndexer.finish();
	}

    private void mergeMasterIndex(Hashtable<String, Vector>  indexInfos) {
		masterIndexer.mergeAndWrite(indexInfos);
	}

	private void mergeAndClose(Hashtable<String, Vector>  indexInfos) {
		mergeMasterIndex(indexInfos);
		masterIndexer.reset();
	}
}
