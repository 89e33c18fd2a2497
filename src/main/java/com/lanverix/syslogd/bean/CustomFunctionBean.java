/*
 * Holds three string arrays, functions to invoke plus two column lists, each parsed from
 * comma-separated text and exposed through plain getters and setters.
 */
package com.lanverix.syslogd.bean;

/**
 * One CustomFunctionBean define a series of operations that will take place in a predefined order to a normalized log.
 */
public class CustomFunctionBean {
    private String[] invokeFunctions;
    private String[] storeColumns;
    private String[] saveColumns;

    /**
     * Each argument is split on commas, so "a,b" becomes {"a","b"}. A trailing comma adds no
     * element, an empty string gives one empty element, and a null argument throws
     * NullPointerException.
     */
    public CustomFunctionBean(String invoke_functions, String store_columns, String save_columns) {
        invokeFunctions = new String[0];
        storeColumns = new String[0];
        saveColumns = new String[0];

        setInvoke_functions(invoke_functions.split(","));
        setStore_columns(store_columns.split(","));
        setSave_columns(save_columns.split(","));
    }

    public String[] getInvoke_functions() {
        return invokeFunctions;
    }

    public void setInvoke_functions(String[] invokeFunction) {
        // Keeps the caller's array itself, so later changes to it show through the getter.
        this.invokeFunctions = invokeFunction;
    }

    public String[] getStore_columns() {
        return storeColumns;
    }

    public void setStore_columns(String[] storeColumn) {
        this.storeColumns = storeColumn;
    }

    public String[] getSave_columns() {
        return saveColumns;
    }

    public void setSave_columns(String[] saveColumn) {
        this.saveColumns = saveColumn;
    }
}
