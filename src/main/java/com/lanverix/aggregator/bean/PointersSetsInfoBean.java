/*
 * Holds a reference name and four numbers: the first set pointer, the last set pointer, the set
 * number and the set count. Each number starts at -1 until it is set. getValue joins the four
 * numbers into one comma-separated string, built anew on each call.
 */
package com.lanverix.aggregator.bean;

public class PointersSetsInfoBean {
private long valueFirstSetPointer;
	
	private long valueLastSetPointer;
	
	private int valueSetNumber;
	
	private int valueSetCount;
	
	private StringBuffer referenceNameBuffer;
	
	private StringBuffer valueBuffer;
	
	public PointersSetsInfoBean()
	{
		valueFirstSetPointer = -1L;
		valueLastSetPointer = -1L;
		valueSetNumber = -1;
		valueSetCount = -1;
		referenceNameBuffer = new StringBuffer();
		valueBuffer = new StringBuffer();
	}
	
	public void setReferencename(String referenceName)
	{
		// The buffer is emptied before appending, so this replaces the stored name and the getter
		// returns only the latest one.
		referenceNameBuffer.delete(0, referenceNameBuffer.length());
		referenceNameBuffer.append(referenceName);
	}
	
	public String getReferencename()
	{
		return referenceNameBuffer.toString();
	}
	
	public void setValueFirstSetPointer(long setPointer)
	{
		this.valueFirstSetPointer = setPointer;
	}
	
	public long getValueFirstSetPointer()
	{
		return valueFirstSetPointer;
	}
	
	public void setValueLastSetPointer(long setPointer)
	{
		this.valueLastSetPointer = setPointer;
	}
	
	public long getValueLastSetPointer()
	{
		return valueLastSetPointer;
	}

	public void setValueSetNumber(int setNumber)
	{
		this.valueSetNumber = setNumber;
	}
	
	public long getValueSetNumber()
	{
		return valueSetNumber;
	}
	
	public void setValueSetCount(int setCount)
	{
		this.valueSetCount = setCount;
	}
	
	public long getValueSetCount()
	{
		return valueSetCount;
	}
	
	/**
	 * The buffer is cleared first so that repeated calls do not append to the previous result;
	 * with no setter called, the value is "-1,-1,-1,-1".
	 */
	private void buildValue()
	{
		valueBuffer.setLength(0);
		valueBuffer.append(getValueFirstSetPointer());
		valueBuffer.append(",");
		valueBuffer.append(getValueLastSetPointer());
		valueBuffer.append(",");
		valueBuffer.append(getValueSetNumber());
		valueBuffer.append(",");
		valueBuffer.append(getValueSetCount());
	}
	
	public String getValue()
	{
		buildValue();
		return valueBuffer.toString();
	}
}
