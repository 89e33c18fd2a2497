/*
 * Parses a Windows 2008-style event line into the inherited fields array. parse2 matches a general
 * pattern and hands the matcher to parseEvent. parseEvent copies groups into slots, derives
 * severity from the priority number and the category from the numeric event ID via getCategory,
 * and pulls user, result code and source address out of the message text. The helpers write
 * straight into the shared fields array, so they must finish before emitSyslog. A line that does
 * not match, or that throws anywhere on the way, goes to storeUnparseableLog instead.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;

import java.util.regex.Matcher;

public class Windows2008EventsParser extends WindowsXPEventsParser {
	/**
	 * Only delegates; the class declares no fields, so host, rawLog, fields and receivedTime all
	 * come from the superclass.
	 */
	public Windows2008EventsParser(String source, String rawLog) {
		super(source, rawLog);
	}

	@Override
	public void parse2() {
		try {
			Matcher generalMatcher;
			boolean hasMatch = false;
			
			/* init string type codes from constant (kiwi type codes) */
			initTypeCodes();

			/* formatted raw log parsed from general regex */
			generalMatcher = PatternsConstant.WindowsEvent.windows2008EventGeneralRegex
					.matcher(this.rawLog);

			// lookingAt requires a match from the first character but not to the end of the line.
			// Emission happens inside parseEvent, so nothing is emitted unless this succeeds.
			if ((hasMatch = generalMatcher.lookingAt())) {
				this.parseEvent(generalMatcher);
			}

			// hasMatch is false only when the pattern fails. Exceptions from parseEvent skip this
			// check and land in the catch, so each bad line is stored exactly once.
			if (!hasMatch){
				this.storeUnparseableLog(this.host, this.rawLog);
			}
				
		} catch (Exception e) {
			// The stack trace goes to standard error before the line is stored as unparseable.
			e.printStackTrace();
			this.storeUnparseableLog(this.host, this.rawLog);
		}
	}
	/**
	 * Precondition: generalMatcher has already matched. The group numbers used here follow that
	 * pattern's layout: 1 priority, 3 log type, 4, 5, 7 and 8 date and time, 9 event ID, 13 event
	 * type, 16 message. Changing the pattern means renumbering these.
	 */
	private void parseEvent(final Matcher generalMatcher) {
		String host = this.host;
		String catalyst;
		String subcatalyst;
		String msRawLog;
		String severity;
		String category;
		String sourceIp;
		String timestampDate;
		String logType;
		String eventId;
		String eventType;
		String user;
		String message;

		logType = generalMatcher.group(3);
		sourceIp = this.hasRawLogKey(generalMatcher.group(4));
		catalyst = this.mapSource(generalMatcher.group(5));
		// Date and time arrive as separate groups and are joined with a single space before
		// formatDate reads them.
		timestampDate = generalMatcher.group(7) + " " + generalMatcher.group(8);

		eventId = generalMatcher.group(9);
		eventType = this.mapEventType(generalMatcher.group(13));
		// The category is not read from the line; it is looked up from the event ID. It is
		// therefore one of getCategory's fixed names, "-" for an unlisted ID, or an error text for
		// a non-numeric ID.
		category = getCategory(eventId);
		// If group 16 took no part in the match, message is null and the trim calls below throw.
		// parse2's catch then stores the line as unparseable.
		message = generalMatcher.group(16);

		// toByteAndBit splits the priority number. Element 0 goes to slot 2, the slot the other
		// parsers fill with severity; element 1 is not used here.
		severity = String.valueOf(toByteAndBit(Integer
				.parseInt(generalMatcher.group(1)))[0]);
		subcatalyst = eventId;
		msRawLog = this.rawLog;
		// Runs on the untrimmed message and yields "-" when no user name is found.
		user = this.extractUserName(message);

		fields[1] = sourceIp;
		fields[2] = severity;
		fields[26] = formatDate(timestampDate);
		// Slot 27 is built from the inherited receivedTime, not from the line, so it can differ
		// from the event time in slot 26.
		fields[27] = formatTimestamp(this.receivedTime);
		fields[0] = host;
		fields[30] = msRawLog.trim();
		fields[23] = logType.toLowerCase();
		fields[33] = user;
		fields[4] = eventType;	//Kiwi typeCode
		fields[21] = message.trim();
		fields[29] = catalyst;
		fields[32] = category;
		
		//Getting HostName
		if(this.isLogonEventId(eventId))
		{
			// For IDs accepted by isLogonEventId, the reporting host is written to slot 7 and its
			// resolved name to slot 8; other events leave both slots as they were. A non-numeric
			// ID makes isLogonEventId return null. Unboxing that null in the condition throws,
			// which ends in storeUnparseableLog.
			fields[7] = host;
			fields[8] = resolveHost(host);
		}

		
		
		// resultCodeRegex is matched from the start of the trimmed message. On a match, its group
		// 2 is appended to the event ID after a dash; for example, ID "4771" with group 2 "18"
		// gives "4771-18".
		Matcher m = PatternsConstant.WindowsEvent.resultCodeRegex.matcher(message.trim());
			if(m.lookingAt())
			{
				subcatalyst = subcatalyst +"-"+ m.group(2);
			}
		
			// Set after the optional append, so slot 24 always holds either the bare event ID or
			// the extended one.
			fields[24] = subcatalyst;
	
		// Dispatches on the looked-up category. Logon/Logoff and Account Logon get address and
		// port from parseLogonSource, and Devices and Disk go to parseSourceIp. Every other
		// category is emitted with no source address from the message. Both helpers swallow their
		// own errors, so emission still follows.
		if (category.equalsIgnoreCase("Logon/Logoff") || category.equalsIgnoreCase("Account Logon") ){
			parseLogonSource(message.trim());
			
		}else if (category.equalsIgnoreCase("Devices") || category.equalsIgnoreCase("Disk")){
			parseSourceIp(message.trim());
		}
			
		// Called only after every helper has run, so slots 5, 6, 11 and 24 already carry the
		// values taken from the message.
		emitSyslog(fields);
		
	}
	
	/**
	 * Returns TRUE for the fifteen event IDs listed below, FALSE for any other integer, and null
	 * when eventId is not an integer; the Boolean wrapper is what allows the third result. For
	 * example, "4624" gives true, while "4634" gives false even though getCategory files it under
	 * Logon/Logoff.
	 */
	protected Boolean isLogonEventId(String eventId){
		Boolean retVal = false;
		int id;
		try {
			id = Integer.parseInt(eventId);
		} catch (NumberFormatException e1) {
			return null;
		}
		// Every listed case sets the same value, so the labels act as one set of IDs. Adding an ID
		// only needs another case with the same body.
		switch(id){
		  case 4624:
			  retVal = true;
			  break;
		  case 4625:
			  retVal = true;
			  break;
		  case 4728:
			  retVal = true;
			  break;
		  case 4733:
			  retVal = true;
			  break;
		  case 4735:
			  retVal = true;
			  break;
		  case 4737:
			  retVal = true;
			  break;
		  case 4738:
			  retVal = true;
			  break;
		  case 4741:
			  retVal = true;
			  break;
		  case 4742:
			  retVal = true;
			  break;
		  case 4743:
			  retVal = true;
			  break;
		  case 4768:
			  retVal = true;
			  break;
		  case 4769:
			  retVal = true;
			  break;
		  case 4770:
			  retVal = true;
			  break;
		  case 4771:
			  retVal = true;
			  break;
		  case 4776:
			  retVal = true;
			  break;
		  default:
			  retVal = false;
		  break;  
		}
		return retVal;
	}
	/**
	 * Uses find, so the user pattern may match anywhere in the message, not only at its start, and
	 * the first match's group 1 is returned. With no match, or if matching throws, the result
	 * stays "-".
	 */
	private String extractUserName(final String message) {
		String user = "-";
		
		try {
			int index = 0;
			Matcher rm;
			
			rm = PatternsConstant.WindowsEvent.userName.matcher(message);
			if (rm.find()) {
					user = rm.group(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Writes the source address to slot 5, its resolved name to slot 6 and the source port to slot
	 * 11. The address comes from group 1, or from group 3 when group 1 is null.
	 */
	private void parseLogonSource(final String message) {

		try {
			Matcher sourceMatcher;
			int index = 0;
				sourceMatcher = PatternsConstant.WindowsEvent.sourceIpAndPortRegex.matcher(message);
				String sm1 = "";
				String sm2 = "" ;
				String sm3 = "";
				String sm4 = "";

				if (sourceMatcher.lookingAt()) {
					sm1 = sourceMatcher.group(1);
					sm2 = sourceMatcher.group(2);
					sm3 = sourceMatcher.group(3);
					sm4 = sourceMatcher.group(4);

					if (sm1 != null){
						fields[5] = sm1;
						fields[6] = resolveHost(sm1);
					}
					else if(sm3 != null){
						fields[5] = sm3;
						fields[6] = resolveHost(sm3);
					}
					// The port is chosen separately from the address: group 2, else group 4. An
					// address from one alternative can therefore be paired with a port from the
					// other. With neither group, slot 11 keeps its earlier value.
					if (sm2 != null){
						fields[11] = sm2;
					}else if(sm4 != null)
						fields[11] = sm4;
				}
				// A second, separate pattern runs over the same message. When its group 1 is not
				// blank, it replaces the resolveHost result in slot 6, so a host name written in
				// the message wins. If group 1 is null, the trim throws; the catch only prints it,
				// and the slots set above are kept.
				index=0;
				sourceMatcher = PatternsConstant.WindowsEvent.sourceHostRegex.matcher(message);
				if (sourceMatcher.lookingAt()) {
					sm1 = sourceMatcher.group(1);
					if (!sm1.trim().equals(""))
					{
						fields[6] = sm1;
					}
				}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Single-group counterpart used for the Devices and Disk categories. A non-null group 1 sets
	 * slot 5 and puts its resolved name in slot 6; otherwise both keep their earlier values.
	 * Errors are printed and swallowed.
	 */
	private void parseSourceIp(final String message) {

		try {
			Matcher sourceMatcher;
			int index = 0;
				
				sourceMatcher = PatternsConstant.WindowsEvent.sourceIpRegex.matcher(message);
				if (sourceMatcher.lookingAt()) {
					String sm5 = sourceMatcher.group(1);
					
					fields[5] = (sm5 != null)?sm5:fields[5];
					if(sm5 != null)
					{
						fields[6] = resolveHost(sm5);
					}
					
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Maps a numeric event ID to a fixed category name, with one case per ID. A non-numeric ID
	 * returns an error text rather than "-"; that text is stored in slot 32 and fails every
	 * category comparison in parseEvent. Any unlisted integer gives "-". For example, "4625" gives
	 * "Logon/Logoff", "4768" gives "Account Logon", and "1234" gives "-".
	 */
	protected  String getCategory(String eventId){
		int id;
		String category = "";
		try {
			id = Integer.parseInt(eventId);
		} catch (NumberFormatException e) {
			return "NumberFormatException: Error getting Category using EventID. (Windows2008EventsParser)";
		}
		
		// Cases are grouped by category, and Java rejects duplicate labels, so each ID belongs to
		// exactly one group. Moving an ID to another category means deleting its old case.
		switch(id){
		  // System group: these IDs only set the category and trigger no source-address lookup in
		  // parseEvent.
		  case 4608:
			  category = "System";
			  break;
		  case 4610:
			  category = "System";
			  break;
		  case 4611:
			  category = "System";
			  break;
		  case 4612:
			  category = "System";
			  break;
		  case 4614:
			  category = "System";
			  break;
		  case 4615:
			  category = "System";
			  break;
		  case 4616:
			  category = "System";
			  break;
		  case 4618:
			  category = "System";
			  break;
		  case 4621:
			  category = "System";
			  break;
		  case 4622:
			  category = "System";
			  break;
		  case 4697:
			  category = "System";
			  break;
		  case 4816:
			  category = "System";
			  break;
		  case 4960:
			  category = "System";
			  break;
		  case 4961:
			  category = "System";
			  break;
		  case 4962:
			  category = "System";
			  break;
		  case 4963:
			  category = "System";
			  break;
		  case 4965:
			  category = "System";
			  break;
		  case 5024:
			  category = "System";
			  break;
		  case 5025:
			  category = "System";
			  break;
		  case 5027:
			  category = "System";
			  break;
		  case 5028:
			  category = "System";
			  break;
		  case 5029:
			  category = "System";
			  break;
		  case 5030:
			  category = "System";
			  break;
		  case 5032:
			  category = "System";
			  break;
		  case 5033:
			  category = "System";
			  break;
		  case 5034:
			  category = "System";
			  break;
		  case 5035:
			  category = "System";
			  break;
		  case 5037:
			  category = "System";
			  break;
		  case 5038:
			  category = "System";
			  break;
		  case 5056:
			  category = "System";
			  break;
		  case 5057:
			  category = "System";
			  break;
		  case 5058:
			  category = "System";
			  break;
		  case 5059:
			  category = "System";
			  break;
		  case 5060:
			  category = "System";
			  break;
		  case 5061:
			  category = "System";
			  break;
		  case 5062:
			  category = "System";
			  break;
		  case 5478:
			  category = "System";
			  break;
		  case 5479:
			  category = "System";
			  break;
		  case 5480:
			  category = "System";
			  break;
		  case 5483:
			  category = "System";
			  break;
		  case 5484:
			  category = "System";
			  break;
		  case 5485:
			  category = "System";
			  break;
			  
		  // Logon/Logoff group: besides setting the category, these IDs send the message through
		  // parseLogonSource. Only 4624 and 4625 here are also in isLogonEventId. So 4634, for
		  // example, gets a source address but no destination host.
		  case 4624:
			  category = "Logon/Logoff";
			  break;
		  case 4625:
			  category = "Logon/Logoff";
			  break;
		  case 4634:
			  category = "Logon/Logoff";
			  break;
		  case 4646:
			  category = "Logon/Logoff";
			  break;
		  case 4647:
			  category = "Logon/Logoff";
			  break;
		  case 4648:
			  category = "Logon/Logoff";
			  break;
		  case 4649:
			  category = "Logon/Logoff";
			  break;
		  case 4650:
			  category = "Logon/Logoff";
			  break;
		  case 4651:
			  category = "Logon/Logoff";
			  break;
		  case 4652:
			  category = "Logon/Logoff";
			  break; 
		  case 4653:
			  category = "Logon/Logoff";
			  break;
		  case 4654:
			  category = "Logon/Logoff";
			  break;
		  case 4655:
			  category = "Logon/Logoff";
			  break;
		  case 4675:
			  category = "Logon/Logoff";
			  break;
		  case 4778:
			  category = "Logon/Logoff";
			  break;
		  case 4779:
			  category = "Logon/Logoff";
			  break;
		  case 4800:
			  category = "Logon/Logoff";
			  break;
		  case 4801:
			  category = "Logon/Logoff";
			  break;
		  case 4802:
			  category = "Logon/Logoff";
			  break;
		  case 4803:
			  category = "Logon/Logoff";
			  break;
		  case 4964:
			  category = "Logon/Logoff";
			  break;
		  case 4976:
			  category = "Logon/Logoff";
			  break;
		  case 4977:
			  category = "Logon/Logoff";
			  break;
		  case 4978:
			  category = "Logon/Logoff";
			  break; 
		  case 4979:
			  category = "Logon/Logoff";
			  break;
		  case 4980:
			  category = "Logon/Logoff";
			  break;
		  case 4981:
			  category = "Logon/Logoff";
			  break;
		  case 4982:
			  category = "Logon/Logoff";
			  break;
		  case 4983:
			  category = "Logon/Logoff";
			  break;
		  case 4984:
			  category = "Logon/Logoff";
			  break;
		  case 5049:
			  category = "Logon/Logoff";
			  break;
		  case 5378:
			  category = "Logon/Logoff";
			  break;
		  case 5451:
			  category = "Logon/Logoff";
			  break;
		  case 5452:
			  category = "Logon/Logoff";
			  break;
		  case 5453:
			  category = "Logon/Logoff";
			  break;
		  case 5632:
			  category = "Logon/Logoff";
			  break;
		  case 5633:
			  category = "Logon/Logoff";
			  break;
		  case 6272:
			  category = "Logon/Logoff";
			  break;
		  case 6273:
			  category = "Logon/Logoff";
			  break;
		  case 6274:
			  category = "Logon/Logoff";
			  break;
		  case 6275:
			  category = "Logon/Logoff";
			  break;
		  case 6276:
			  category = "Logon/Logoff";
			  break; 
		  case 6277:
			  category = "Logon/Logoff";
			  break;
		  case 6278:
			  category = "Logon/Logoff";
			  break;
		  case 6279:
			  category = "Logon/Logoff";
			  break;
		  case 6280:
			  category = "Logon/Logoff";
			  break;
			  
		  // Object Access group. Like every group below except Account Logon, it triggers no scan
		  // of the message for a source address.
		  case 4656:
			  category = "Object Access";
			  break;
		  case 4657:
			  category = "Object Access";
			  break;
		  case 4658:
			  category = "Object Access";
			  break;
		  case 4659:
			  category = "Object Access";
			  break;
		  case 4660:
			  category = "Object Access";
			  break;
		  case 4661:
			  category = "Object Access";
			  break;
		  case 4663:
			  category = "Object Access";
			  break;
		  case 4664:
			  category = "Object Access";
			  break;
		  case 4665:
			  category = "Object Access";
			  break;
		  case 4666:
			  category = "Object Access";
			  break; 
		  case 4667:
			  category = "Object Access";
			  break;
		  case 4668:
			  category = "Object Access";
			  break;
		  case 4671:
			  category = "Object Access";
			  break;
		  case 4690:
			  category = "Object Access";
			  break;
		  case 4691:
			  category = "Object Access";
			  break;
		  case 4698:
			  category = "Object Access";
			  break;
		  case 4699:
			  category = "Object Access";
			  break;
		  case 4700:
			  category = "Object Access";
			  break;
		  case 4701:
			  category = "Object Access";
			  break;
		  case 4702:
			  category = "Object Access";
			  break;
		  case 4868:
			  category = "Object Access";
			  break;
		  case 4869:
			  category = "Object Access";
			  break;
		  case 4870:
			  category = "Object Access";
			  break; 
		  case 4871:
			  category = "Object Access";
			  break;
		  case 4872:
			  category = "Object Access";
			  break;
		  case 4873:
			  category = "Object Access";
			  break;
		  case 4874:
			  category = "Object Access";
			  break;
		  case 4875:
			  category = "Object Access";
			  break;
		  case 4876:
			  category = "Object Access";
			  break;
		  case 4877:
			  category = "Object Access";
			  break;
		  case 4878:
			  category = "Object Access";
			  break;
		  case 4879:
			  category = "Object Access";
			  break;
		  case 4880:
			  category = "Object Access";
			  break;
		  case 4881:
			  category = "Object Access";
			  break;
		  case 4882:
			  category = "Object Access";
			  break; 
		  case 4883:
			  category = "Object Access";
			  break;
		  case 4884:
			  category = "Object Access";
			  break;
		  case 4885:
			  category = "Object Access";
			  break;
		  case 4886:
			  category = "Object Access";
			  break;
		  case 4887:
			  category = "Object Access";
			  break;
		  case 4888:
			  category = "Object Access";
			  break;
		  case 4889:
			  category = "Object Access";
			  break;
		  case 4890:
			  category = "Object Access";
			  break;
		  case 4891:
			  category = "Object Access";
			  break;
		  case 4892:
			  category = "Object Access";
			  break;
		  case 4893:
			  category = "Object Access";
			  break;
		  case 4894:
			  category = "Object Access";
			  break; 
		  case 4895:
			  category = "Object Access";
			  break;
		  case 4896:
			  category = "Object Access";
			  break;
		  case 4897:
				category = "Object Access";
				break;
			  case 4898:
				  category = "Object Access";
				  break;
			  case 4899:
				  category = "Object Access";
				  break;
			  case 4900:
				  category = "Object Access";
				  break;
			  case 4985:
				  category = "Object Access";
				  break;
			  case 5031:
				  category = "Object Access";
				  break;
			  case 5039:
				  category = "Object Access";
				  break;
			  case 5051:
				  category = "Object Access";
				  break; 
			  case 5120:
				  category = "Object Access";
				  break;
			  case 5121:
				  category = "Object Access";
				  break;
			  case 5122:
				  category = "Object Access";
				  break;
			  case 5123:
				  category = "Object Access";
				  break;
			  case 5124:
				  category = "Object Access";
				  break;
			  case 5125:
				  category = "Object Access";
				  break;
			  case 5126:
				  category = "Object Access";
				  break;
			  case 5127:
				  category = "Object Access";
				  break;
			  case 5140:
				  category = "Object Access";
				  break;
			  case 5152:
				  category = "Object Access";
				  break;
			  case 5153:
				  category = "Object Access";
				  break;
			  case 5154:
				  category = "Object Access";
				  break; 
			  case 5155:
				  category = "Object Access";
				  break;
			  case 5156:
				  category = "Object Access";
				  break;
			  case 5157:
					category = "Object Access";
					break;
				  case 5158:
					  category = "Object Access";
					  break;
				  case 5159:
					  category = "Object Access";
					  break;
				  case 5888:
					  category = "Object Access";
					  break;
				  case 5889:
					  category = "Object Access";
					  break;
				  case 5890:
					  category = "Object Access";
					  break;
					  
			  // DS Access group; it sets only the category.
			  case 4662:
				  category = "DS Access";
				  break;
			  case 4928:
				  category = "DS Access";
				  break;
			  case 4929:
				  category = "DS Access";
				  break;
			  case 4930:
				  category = "DS Access";
				  break;
			  case 4931:
				  category = "DS Access";
				  break; 
			  case 4932:
				  category = "DS Access";
				  break;
			  case 4933:
				  category = "DS Access";
				  break;
			  case 4934:
				  category = "DS Access";
				  break;
			  case 4935:
				  category = "DS Access";
				  break;
			  case 4936:
				  category = "DS Access";
				  break;
			  case 4937:
				  category = "DS Access";
				  break;
			  case 5136:
					category = "DS Access";
					break;
				  case 5137:
					  category = "DS Access";
					  break;
				  case 5138:
					  category = "DS Access";
					  break;
				  case 5139:
					  category = "DS Access";
					  break; 
				  case 5141:
					  category = "DS Access";
					  break;
					  
			  // Policy Change group; it sets only the category, and none of its IDs are in
			  // isLogonEventId.
			  case 4670:
				  category = "Policy Change";
				  break;
			  case 4704:
				  category = "Policy Change";
				  break;
			  case 4705:
				  category = "Policy Change";
				  break;
			  case 4706:
				  category = "Policy Change";
				  break;
			  case 4707:
				  category = "Policy Change";
				  break;
			  case 4709:
				  category = "Policy Change";
				  break; 
			  case 4710:
				  category = "Policy Change";
				  break;
			  case 4711:
				  category = "Policy Change";
				  break;
			  case 4712:
				  category = "Policy Change";
				  break;
			  case 4713:
				  category = "Policy Change";
				  break;
			  case 4714:
				  category = "Policy Change";
				  break;
			  case 4715:
				  category = "Policy Change";
				  break;
			  case 4716:
					category = "Policy Change";
					break;
				  case 4717:
					  category = "Policy Change";
					  break;
				  case 4718:
					  category = "Policy Change";
					  break;
				  case 4719:
					  category = "Policy Change";
					  break; 
				  case 4864:
					  category = "Policy Change";
					  break;
				  case 4865:
					  category = "Policy Change";
					  break;
				  case 4866:
					  category = "Policy Change";
					  break;
				  case 4867:
					  category = "Policy Change";
					  break;
				  case 4902:
					  category = "Policy Change";
					  break;
				  case 4904:
					  category = "Policy Change";
					  break;
				  case 4905:
					  category = "Policy Change";
					  break;
				  case 4906:
						category = "Policy Change";
						break;
					  case 4907:
						  category = "Policy Change";
						  break;
					  case 4908:
						  category = "Policy Change";
						  break;
					  case 4909:
						  category = "Policy Change";
						  break; 
					  case 4910:
						  category = "Policy Change";
						  break;
					  case 4912:
						  category = "Policy Change";
						  break;
					  case 4944:
						  category = "Policy Change";
						  break;
					  case 4945:
						  category = "Policy Change";
						  break;
					  case 4946:
						  category = "Policy Change";
						  break;
					  case 4947:
						  category = "Policy Change";
						  break;
					  case 4948:
							category = "Policy Change";
							break;
						  case 4949:
							  category = "Policy Change";
							  break;
						  case 4950:
							  category = "Policy Change";
							  break;
						  case 4951:
							  category = "Policy Change";
							  break; 
						  case 4952:
							  category = "Policy Change";
							  break;
						  case 4953:
							  category = "Policy Change";
							  break;
						  case 4954:
							  category = "Policy Change";
							  break;
						  case 4956:
							  category = "Policy Change";
							  break;
						  case 4957:
							  category = "Policy Change";
							  break;
						  case 4958:
							  category = "Policy Change";
							  break;
						  case 5040:
								category = "Policy Change";
								break;
							  case 5041:
								  category = "Policy Change";
								  break;
							  case 5042:
								  category = "Policy Change";
								  break;
							  case 5043:
								  category = "Policy Change";
								  break; 
							  case 5044:
								  category = "Policy Change";
								  break;
							  case 5045:
								  category = "Policy Change";
								  break;
							  case 5046:
								  category = "Policy Change";
								  break;
							  case 5047:
								  category = "Policy Change";
								  break;
							  case 5048:
								  category = "Policy Change";
								  break;
							  case 5050:
								  category = "Policy Change";
								  break;
							  case 5063:
									category = "Policy Change";
									break;
								  case 5064:
									  category = "Policy Change";
									  break;
								  case 5065:
									  category = "Policy Change";
									  break;
								  case 5066:
									  category = "Policy Change";
									  break; 
								  case 5067:
									  category = "Policy Change";
									  break;
								  case 5068:
									  category = "Policy Change";
									  break;
								  case 5069:
									  category = "Policy Change";
									  break;
								  case 5070:
									  category = "Policy Change";
									  break;
								  case 5440:
									  category = "Policy Change";
									  break;
								  case 5441:
									  category = "Policy Change";
									  break;
								  case 5442:
									  category = "Policy Change";
									  break;
								  case 5443:
										category = "Policy Change";
										break;
									  case 5444:
										  category = "Policy Change";
										  break;
									  case 5446:
										  category = "Policy Change";
										  break;
									  case 5447:
										  category = "Policy Change";
										  break; 
									  case 5448:
										  category = "Policy Change";
										  break;
									  case 5449:
										  category = "Policy Change";
										  break;
									  case 5450:
										  category = "Policy Change";
										  break;
									  case 5456:
										  category = "Policy Change";
										  break;
									  case 5457:
										  category = "Policy Change";
										  break;
									  case 5458:
										  category = "Policy Change";
										  break;
									  case 5459:
											category = "Policy Change";
											break;
										  case 5460:
											  category = "Policy Change";
											  break;
										  case 5461:
											  category = "Policy Change";
											  break;
										  case 5462:
											  category = "Policy Change";
											  break; 
										  case 5463:
											  category = "Policy Change";
											  break;
										  case 5464:
											  category = "Policy Change";
											  break;
										  case 5465:
											  category = "Policy Change";
											  break;
										  case 5466:
											  category = "Policy Change";
											  break;
										  case 5467:
											  category = "Policy Change";
											  break;
										  case 5468:
											  category = "Policy Change";
											  break;
										  case 5471:
												category = "Policy Change";
												break;
											  case 5472:
												  category = "Policy Change";
												  break;
											  case 5473:
												  category = "Policy Change";
												  break;
											  case 5474:
												  category = "Policy Change";
												  break; 
											  case 5477:
												  category = "Policy Change";
												  break;
											  case 6144:
												  category = "Policy Change";
												  break;
											  case 6145:
												  category = "Policy Change";
												  break;

			  // Privilege Use group; it sets only the category.
			  case 4672:
				  category = "Privilege Use";
				  break;
			  case 4673:
				  category = "Privilege Use";
				  break;
			  case 4674:
				  category = "Privilege Use";
				  break;
				  

			  // Detailed Tracking group; it sets only the category.
			  case 4688:
				  category = "Detailed Tracking";
				  break;
			  case 4689:
				  category = "Detailed Tracking";
				  break;
			  case 4692:
				  category = "Detailed Tracking";
				  break;
			  case 4693:
				  category = "Detailed Tracking";
				  break;
			  case 4694:
					category = "Detailed Tracking";
					break;
				  case 4695:
					  category = "Detailed Tracking";
					  break;
				  case 4696:
					  category = "Detailed Tracking";
					  break;
				  case 5712:
					  category = "Detailed Tracking";
					  break;
					  

			  // Account Management group. IDs 4728, 4733, 4735, 4737, 4738 and 4741 to 4743 are in
			  // isLogonEventId. They get the reporting host as destination but no source address
			  // from the message.
			  case 4720:
				  category = "Account Management";
				  break;
			  case 4722:
				  category = "Account Management";
				  break;
			  case 4723:
				  category = "Account Management";
				  break;
			  case 4724:
				  category = "Account Management";
				  break;
			  case 4725:
					category = "Account Management";
					break;
				  case 4726:
					  category = "Account Management";
					  break;
				  case 4727:
					  category = "Account Management";
					  break;
				  case 4728:
					  category = "Account Management";
					  break;
				  case 4729:
					  category = "Account Management";
					  break;
				  case 4730:
					  category = "Account Management";
					  break;
				  case 4731:
						category = "Account Management";
						break;
					  case 4732:
						  category = "Account Management";
						  break;
					  case 4733:
						  category = "Account Management";
						  break;
					  case 4734:
						  category = "Account Management";
						  break;
					  case 4735:
						  category = "Account Management";
						  break;
					  case 4737:
						  category = "Account Management";
						  break;
					  case 4738:
							category = "Account Management";
							break;
						  case 4739:
							  category = "Account Management";
							  break;
						  case 4740:
							  category = "Account Management";
							  break;
						  case 4741:
							  category = "Account Management";
							  break;
						  case 4742:
							  category = "Account Management";
							  break;
						  case 4743:
							  category = "Account Management";
							  break;
						  case 4744:
								category = "Account Management";
								break;
							  case 4745:
								  category = "Account Management";
								  break;
							  case 4746:
								  category = "Account Management";
								  break;
							  case 4747:
								  category = "Account Management";
								  break;
							  case 4748:
								  category = "Account Management";
								  break;
							  case 4749:
								  category = "Account Management";
								  break;
							  case 4750:
									category = "Account Management";
									break;
								  case 4751:
									  category = "Account Management";
									  break;
								  case 4752:
									  category = "Account Management";
									  break;
								  case 4753:
									  category = "Account Management";
									  break;
								  case 4754:
									  category = "Account Management";
									  break;
								  case 4755:
									  category = "Account Management";
									  break;
								  case 4756:
										category = "Account Management";
										break;
									  case 4757:
										  category = "Account Management";
										  break;
									  case 4758:
										  category = "Account Management";
										  break;
									  case 4759:
										  category = "Account Management";
										  break;
									  case 4760:
										  category = "Account Management";
										  break;
									  case 4761:
										  category = "Account Management";
										  break;
									  case 4762:
											category = "Account Management";
											break;
										  case 4764:
											  category = "Account Management";
											  break;
										  case 4765:
											  category = "Account Management";
											  break;
										  case 4766:
											  category = "Account Management";
											  break;
										  case 4767:
											  category = "Account Management";
											  break;
										  case 4780:
											  category = "Account Management";
											  break;
										  case 4781:
												category = "Account Management";
												break;
											  case 4782:
												  category = "Account Management";
												  break;
											  case 4783:
												  category = "Account Management";
												  break;
											  case 4784:
												  category = "Account Management";
												  break;
											  case 4785:
												  category = "Account Management";
												  break;
											  case 4786:
												  category = "Account Management";
												  break;
											  case 4787:
													category = "Account Management";
													break;
												  case 4788:
													  category = "Account Management";
													  break;
												  case 4789:
													  category = "Account Management";
													  break;
												  case 4790:
													  category = "Account Management";
													  break;
												  case 4791:
													  category = "Account Management";
													  break;
												  case 4792:
													  category = "Account Management";
													  break;
												  case 4793:
														category = "Account Management";
														break;
													  case 4794:
														  category = "Account Management";
														  break;
													  case 5376:
														  category = "Account Management";
														  break;
													  case 5377:
														  category = "Account Management";
														  break;

				  // Account Logon group: it shares parseLogonSource with Logon/Logoff. IDs 4768 to
				  // 4771 and 4776 are also in isLogonEventId, so those events fill both the source
				  // and destination slots.
				  case 4768:
					  category = "Account Logon";
					  break;
				  case 4769:
					  category = "Account Logon";
					  break;
				  case 4770:
					  category = "Account Logon";
					  break;
				  case 4771:
					  category = "Account Logon";
					  break;
				  case 4772:
						category = "Account Logon";
						break;
					  case 4773:
						  category = "Account Logon";
						  break;
					  case 4774:
						  category = "Account Logon";
						  break;
					  case 4775:
						  category = "Account Logon";
						  break;
					  case 4776:
						  category = "Account Logon";
						  break;
					  case 4777:
						  category = "Account Logon";
						  break;
			
		  // Any other integer, including negative ones, lands here and yields "-".
		  default:
			  category = "-";
			  break;
		}
		
		return category;
	}
}
