/*
 * Collects the tickets of one group name in insertion order; getTickets returns the live list, so
 * a caller that adds to that list changes the group.
 */
package com.lanverix.aggregator.ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketGroup {
	private String name;
	private List tickets;
	
	public TicketGroup(String name){
		this.name = name;
		this.tickets = new ArrayList();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getTickets() {
		return tickets;
	}

	public void addTicket(Ticket ticket){
		tickets.add(ticket);
	}
}
