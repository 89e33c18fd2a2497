/*
 * Classifies a log record already split into fields by mapping its category (field 23) and subtype
 * (field 24) to a numeric log-type index, or -1 when nothing matches; the class is static-only and
 * cannot be instantiated.
 */
package com.lanverix.aggregator.util;

import com.lanverix.logging.core.Logger;

public class ReportCategoryUtil
{
	private ReportCategoryUtil(){}
	
	/*Returns the index of the log type for the log's category;  returns -1 if there is no matching log type*/
	static public int getLogTypeIndex(String[] fields)
	{
		 int logType = -1;
		 String category = "";
		 String subType = "";
		 
		 // A record with fewer than 25 fields cannot supply both values, so its length is logged
		 // as an error and -1 is returned at once.
		 try
		 {
			 category = fields[23];
			 subType = fields[24];
		 }
		 catch(ArrayIndexOutOfBoundsException e)
		 {
				Logger.getLogger(ReportCategoryUtil.class).error("Log is incomplete, length is [" + fields.length + "]");
				return -1;
		 }
		 
		 // Branches are tried in order, and only the snmp branch compares case-sensitively; a vpn
		 // record gets 5 only if it has more than 28 fields, field 21 lacks "Null Auth Realm" and
		 // field 28 does not start with "/", otherwise it stays -1.
		 if("emailfilter".equalsIgnoreCase(category))
			 logType = 0;
		 else if("ips".equalsIgnoreCase(category) || "ids".equalsIgnoreCase(category))
			 logType = 1;
		 else if("event".equalsIgnoreCase(category))
			logType = 2;
		else if("traffic".equalsIgnoreCase(category))
			logType = 3;
		else if("virus".equalsIgnoreCase(category))
			logType = 4;
		else if("vpn".equalsIgnoreCase(category) && fields.length > 28 && (fields[21].indexOf("Null Auth Realm") == -1) && (fields[28].indexOf("/") != 0))
			logType = 5;
		else if("contentlog".equalsIgnoreCase(category) && (("http".equalsIgnoreCase(subType)) || ("https".equalsIgnoreCase(subType))))
			logType = 6;
		else if("webfilter".equalsIgnoreCase(category))
			logType = 6;
		else if("webserver".equalsIgnoreCase(category))
			logType = 6;
		else if("mswineventlog".equalsIgnoreCase(category))
			logType = 10;
		else if("hostresource".equalsIgnoreCase(category) && ("cpu".equalsIgnoreCase(subType)||"memory".equalsIgnoreCase(subType)||"storagedisk".equalsIgnoreCase(subType)||"bandwidthusage".equalsIgnoreCase(subType)))
			logType = 11;
		else if("snmp".equals(category) && "statistics".equals(subType))
			logType = 11;
		 
		 return logType;			
	}
}
