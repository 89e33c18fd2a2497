package com.lanverix.syslogd.util.snmp;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps dotted integer OIDs to values through nested HashMaps, one level per OID component.
 */
public class Trie {

    public static final String NON_PRIORITY_OID = "OTHER";

    /**
     * The starting node for this <CODE>Trie</CODE>.
     */
    private HashMap<Integer, Object> root;

    /**
     * Creates a new instance of <CODE>Trie</CODE>.
     */
    public Trie() {
        root = new HashMap<Integer, Object>();
    }

    /**
     * Get the object that is located at the end of the path of the input OID.
     *
     * @param key
     * OID for which requested object will be located.
     * @return The object that is located at the end
     * of the path of the input OID.
     */
    public Object get(String key) {
        // Components must parse as integers, otherwise NumberFormatException is thrown. Lookup
        // stops at the first value that is not a map, so a key longer than a stored OID returns
        // that OID's value as a prefix match.
        return lookup(toIntegerArray(key.split("\\.")), root, 0);
    }

    /**
     * Traverse this <CODE>Trie</CODE> according to the input <CODE>key</CODE>
     * until we reach a non-map value and return it; else null.
     *
     * @param key an array of integers that are parts of OID
     * @param map a map where to perform lookup
     * @param index index of the current key part
     * @return the found object; else null.
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    protected Object lookup(Integer key[], Map<Integer, Object> map, int index) {

        // A key that is a strict prefix of a stored path ends on a map: nothing is found there.
        if (index == key.length) {
            return null;
        }
        Object obj = map.get(key[index]);

        if (obj != null) {
            if (obj instanceof Map) {
                return lookup(key, (Map<Integer, Object>) obj, index + 1);
            }
            return obj;
        }

        return null;
    }

    /**
     * Convenience method that parses the dotted OID <CODE>key</CODE>
     * into an Integer[] and stores <CODE>value</CODE> under it.
     *
     * @param key an OID string
     * @param value a value connected to the OID
     */
    public void put(String key, Object value) {
        insert(toIntegerArray(key.split("\\.")), root, 0, value);

    }

    /**
     * Recursively placing the key and a search expression in
     * this <CODE>Trie</CODE>.
     *
     * @param key an array of integers that are parts of OID
     * @param map a map where to perform insert
     * @param index the parameter used to find what part
     * <B>(if key1, key2, key3 for X.Y.Z, then it is key1, key2 or key3)</B> of OID
     * is insterted into this <CODE>Trie</CODE>.
     * @param value a value connected to the OID
     */
    @SuppressWarnings("unchecked")
    protected void insert(Integer key[], Map<Integer, Object> map, int index, Object value) {

        Map<Integer, Object> tmp;

        if ((index + 1) != key.length) {

            try {

                Object obj = map.get(key[index]);

                // A value already stored at an inner component is replaced by a new map, so
                // putting 1.2.3 after 1.2 discards the value at 1.2.
                if (map.containsKey(key[index]) && obj instanceof Map) {
                    tmp = (Map<Integer, Object>) obj;
                } else {
                    tmp = new HashMap<Integer, Object>();
                    map.put(key[index], tmp);
                }

                insert(key, tmp, index + 1, value);

            } catch (Exception Ex) {
            }

        } else {
            map.put(key[index], value);
        }
    }

    /**
     * If this <CODE>Trie</CODE> is not empty, then clear the map.
     */
    public synchronized void clear() {
        if (!root.isEmpty()) {
            root.clear();
        }
    }

    /**
     * Convenient method for converting an array of Strings into an array of Integers.
     *
     * @param arr an array of Strings that will be converted to an array of Integers
     * @return an array of Integers
     */
    private Integer[] toIntegerArray(String[] arr) {
        if (arr != null) {
            Integer[] ret = new Integer[arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret[i] = Integer.parseInt(arr[i]);
            }
            return ret;
        }
        return null;
    }
}
