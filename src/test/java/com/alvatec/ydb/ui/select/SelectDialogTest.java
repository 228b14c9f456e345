/*
 * Builds SelectItem trees from different item views, shows them in a SelectDialog under
 * Robolectric, clicks rows or their check boxes, and asserts both the dialog's selected items and
 * what the rows show. The dialog's list changes its children on expand and collapse, so after such
 * a click the tests read the rows again through rows(). Selections and labels are turned into
 * strings such as "[A相, B相]" so that order and content are compared in one assertion.
 */
package com.alvatec.ydb.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatec.ydb.R;
import com.alvatec.ydb.ui.select.item.CheckBoxItemView;
import com.alvatec.ydb.ui.select.item.CheckableItemView;
import com.alvatec.ydb.ui.select.item.ExpandableItemView;
import com.alvatec.ydb.ui.select.item.PlainItemView;
import com.alvatec.ydb.ui.select.tree.SelectDialog;
import com.alvatec.ydb.ui.select.tree.SelectItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The selection rules of the item views in a SelectDialog, as the analysis screens build them. */
@RunWith(RobolectricTestRunner.class)
public class SelectDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The attribute picker: one choice at most, whether or not the dialog allows several. */
    @Test
    public void plainRowsAllowOneChoice() {
        SelectItem root = SelectItem.createRoot();
        for (String name : new String[]{"流量", "温度", "压力"}) {
            root.addChildren(new SelectItem(name).setItemView(new PlainItemView(context)));
        }
        // Checked before the dialog is built; the assertion below shows the first row's box starts
        // ticked from the item's state.
        root.getChildren().get(0).setChecked(true);
        // Multi-select is on here, yet the clicks below keep at most one plain row chosen.
        SelectDialog dialog = dialog(root, true);
        List<View> rows = rows(dialog);
        assertTrue(box(rows.get(0)).isChecked());

        // Clicking another row moves the choice: the selection goes from [流量] to [温度] and the
        // first box clears.
        rows.get(1).performClick();
        assertEquals("[温度]", selected(dialog));
        assertTrue(!box(rows.get(0)).isChecked() && box(rows.get(1)).isChecked());

        // Clicking the chosen row again unchecks it, leaving nothing selected rather than keeping
        // one.
        rows.get(1).performClick();
        assertEquals("[]", selected(dialog));
    }

    /**
     * The monitor tree: a parent row expands and collapses, a leaf row checks, one monitor at any
     * depth; a checked monitor in a collapsed branch still counts.
     */
    @Test
    public void treeRowsExpandAndAllowOneMonitor() {
        SelectItem root = SelectItem.createRoot();
        SelectItem main = new SelectItem("总水表").setItemView(new ExpandableItemView(context));
        main.addChildren(new SelectItem("车间水表").setItemView(new ExpandableItemView(context)));
        main.addChildren(new SelectItem("生活水表").setItemView(new ExpandableItemView(context)));
        root.addChildren(main);
        root.addChildren(new SelectItem("备用水表").setItemView(new ExpandableItemView(context)));
        main.getChildren().get(0).setChecked(true);
        SelectDialog dialog = dialog(root, false);
        List<View> rows = rows(dialog);
        // Collapsed at first, only the top level shows (总水表, 备用水表), while the hidden 车间水表 is still
        // reported as selected.
        assertEquals(2, rows.size());
        assertEquals("[车间水表]", selected(dialog));
        assertEquals(R.drawable.ic_expand_more, icon(rows.get(0)));
        // A top-level leaf hides its icon entirely (GONE); after expansion a child leaf's icon is
        // INVISIBLE instead.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.select_item_icon).getVisibility());

        // A parent row click expands; the list now holds four rows, so they are read again.
        rows.get(0).performClick();
        rows = rows(dialog);
        assertEquals("[总水表, 车间水表, 生活水表, 备用水表]", labels(rows));
        assertEquals(R.drawable.ic_expand_less, icon(rows.get(0)));
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.select_item_icon).getVisibility());
        assertTrue(rows.get(1).getPaddingLeft() > rows.get(0).getPaddingLeft());
        assertTrue(box(rows.get(1)).isChecked());

        // Row 3 is 备用水表; choosing it clears 车间水表 in the other branch, as only one monitor is
        // allowed.
        rows.get(3).performClick();
        assertEquals("[备用水表]", selected(dialog));
        assertTrue(!box(rows.get(1)).isChecked());
        // The parent's own box, not its row, selects the parent itself; a row click would collapse
        // it, as the next step shows.
        box(rows.get(0)).performClick();
        assertEquals("[总水表]", selected(dialog));

        rows.get(0).performClick();
        assertEquals(2, rows(dialog).size());
    }

    /**
     * The electrical attributes: several phases of one group, a group's box checks all its
     * phases, a phase of another group clears the first group, unticking one phase keeps the
     * others, and a checked group keeps its phases when it is expanded.
     */
    @Test
    public void phasesOfOneGroupAllowSeveral() {
        SelectItem root = SelectItem.createRoot();
        group(root, "负荷", "A相", "B相", "总");
        group(root, "电流", "Ia", "Ib");
        SelectDialog dialog = dialog(root, true);
        // The second group is expanded first, at index 1, so that the first group's index 0 does
        // not move; expanding 负荷 first would push 电流 to index 4.
        rows(dialog).get(1).performClick();
        rows(dialog).get(0).performClick();
        List<View> rows = rows(dialog);
        assertEquals("[负荷, A相, B相, 总, 电流, Ia, Ib]", labels(rows));

        rows.get(1).performClick();
        rows.get(2).performClick();
        assertEquals("[A相, B相]", selected(dialog));
        // Row 5 is Ia of 电流; choosing it clears both phases of 负荷.
        rows.get(5).performClick();
        assertEquals("[Ia]", selected(dialog));
        assertTrue(!box(rows.get(1)).isChecked() && !box(rows.get(2)).isChecked());

        // The group's box ticks all three of its phases and clears Ia from the other group.
        box(rows.get(0)).performClick();
        assertEquals("[A相, B相, 总]", selected(dialog));
        assertTrue(box(rows.get(3)).isChecked() && !box(rows.get(5)).isChecked());
        // A row click on A相 unticks only that phase, leaving B相 and 总.
        rows.get(1).performClick();
        assertEquals("[B相, 总]", selected(dialog));

        // a group checked while collapsed, then expanded
        root = SelectItem.createRoot();
        group(root, "负荷", "A相", "B相", "总");
        dialog = dialog(root, true);
        // The group box is ticked while collapsed (row 0); the row click after it expands the
        // group, and row 3 is then 总.
        box(rows(dialog).get(0)).performClick();
        rows(dialog).get(0).performClick();
        assertEquals("[A相, B相, 总]", selected(dialog));
        assertTrue(box(rows(dialog).get(3)).isChecked());
    }

    private void group(SelectItem root, String name, String... phases) {
        SelectItem group = new SelectItem(name).setItemView(new CheckableItemView(context));
        for (String phase : phases) {
            group.addChildren(new SelectItem(phase).setItemView(new CheckBoxItemView(context)));
        }
        root.addChildren(group);
    }

    /**
     * Sets the dialog up the way every test needs: multi-select as asked, check boxes shown for
     * box() to find, and getView() called so the rows exist before rows() reads them.
     */
    private static SelectDialog dialog(SelectItem root, boolean multiSelect) {
        SelectDialog dialog = new SelectDialog(RuntimeEnvironment.getApplication(), root);
        dialog.setMultiSelect(multiSelect);
        dialog.setShowCheckbox(true);
        dialog.getView();
        return dialog;
    }

    private static List<View> rows(SelectDialog dialog) {
        // Takes the list to be the first child of the dialog's root view; each call reads the rows
        // as they are at that moment.
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String labels(List<View> rows) {
        List<CharSequence> out = new ArrayList<>();
        for (View row : rows) {
            out.add(((TextView) row.findViewById(R.id.select_item_label)).getText());
        }
        return out.toString();
    }

    private static String selected(SelectDialog dialog) {
        List<Object> out = new ArrayList<>();
        for (SelectItem item : dialog.getSelectedItems()) {
            out.add(item.getLabel());
        }
        return out.toString();
    }

    private static CheckBox box(View row) {
        return row.findViewById(R.id.select_item_checkbox);
    }

    private static int icon(View row) {
        // Robolectric's shadow records the resource id a drawable was created from, so the icon
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.select_item_icon)).getDrawable()).getCreatedFromResId();
    }
}
