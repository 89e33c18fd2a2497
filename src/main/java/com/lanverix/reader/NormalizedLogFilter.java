package com.lanverix.reader;

/**
 * This interface is responsible to filter/query viewer data against the
 * corresponded filter/query card.
 * 
 */
public interface NormalizedLogFilter {

	/**
	 * This method is responsible to match data through regarding query/filter
	 * card.
	 * 
	 * @param data
	 *            normalized data need to lookup with query filter card
	 * @return true if the loop up data is matched with query filter card
	 */
	boolean accepts(String data);
}
