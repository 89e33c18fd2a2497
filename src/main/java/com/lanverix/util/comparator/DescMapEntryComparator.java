package com.lanverix.util.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Descending Comparator of Map.Entry. The classes of values which holded in map
 * can be <Integer>, <Long> and <String>
 */
public final class DescMapEntryComparator implements Comparator {

    /*
	 * Compares two map entries by their values.
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 * 
	 */
	public final int compare (Object obj1,Object obj2) {
	    return compareValue ((Map.Entry) obj1,(Map.Entry)obj2);
    }

	/**
	 * Value comparation method
	 * 
	 * @param mapEntry1 
	 * @param mapEntry2
	 * 
	 * @return descending comparison result, 0 for unsupported value classes
	 */
	private final int compareValue (Map.Entry mapEntry1, Map.Entry mapEntry2) {
	    
	    if (mapEntry1.getValue().getClass() == Integer.class) {
            Integer v1 = (Integer) mapEntry1.getValue();
            Integer v2 = (Integer) mapEntry2.getValue();
	        return v2.compareTo(v1);
	    }
	    else if (mapEntry1.getValue().getClass() == Long.class) {
            Long v1 = (Long) mapEntry1.getValue();
            Long v2 = (Long) mapEntry2.getValue();
	        return v2.compareTo(v1);
	    }
	    else if (mapEntry1.getValue().getClass() == String.class) {
            String v1 = (String) mapEntry1.getValue();
            String v2 = (String) mapEntry2.getValue();
	        return v2.compareTo(v1);
	    }
	    
	    System.out.println ("DescMapEntryComparator : Descending comparation for this class is not supported. " +
	            mapEntry1.getValue().getClass());
	    return 0;
	}
}
