/*
 * Holds one pointer set as a count, a set number and a text value. Each setPointersSet call clears
 * the buffer and then fills it, so getPointersSet returns only the last string stored.
 */
package com.lanverix.aggregator.bean;

public class PointersSetBean {
private int pointersCount;
	
	private int pointersSetNumber;
	
	private StringBuffer pointersSetBuffer;
	
	public PointersSetBean()
	{
		pointersCount = 0;
		pointersSetNumber = 0;
		pointersSetBuffer = new StringBuffer();
	}
	
	public void setPointersCount(int count)
	{
		pointersCount = count;
	}
	
	public int getPointersCount()
	{
		return pointersCount;
	}
	
	public void setPointersSetNumber(int number)
	{
		pointersSetNumber = number;
	}
	
	public int getPointersSetNumber()
	{
		return pointersSetNumber;
	}
	
	public void setPointersSet(String set)
	{
		pointersSetBuffer.delete(0, pointersSetBuffer.length());
		pointersSetBuffer.append(set);
	}
	
	public String getPointersSet()
	{
		return pointersSetBuffer.toString();
	}
}
