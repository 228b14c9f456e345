/*
 * Gives TableView its row and column counts and the cell text of each row.
 */
package com.alvatec.ydb.ui.table;

/**
 * The cells of a TableView, row by row; row 0 is the header.
 */
public interface TableAdapter {

    int getRowCount();

    int getColumnCount();

    String[] getRow(int row);
}
