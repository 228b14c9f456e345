/*
 * Rebuilds a TableLayout from a TableAdapter. Each setAdapter call drops the old rows and makes
 * one TableRow per adapter row, filled with centred, padded TextViews, and styles row 0 apart from
 * the rest.
 */
package com.alvatec.ydb.ui.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * A grid of the adapter's cells, stretched to the width, the header row in bold on a grey ground.
 */
public class TableView extends TableLayout {

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every column takes a share of the spare width, so a narrow table still fills the view.
        setStretchAllColumns(true);
    }

    public void setAdapter(TableAdapter adapter) {
        // Old rows are dropped, so calling setAdapter again replaces the table instead of adding
        // to it.
        removeAllViews();
        // 8dp turned into pixels for the display; at a density of 2 the padding is 16 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getRowCount(); i++) {
            String[] cells = adapter.getRow(i);
            TableRow row = new TableRow(getContext());
            if (i == 0) {
                row.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
            for (int j = 0; j < adapter.getColumnCount(); j++) {
                TextView cell = new TextView(getContext());
                // Rows may be short. A row with fewer cells than getColumnCount is filled with
                // empty cells, and cells past that count are never shown.
                cell.setText(j < cells.length ? cells[j] : "");
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(padding, padding, padding, padding);
                cell.setTextColor(Color.parseColor("#333333"));
                if (i == 0) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row.addView(cell);
            }
            addView(row);
        }
    }
}
