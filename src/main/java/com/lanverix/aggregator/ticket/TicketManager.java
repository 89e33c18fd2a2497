/*
 * Keeps aggregation tickets in a properties file, one entry per group and aggregator, and turns
 * them into TicketGroup objects on demand. Every read method reloads all entries through
 * loadTicketGroups, so its results follow the handler's current contents. executeActions stamps
 * each ticket with the current time and then adds, updates or removes its entry. filterRetryable
 * narrows the groups to those that still have a runnable ticket, and getInstance hands out one
 * shared manager.
 */
package com.lanverix.aggregator.ticket;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.util.fileio.PropertiesHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class TicketManager {
	/**
	 * Status codes as stored in the first value field.
	 */
	public static final int FAIL = -1;
	public static final int PENDING = 1;
	public static final int IN_PROGRESS = 2;
	public static final int DONE = 3;
	
	public static final int ACT_ADD = 0;
	public static final int ACT_UPDATE = 1;
	public static final int ACT_REMOVE = 2;
	
	/**
	 * Positions within a key split on SEPERATOR.
	 */
	public static final int GROUP = 0;
	public static final int AGGREGATOR = 1;
	
	/**
	 * Positions within a value split on SEPERATOR.
	 */
	public static final int STATUS = 0;
	public static final int DATE = 1;
	public static final int RETRY = 2;
	
	public static final String SEPERATOR = ",";
	
	/**
	 * The pattern contains no comma, so a stamped date never adds a field to the comma-separated
	 * value.
	 */
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmm");	
	private static TicketManager instance = null;	
	private PropertiesHandler ticketProperties;
	
	/**
	 * Created on first call; later calls return the same instance and its properties handler.
	 */
	public static TicketManager getInstance(){
		if(instance == null){
			instance = new TicketManager();			 
		}		
		return instance;
	}
	
	private TicketManager(){
		
		this.loadProperties();
	}
	
	private void loadProperties(){
		this.ticketProperties = new PropertiesHandler(
				AggregationConstant.TICKET_FILE_NAME);
	}
	
	/**
	 * A key "billing,daily" with value "1,<timestamp>,0" yields a PENDING ticket with no retries
	 * in group billing. Groups are keyed and ordered by name in the TreeMap. Extra comma fields
	 * are ignored, while too few or non-numeric fields throw and abort the whole load.
	 */
	private TreeMap<String, TicketGroup> loadTicketGroups(){
		String[] keys = ticketProperties.getAllKeys();
		
		String[] aKeys = null;
		String[] values = null;		
		
		String groupName = null;
		String aggregatorName = null;		
		
		int status = -1;
		String updateDate = null;
			
		int numberOfRetry = 0;

		TreeMap<String, TicketGroup> ticketGroups = new TreeMap();
		TicketGroup ticketGroup = null;	
		
		Ticket ticket = null;
		for(int i = 0; i < keys.length; i++){			
			
			aKeys = keys[i].split(SEPERATOR);
			
			groupName = aKeys[0];
			aggregatorName = aKeys[1];
			
			values = ticketProperties.getValue(keys[i]).split(SEPERATOR);		
						
			status = Integer.parseInt(values[STATUS]);
			updateDate = values[DATE];
			
			numberOfRetry = Integer.parseInt(values[RETRY]);
			
			// The first ticket for a group creates the group; later tickets are appended to it.
			if(ticketGroups.get(aKeys[0]) == null){
				ticketGroup = new TicketGroup(groupName);
				ticketGroups.put(aKeys[0], ticketGroup);
			}
			
			ticket = new Ticket(groupName, aggregatorName, status, updateDate, 
					numberOfRetry);
						
			TicketGroup tempGroup = ticketGroups.get(aKeys[0]);
			tempGroup.addTicket(ticket);
			ticketGroups.put(aKeys[0], tempGroup);			
		}	
				
		return ticketGroups;
	}	
	
	/**
	 * Keeps a group if at least one ticket is neither FAIL nor DONE and has been retried fewer
	 * than TICKET_RETRY_LIMIT times. With a limit of 3, tickets {DONE, PENDING retry 2} keep the
	 * group, while {DONE, PENDING retry 3} drop it.
	 */
	private TreeMap<String, TicketGroup> filterRetryable(TreeMap<String, TicketGroup> ticketGroups){
		TreeMap treeMap = new TreeMap<String, TicketGroup>();
		
		TicketGroup ticketGroup; 
		List tickets;
				
		// Reallocated for each group with one slot per ticket.
		boolean isExecutable[] = new boolean[2];
				
		
		for(String groupName: ticketGroups.keySet()){
			ticketGroup = ticketGroups.get(groupName);
			tickets = ticketGroup.getTickets();
			isExecutable = new boolean[tickets.size()];
			
			for(int i = 0; i < tickets.size(); i++){
				isExecutable[i] = true;		
				int status = ((Ticket)tickets.get(i)).getStatus();
				
				if(status != FAIL && status != DONE){					
					if(((Ticket)tickets.get(i)).getNumberOfRetry() 
							>= AggregationConstant.TICKET_RETRY_LIMIT){
						isExecutable[i] = false;
					}
				}else{
					isExecutable[i] = false;
				}				
			}
			if(anyTrue(isExecutable)){
				treeMap.put(groupName, ticketGroup); 
			}			
		}
		return treeMap;			
	}		
	
	/**
	 * An empty array gives false.
	 */
	private static boolean anyTrue(boolean[] values){
		for(boolean value: values){
			if(value){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not an empty array, when the map is empty; values come out in group-name
	 * order.
	 */
	private TicketGroup[] toGroupArray(TreeMap treeMap){
		TicketGroup[] groups = null;
		if(treeMap.size() > 0){
			groups = new TicketGroup[treeMap.values().size()];
			groups = (TicketGroup[])treeMap.values().toArray(groups);
		}
		return groups;
	}
	
	public TicketGroup[] getAllTicketGroups(){		
		TreeMap treeMap = loadTicketGroups();
		return toGroupArray(treeMap);
	}
	
	public TicketGroup[] getNonFailedTicketGroups(){		
		TreeMap treeMap = loadTicketGroups();	
		treeMap = filterRetryable(treeMap);
		return toGroupArray(treeMap);
	}
	
	/**
	 * Matches on group name first, then on aggregator name, searching only the first group with
	 * that name; status and dates are not compared. An empty ticket file gives false.
	 */
	public boolean containsTicket(Ticket ticket){
	
		boolean result = false;
	
		TicketGroup[] groups = getAllTicketGroups();
		
		List tickets = null;
		Ticket aTicket = null;
		
		if(groups == null){
			return false;
		}
		for(int i = 0; i < groups.length; i++){
			if(ticket.getGroupName().equals(groups[i].getName())){
				tickets = groups[i].getTickets();
				
				for(int j = 0; j < tickets.size(); j++){
					aTicket = (Ticket)tickets.get(j);
					
					if(ticket.getAggregatorName().equals(aTicket.getAggregatorName())){
						result = true;
						break;
					}
				}			
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Returns, in input order, the keys that have no group in the ticket file; duplicates in the
	 * input are kept.
	 */
	public String[] filterNewKeys(String[] groupKeys){
		
		TreeMap treeMap = loadTicketGroups();
		List list = new ArrayList();
		for(int i = 0; i < groupKeys.length; i++){
			if(!treeMap.containsKey(groupKeys[i])){
				list.add(groupKeys[i]);
			}
		}
		return (String[])list.toArray(new String[0]);
		
	}
	
	public void addTickets(Ticket[] tickets){
		executeActions(tickets, ACT_ADD);
	}
		
	/**
	 * Returns the single result of executeActions.
	 */
	public boolean executeAction(Ticket ticket, int actionType){		
		return executeActions(new Ticket[]{ticket}, actionType)[0];
	}
	
	/**
	 * All tickets in one call share a single timestamp, which is written into each Ticket before
	 * its entry is stored. A ticket's failure is caught, printed and recorded as false without
	 * stopping the rest; an unknown actionType leaves every result false.
	 */
	public boolean[] executeActions(Ticket[] tickets, int actionType){
		Calendar calendar = Calendar.getInstance();		
		String formattedTimestamp = timestampFormat.format(calendar.getTime());
				
		boolean[] results = new boolean[tickets.length];
		
		boolean result = false;		
		
		if(actionType == ACT_ADD){
			for(int i = 0; i < tickets.length; i++){
				try{
					tickets[i].setUpdatedate(formattedTimestamp);
					addToProperties(tickets[i]);
					result = true;
				}catch(Exception e){
					e.printStackTrace();
					result = false;
				}finally{
					results[i] = result;
				}				
			}
		}else if(actionType == ACT_UPDATE){
			for(int i = 0; i < tickets.length; i++){
				try{
					tickets[i].setUpdatedate(formattedTimestamp);
					updateInProperties(tickets[i]);
					result = true;
				}catch(Exception e){
					e.printStackTrace();
					result = false;
				}finally{
					results[i] = result;
				}								
			}
		}else if(actionType == ACT_REMOVE){
			for(int i = 0; i < tickets.length; i++){
				try{
					tickets[i].setUpdatedate(formattedTimestamp);
					removeFromProperties(tickets[i]);
					result = true;
				}catch(Exception e){
					e.printStackTrace();
					result = false;
				}finally{
					results[i] = result;
				}
			}
		}
		return results;
	}
	
	private void addToProperties(Ticket ticket){
		String[] entry = toPropertyEntry(ticket);		
		ticketProperties.add(entry[0], entry[1]);
	}
	
	private void updateInProperties(Ticket ticket){
		String[] entry = toPropertyEntry(ticket);
		ticketProperties.update(entry[0], entry[1]);
	}
	
	/**
	 * Only the key is used, so status, date and retry count do not affect removal.
	 */
	private void removeFromProperties(Ticket ticket){
		String[] entry = toPropertyEntry(ticket);		
		ticketProperties.remove(entry[0]);
	}
	
	/**
	 * A ticket in group billing for aggregator daily with status 2 and retry 1 gives key
	 * "billing,daily" and value "2,<date>,1".
	 */
	private String[] toPropertyEntry(Ticket ticket){
		String[] entry = new String[2];
		
		entry[0] = ticket.getGroupName() + SEPERATOR + ticket.getAggregatorName();
		entry[1] = ticket.getStatus() + SEPERATOR + ticket.getUpdateDate() + SEPERATOR
				+ ticket.getNumberOfRetry();
		return entry;
	}
}
