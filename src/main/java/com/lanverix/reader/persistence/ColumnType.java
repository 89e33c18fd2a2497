package com.lanverix.reader.persistence;

/**
 * The ColumnType provides the column types for CSV columns.
 */
public final class ColumnType {

    /**
     * These codes are compared against ColumnDefinition.getColumnType results in BetweenPattern.
     */
    public static final int
            IP_ADDRESS = 0,
            TEXT = 1,
            INTEGER = 2,
            DATE_TIME = 3;

    private ColumnType() { }
}
