/*
 * Builds in-memory lookup tables that tie report types to named reports and their column index
 * lists. The constructor creates three static tables anew, so each new instance replaces the
 * tables for every other instance. load must run after the constructor to fill them.
 * htReportTypePointer maps a report type to a group key, and htReportTypeIndex maps that key to a
 * list of one-entry tables from report name to index array. load also builds tables from report
 * names to log sets, but it reassigns htReport before each put.
 */
package com.lanverix.constant.aggregator;

import java.util.Hashtable;
import java.util.Vector;

public class ConstantLoader {
	
	/**
	 * Static, so it is shared by all instances; only the constructor creates it.
	 */
	private static Hashtable<String, String> htReportTypePointer = null;
	private static Hashtable<String, Vector> htReportTypeIndex = null;
	/**
	 * Unlike the pointer tables, this is an instance field, rebuilt on each call to load.
	 */
	private Vector<Hashtable> vReportIndexSet = null;
	private Hashtable<String, Integer[]> htReportIndex = null;
	
	/**
	 * Created empty by the constructor; load adds nothing to it.
	 */
	public static Hashtable<String, Hashtable> htReportLogType = null;
	
	private Hashtable<String, Hashtable> htReportType = null;
	private Hashtable<String, Vector> htReport = null;
	
	private Vector<Hashtable> vLogSet = null;
	private Hashtable<String, Integer> Log = null;
	
	public ConstantLoader()
	{
		htReportTypePointer = new Hashtable<String, String>();
		htReportTypeIndex = new Hashtable<String, Vector>();
		htReportLogType = new Hashtable<String, Hashtable>();
	}
	
	/**
	 * Calling load twice overwrites the same pointer keys and replaces the "ips,ids" entry with a
	 * fresh list, so the tables do not grow.
	 */
	public void load()
	{
		// Both "ips" and "ids" point to the same group; looking up "ids" gives "ips,ids", which
		// htReportTypeIndex maps to the six-entry list built below.
		htReportTypePointer.put("ips", "ips,ids");
		htReportTypePointer.put("ids", "ips,ids");
		htReportTypePointer.put("virus", "virus");
		htReportTypePointer.put("traffic", "traffic");
		htReportTypePointer.put("spam", "spam");
		htReportTypePointer.put("user activity", "user activity");
		
		vReportIndexSet = new Vector<Hashtable>();
		htReportIndex = new Hashtable<String, Integer[]>();
		// Each report gets its own single-key table; attack_top_1 through attack_top_5 list
		// indices 0 to 4, while "attack" lists 0 to 10, eleven in all.
		htReportIndex.put("attack_top_1", new Integer[] { 0,1,2,3,4 });
		vReportIndexSet.add(htReportIndex);
		htReportIndex = new Hashtable<String, Integer[]>();
		htReportIndex.put("attack_top_2", new Integer[] { 0,1,2,3,4 });
		vReportIndexSet.add(htReportIndex);
		htReportIndex = new Hashtable<String, Integer[]>();
		htReportIndex.put("attack_top_3", new Integer[] { 0,1,2,3,4 });
		vReportIndexSet.add(htReportIndex);
		htReportIndex = new Hashtable<String, Integer[]>();
		htReportIndex.put("attack_top_4", new Integer[] { 0,1,2,3,4 });
		vReportIndexSet.add(htReportIndex);
		htReportIndex = new Hashtable<String, Integer[]>();
		htReportIndex.put("attack_top_5", new Integer[] { 0,1,2,3,4 });
		vReportIndexSet.add(htReportIndex);
		htReportIndex = new Hashtable<String, Integer[]>();
		htReportIndex.put("attack", new Integer[] { 0,1,2,3,4,5,6,7,8,9,10});
		vReportIndexSet.add(htReportIndex);
		// "ips,ids" is the only group given an index list, so the other pointer values, such as
		// "virus", look up to null.
		htReportTypeIndex.put("ips,ids", vReportIndexSet);
		
		// htReport is replaced before each put, so it ends up holding only "attack" mapped to an
		// empty list, and htReportType stays empty.
		htReportType = new Hashtable<String, Hashtable>();
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack_top_1", vLogSet);
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack_top_2", vLogSet);
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack_top_3", vLogSet);
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack_top_4", vLogSet);
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack_top_5", vLogSet);
		htReport = new Hashtable<String,Vector>();
		vLogSet = new Vector<Hashtable>();
		htReport.put("attack", vLogSet);
	}
	
}
