/*
 * Restores configuration tables from an XML export whose root element is "lr" and whose first root
 * attribute holds the version that wrote it. validate and parseDocument load the file and ask the
 * descriptor reader whether that version is supported. updateConfigurationData then reloads the
 * file and walks each table element, collecting each row's values into 1-based maps. It reshapes
 * each row with the descriptor's dropped and added columns, empties the target table, inserts the
 * rows and runs the table's data-change statements. The static progress counters are shared with
 * whatever polls them, and importStatus tells why validation failed.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.action.CustomSupport;
import com.lanverix.logradarweb.struts2.constant.DBConstant;
import com.lanverix.logradarweb.struts2.dao.BackupRestoreActionDAO;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.dto.ReportParam;
import com.lanverix.logradarweb.struts2.dto.RptScheduledReporterDTO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledSchedulerDTO;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ImportConfigUtil extends CustomSupport {
	/**
	 * Parsed XML, replaced on every loadDocument call; parseDocument and updateConfigurationData
	 * each parse filePath again rather than sharing a document.
	 */
	Document document;
	/**
	 * Change descriptors keyed by old version, then table name, then change kind; stays null when
	 * SAME_LR_VERSION is set, and the helpers then leave rows unchanged and run no data changes.
	 */
	LinkedHashMap<String, Hashtable> descriptorChanges;
	ChangeDescriptorReader descriptorReader = new ChangeDescriptorReader();
	String filePath; // import config file path
	/**
	 * Static, so every instance shares it; reset to 0 when a load starts and raised once per root
	 * child node, so it climbs towards tblLength. It holds 101 until an import starts.
	 */
	public static int iProgress = 101; // import progress
	/**
	 * Counts all root child nodes, whitespace text nodes included, so progress is measured in
	 * nodes rather than tables.
	 */
	public static int tblLength = 0;
	/**
	 * Set only on the failure paths of parseDocument, to "invalid_file" or "unsupported_version";
	 * null after a successful validation.
	 */
	private String importStatus;
	private BackupRestoreActionDAO backupRestoreDAO = new BackupRestoreActionDAO();
	private ReportingActionDAO reportingDAO = new ReportingActionDAO();
	
	/**
	 * Accepts an identifier or schema.identifier; table names from the file are concatenated into
	 * SQL text by buildInsertSql, so any other name makes the table element be skipped.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
	
	private boolean versionSupported;
	
	public ImportConfigUtil() {
	}
	
	public ImportConfigUtil(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Validate config xml file to check if is empty file or
	 * file does not have the right structure  
	 */
	public boolean validateFile() {
		// Validation is the full parse, so it also resets iProgress and loads the version's change
		// descriptor.
		return parseDocument();
	}
	
	/**
	 * Parses filePath as UTF-8 into document and returns true on success. Because the finally
	 * block returns, any exception thrown while parsing is discarded and the method returns false
	 * instead of throwing; parseDocument turns that false into "invalid_file".
	 */
	private boolean loadDocument() throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		boolean parseOK=false;
		try {
			// do not resolve external entities or DTDs from the imported file
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// for UFT-8
			document = dbFactory.newDocumentBuilder().parse(new InputSource(new InputStreamReader(new FileInputStream(filePath), "UTF-8")));
			parseOK=true;
		} catch (Exception e) {
			throw e;
		} finally { return parseOK; }
	} 
	
	/**
	 * Parsing document and check for supported version
	 */
	public boolean parseDocument() {
		// Stays 1 on every path that reaches the version check, so that check always runs once the
		// root name matches.
		int validate = 1;
		try {
			iProgress = 0;

			if ( loadDocument() ) {
				Element rootElement = document.getDocumentElement();
				
				if ( !rootElement.getNodeName().equals("lr") ){
					validate = 0;
					importStatus = "invalid_file";
					return false;
				}
				
				// check version is supported or not
				if ( validate == 1 ) {
					// The version is read from the root's first attribute by position, not by
					// name; a root with no attributes makes item(0) null, and the resulting
					// exception is logged and false returned.
					String version = rootElement.getAttributes().item(0).getNodeValue();
		
					// A true result marks the version supported; the descriptor reader keeps
					// whatever it loaded for the later import.
					if ( descriptorReader.loadChangeDescriptor(version) ){
						setVersionSupported(true);
					} else {
						importStatus = "unsupported_version";
						return false;
					}
				}
			}else{
				try {
					importStatus = "invalid_file";
					return false;
				}catch (Exception e) {
					Logger.getLogger(ImportConfigUtil.class).error(
							"Error occurred when setting import status as invalid file.", e);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(ImportConfigUtil.class).error(
					"Error occurred in parseDocument method.", e);
			return false;
		}
	
		return true; 
	}
	
	/**
	 * Update configurations by inserting all tables data from the imported file
	 */
	public void updateConfigurationData(){
		Element rootElement = null;
		NodeList tableNodeLists = null;
		Node tableNode = null;
		NodeList colNodeLists = null;
		Node columnNode = null;
		String oldVersion = null;
		String tableName = null;
		String sql = null;
		int columnCounter = 0;
		boolean importTbl = true;
		
		try {
			iProgress = 0;

			// Reloads the file rather than reusing the validated document; if parsing fails
			// nothing is imported and no status is set.
			if ( loadDocument() ) {
				rootElement = document.getDocumentElement();
				oldVersion = rootElement.getAttributes().item(0).getNodeValue(); //get LR version
				
				// Descriptors are parsed only when the reader's static flag says the versions
				// differ; otherwise descriptorChanges keeps its previous value.
				if ( !ChangeDescriptorReader.SAME_LR_VERSION ) {
					descriptorChanges = descriptorReader.parseChangeDescriptors(oldVersion);
				}
		
				tableNodeLists = rootElement.getChildNodes();
				tblLength = tableNodeLists.getLength();
				
				for (int i = 0; i < tableNodeLists.getLength(); i++ ) {
					tableNode = tableNodeLists.item(i);
	
					// Whitespace between elements appears as "#text" nodes and is skipped, though
					// it still advances iProgress.
					if ( !tableNode.getNodeName().equals("#text") ) {
						colNodeLists = tableNode.getChildNodes();
	
						// A table element needs child nodes and a name that matches
						// TABLE_NAME_PATTERN; the name comes from its last attribute, via
						// getAttributeValue.
						if ( colNodeLists != null && colNodeLists.getLength() > 0 && isTableName(getAttributeValue(tableNode)) ) {
							tableName = getAttributeValue(tableNode);
						
							// importTbl is recomputed per table: false when the name is listed in
							// IGNORED_TABLES, true otherwise. With a null list it keeps whatever
							// the previous table or row left in it.
							if ( DBConstant.IGNORED_TABLES != null ) {
								for ( int j = 0; j < DBConstant.IGNORED_TABLES.length; j++ ) {
									if ( DBConstant.IGNORED_TABLES[j].equals(tableName) ) {
										importTbl = false;
										break;
									} else {
										importTbl = true;
									}
								
								}
							}
							
							if ( importTbl ) {
								int columnNo = 1;
								LinkedHashMap<Integer, String> colList = null; // column values keyed by 1-based index
								ArrayList<LinkedHashMap<Integer, String>> colLists = new ArrayList<>();
								
								ArrayList<RptScheduledReporterDTO> lstReporterDTOs = new ArrayList<>();
								ArrayList<RptScheduledSchedulerDTO> lstSchedulerDTOs = new ArrayList<>();
								
								for (int k = 0; k < colNodeLists.getLength(); k++) {
									// Each row element gets a fresh map numbered from 1, counting
									// only element children, so <r><c>a</c><c>b</c></r> gives
									// {1=a, 2=b}.
									columnNo = 1;
									colList = new LinkedHashMap<>();
									columnNode = colNodeLists.item(k);
	
									if ( !columnNode.getNodeName().equals("#text") ) {
										NodeList colValLists = columnNode.getChildNodes();
	
										if ( colValLists != null && colValLists.getLength() > 0 ) {
											for (int l = 0; l < colValLists.getLength(); l++) {
												Node colVal = colValLists.item(l);
	
												if ( !colVal.getNodeName().equals("#text") ) {
													colList.put(columnNo, colVal.getTextContent());
													columnNo++;
												}
											}
	
											// Rows of these two tables exported by version 3.1.25
											// are not inserted as they stand; each is converted to
											// a DTO and restored through the reporting DAO after
											// the loop.
											if ( "3.1.25".equals(oldVersion) && ("rpt_scheduled_reporter".equals(tableName) || "rpt_scheduled_scheduler".equals(tableName)) ) {
												importTbl = false;
												
												if ( "rpt_scheduled_reporter".equals(tableName) ) {
													lstReporterDTOs.add(toReporterDTO(colList));
												} else if ( "rpt_scheduled_scheduler".equals(tableName)) {
													lstSchedulerDTOs.add(toSchedulerDTO(colList));
												}
											} else {
												importTbl = true;
											}
											
											// The SQL is rebuilt for every row from the reshaped
											// row's size, so the statement used for the insert
											// fits the last row's column count.
											if ( importTbl ) {
												LinkedHashMap <Integer, String> updatedList = applyColumnChanges(colList, descriptorChanges, tableName, oldVersion);
												colLists.add(updatedList);
												sql = this.buildInsertSql(updatedList.size(), tableName);
											}
										}
									}	
									colList = null; //clear colList
								}
			
								// remove all existing records from the table
								String[] tbls = { tableName };
								// Existing rows are deleted before inserting, so an import
								// replaces the table's contents rather than merging into them.
								backupRestoreDAO.deleteTableRecords(tbls);
								
								// importTbl here holds the value set by the last row; for the
								// 3.1.25 reporting tables it is false, and the DTO lists are
								// restored instead. After either path, the table's data_change
								// statements from the descriptor run.
								if ( importTbl ) {
									backupRestoreDAO.importTableData(tableName, sql, colLists);
								} else {
									reportingDAO.restoreReporters(lstReporterDTOs);
									reportingDAO.restoreReportParams(lstReporterDTOs);
									reportingDAO.restoreSchedulers(lstSchedulerDTOs);
								}
								
								// run the data change statements for this table
								this.applyDataChanges(descriptorChanges, tableName, oldVersion);
							}
						}
					}
	
					// Raised for every root child, including skipped tables and text nodes, so it
					// ends equal to tblLength.
					this.iProgress++;
				}
				// delete all temporary files used for change descriptors.
				descriptorReader.deleteTemporaryFiles();
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown; tables already replaced before the failure stay
			// replaced.
			Logger.getLogger(ImportConfigUtil.class).error(
					"Error occurred in updateConfigurationData method.", e);
		}
	}
	
	/**
	 * Apply tables column changes
	 * @param values LinkedHashMap of table column values
	 * @param descriptorChanges Hashtable of descriptors
	 * @param tableName
	 * @param oldVersion
	 * @return LinkedHashMap of table column values
	 */
	private LinkedHashMap<Integer, String> applyColumnChanges(LinkedHashMap<Integer, String> values, LinkedHashMap<String, Hashtable> descriptorChanges, String tableName, String oldVersion) {
		// Reshapes one row using descriptorChanges[oldVersion][tableName]. Every drop_column entry
		// is removed first, then every new_column entry is inserted with its default_value. Each
		// index is 1-based, and entries apply in list order, so later indexes refer to the row as
		// already changed. Rows of versions or tables without an entry come back unchanged.
		Hashtable<String, Hashtable> serverChanges = new Hashtable<>();
		Hashtable<String, ArrayList> tableChanges = new Hashtable<>();
		Hashtable<String, String> columnChanges = new Hashtable<>();
		ArrayList<Hashtable> tempList = null;
		int colIndex = 0;

		if ( descriptorChanges == null || !descriptorChanges.containsKey(oldVersion) ) {
			for ( int i = 1; i <= values.size(); i++ ) {
				values.put(i, values.get(i));
			}

			return values;
		}

		serverChanges = descriptorChanges.get(oldVersion);
		// check if server table exist in
		// Hashtable
		if ( serverChanges.containsKey(tableName) ) {
			tableChanges = serverChanges.get(tableName);

			// Delete columns from table values
			if ( tableChanges.get("drop_column") != null ) {
				int tempColNo = 0;
				tempList = (ArrayList) tableChanges.get("drop_column");

				for ( int i = 0; i < tempList.size(); i++ ) {
					columnChanges = tempList.get(i);
					// A non-numeric index throws NumberFormatException, which aborts the whole
					// import in updateConfigurationData.
					tempColNo = Integer.parseInt(columnChanges.get("index"));
					values = this.dropColumn(values, tempColNo);
				}
			}

			// Add new columns to table values
			if ( tableChanges.get("new_column") != null ) {
				tempList = (ArrayList) tableChanges.get("new_column");

				for ( int i = 0; i < tempList.size(); i++ ) {
					columnChanges = tempList.get(i);
					colIndex = Integer.parseInt(columnChanges.get("index"));
					values = this.insertColumn(values, colIndex, columnChanges);
				}
			}
		} else { // check if server table exist
					// in Hashtable
			if ( !serverChanges.containsKey(tableName) ) {
				for ( int i = 1; i <= values.size(); i++ ) {
					values.put(i, values.get(i));
				}
			}
		}

		tempList = null;

		return values;
	}
	
	/**
	 * Inserts the new column's default value at the given index.
	 * 
	 * @return LinkedHashMap of table column values
	 */
	private LinkedHashMap<Integer, String> insertColumn(LinkedHashMap<Integer, String> values, int colIndex, Hashtable<String, String> columnChanges) {
		// Builds a new map one longer than values, shifting later columns up by one. Example:
		// {1=a, 2=b} with index 2 and default d gives {1=a, 2=d, 3=b}. An index outside 1..size+1
		// matches no position, so the last slot gets values.get(size+1), which is null, instead of
		// the default.
		LinkedHashMap <Integer, String> updatedColList = new LinkedHashMap <Integer, String>();
		boolean switched = false;

		for ( int i = 1; i <= (values.size() + 1); i++ ) {
			if ( colIndex == i ) {
				updatedColList.put(i, columnChanges.get("default_value"));
				switched = true;
			} else {
				if ( switched ) {
					updatedColList.put(i, values.get(i - 1));
				} else {
					updatedColList.put(i, values.get(i));
				}
			}
		}

		return updatedColList;
	}

	/**
	 * Removes the value at the given column index.
	 * 
	 * @return LinkedHashMap of values
	 */
	private LinkedHashMap<Integer, String> dropColumn(LinkedHashMap<Integer, String> values, int colIndex) {
		// Builds a new map one shorter, shifting later columns down. Example: {1=a, 2=b, 3=c} with
		// index 2 gives {1=a, 2=c}. An index beyond the row drops the last column instead, and an
		// empty row stays empty.
		LinkedHashMap <Integer, String> updatedColList = new LinkedHashMap <Integer, String>();
		boolean switched = false;

		for ( int i = 1; i <= (values.size() - 1); i++ ) {
			if ( colIndex == i ) {
				updatedColList.put(i, values.get(i + 1));
				switched = true;
			} else {
				if ( switched ) {
					updatedColList.put(i, values.get(i + 1));
				} else {
					updatedColList.put(i, values.get(i));
				}
			}
		}

		return updatedColList;
	}
	
	/**
	 * Checks that the value is a plain, optionally schema-qualified, table identifier.
	 */
	private boolean isTableName(String name) {
		return name != null && TABLE_NAME_PATTERN.matcher(name).matches();
	}
	
	/**
	 * Builds a parameterised INSERT statement for the table.
	 */
	private String buildInsertSql(int columnCount, String tableName) {
		// Values are positional, so the row order must match the table's column order. Example: 3
		// columns on table t gives "INSERT INTO t values (?,?,?)".
		String sql = null;
		sql = "INSERT INTO " + tableName + " values (";

		for (int i = 1; i <= columnCount; i++ ){
			if ( i == columnCount ) {
				sql += "?";
			} else {
				sql += "?,";
			}
		}

		sql += ")";

		return sql;
	}

	/**
	 * @param node
	 * @return value of the node's last attribute
	 */
	private String getAttributeValue(Node node) {
		// The loop overwrites on every attribute, so the value of the last attribute in the map
		// wins; non-element nodes and elements without attributes give null.
		String attribute = null;
		NamedNodeMap nodeMap = null;

		if ( node.getNodeType() == Node.ELEMENT_NODE ) {
			nodeMap = node.getAttributes();

			for (int i = 0; i < nodeMap.getLength(); i++) {
				attribute = nodeMap.item(i).getNodeValue();
			}
		}

		return attribute;
	}
	
	/**
	 * Executes the "data_change" statements of the descriptor for the given table.
	 */
	private void applyDataChanges(LinkedHashMap<String, Hashtable> descriptorChanges, String tableName, String oldVersion) {
		// Each data_change entry's "value" is run as a complete SQL statement, in list order, with
		// a DAO created for this call; entries without a value are skipped.
		BackupRestoreActionDAO backupRestoreDAO = new BackupRestoreActionDAO();
		Hashtable<String, Hashtable> serverChanges = new Hashtable<>();
		Hashtable<String, ArrayList> tableChanges = new Hashtable<>();
		Hashtable<String, String> columnChanges = new Hashtable<>();
		Hashtable<String, String> columns = null;
		String query = null;
		ArrayList<Hashtable> dataChanges = null;

		if ( descriptorChanges == null || !descriptorChanges.containsKey(oldVersion) ) {
			return ;
		}

		serverChanges = descriptorChanges.get(oldVersion);
		
		// check if server table exist
		// in Hashtable
		if ( serverChanges.containsKey(tableName) ) {
			tableChanges = serverChanges.get(tableName);

			// updated values
			if ( tableChanges.get("data_change") != null ) {
				dataChanges = tableChanges.get("data_change");

				for ( int i = 0; i < dataChanges.size(); i++ ) {
					columns = dataChanges.get(i);
					query = columns.get("value");

					if ( query != null ) {
						backupRestoreDAO.executeSql(query);
					}
				}
			}
		} 
		
		query = null;
		dataChanges = null;
	}

	public String getImportStatus() {
		return importStatus;
	}

	public void setVersionSupported(boolean versionSupported) {
		this.versionSupported = versionSupported;
	}

	public boolean isVersionSupported() {
		return versionSupported;
	}
	
	/**
	 * Maps a 3.1.25 scheduler row by column position. Column 3 is the scheduler type and also
	 * decides which column holds its parameters; a non-numeric type throws NumberFormatException.
	 */
	private RptScheduledSchedulerDTO toSchedulerDTO(LinkedHashMap<Integer, String> colList){
		RptScheduledSchedulerDTO schedulerDTO = new RptScheduledSchedulerDTO();
		
		schedulerDTO.setId(colList.get(1));
		schedulerDTO.setName(colList.get(4));
		schedulerDTO.setSchedulerType(colList.get(3));
		
		// Types outside 1..5 leave the type parameters unset.
		switch (Integer.parseInt(colList.get(3))) { //type
			case 1:
				schedulerDTO.setTypeParameters(colList.get(5));
				break;
			case 2:
				schedulerDTO.setTypeParameters(colList.get(6));
				break;
			case 3:
				// Only the first character of column 7 is kept, so "23" becomes "2".
				if(colList.get(7).length()>1){
					schedulerDTO.setTypeParameters(colList.get(7).substring(0,1));
				} else {
					schedulerDTO.setTypeParameters(colList.get(7));
				}
				break;
			case 4:
				schedulerDTO.setTypeParameters(colList.get(8));
				break;
			case 5:
				schedulerDTO.setTypeParameters("");
				break;
		}
		
		// Columns 9 and 10 are joined with one space, so "x" and "y" give "x y"; a missing column
		// appears as the text "null".
		schedulerDTO.setDateTime(colList.get(9)+" "+colList.get(10));
		
		return schedulerDTO;
	}
	
	/**
	 * Maps a 3.1.25 reporter row by position. The linked scheduler DTO carries only its id, taken
	 * from column 9, and column 5 must be numeric.
	 */
	private RptScheduledReporterDTO toReporterDTO(LinkedHashMap<Integer, String> colList){
		RptScheduledReporterDTO reporterDTO = new RptScheduledReporterDTO();
		java.util.Date criteria = null, trans = null;
		
		reporterDTO.setId(colList.get(1));
		reporterDTO.setUser(colList.get(2));
		reporterDTO.setName(colList.get(3));
		reporterDTO.setDataRange(Integer.parseInt(colList.get(5)));
		reporterDTO.setCategory(toCategoryNames(colList.get(6)));
		
		reporterDTO.setFormat(colList.get(7).split(",")); //format
		reporterDTO.setEmailTo(colList.get(8).split(",")); //email
		
		RptScheduledSchedulerDTO schedulerDTO = new RptScheduledSchedulerDTO();
		schedulerDTO.setId(colList.get(9));
		
		reporterDTO.setScheduler(schedulerDTO);
		
		// criteria and trans are passed as null; columns 4 and 10 are split on commas, and an
		// empty column gives a one-element array holding "".
		reporterDTO.setRptParam(new ReportParam(criteria, trans, colList.get(4).split(","), colList.get(10).split(",")));
		
		return reporterDTO;
	}
	
	private String[] toCategoryNames(String categoryNos){
		// Replaces each comma-separated number, after trimming, with its category name in place,
		// so "1, 8" becomes ["attack", "pci"]. Numbers outside 0..11 keep their original text, and
		// a non-numeric entry throws NumberFormatException.
		String[] categoryNames = categoryNos.split(",");
		
		// categories mapping value
		//0 Anti Spam, 1 Attack, 2 Event, 3 Traffic, 4 Virus , 5 vpn , 6 web activity, 7 windows
		//8 pci, 9 sox, 10 hipaa, 11 iso
	    
		for (int i = 0; i < categoryNames.length; i++) {
			switch(Integer.parseInt(categoryNames[i].trim())){
				case 0 : categoryNames[i] = "antispam"; break;
				case 1: categoryNames[i] = "attack"; break;
				case 2: categoryNames[i] = "event"; break;
				case 3: categoryNames[i] = "traffic"; break;
				case 4: categoryNames[i] = "virus"; break;
				case 5: categoryNames[i] = "vpn"; break;
				case 6: categoryNames[i] = "webactivity"; break;
				case 7: categoryNames[i] = "windows"; break;
				
				case 8: categoryNames[i] = "pci"; break;
				case 9: categoryNames[i] = "sox"; break;
				case 10: categoryNames[i] = "hipaa"; break;
				case 11: categoryNames[i] = "iso"; break;
			}
	    }
		
		
		return categoryNames;
	}
}
