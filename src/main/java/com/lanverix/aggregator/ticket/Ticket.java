/*
 * Holds one ticket's state: the group and aggregator that identify it, a status code, a
 * last-update timestamp and a retry count. TicketManager builds these from ticket property entries
 * keyed "group,aggregator" and writes them back the same way, overwriting the update date on each
 * write.
 */
package com.lanverix.aggregator.ticket;

public class Ticket {
	private String groupName;
	private String aggregatorName;
	/**
	 * One of TicketManager's FAIL, PENDING, IN_PROGRESS or DONE values.
	 */
	private int status;
	private String updateDate;
	private int numberOfRetry;
	
	
	public Ticket(String groupName, String aggregatorName, int status, String updateDate, int numberOfRetry){
		this.groupName = groupName;
		this.aggregatorName = aggregatorName;
		this.status = status;
		this.updateDate = updateDate;
		this.numberOfRetry = numberOfRetry;		
	}


	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public String getAggregatorName() {
		return aggregatorName;
	}


	public void setAggregator(String aggregator) {
		this.aggregatorName = aggregator;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getUpdateDate() {
		return updateDate;
	}


	public void setUpdatedate(String updatedate) {
		this.updateDate = updatedate;
	}


	public int getNumberOfRetry() {
		return numberOfRetry;
	}


	public void setNumberOfRetry(int numberOfRetry) {
		this.numberOfRetry = numberOfRetry;
	}
	
	
	
}
