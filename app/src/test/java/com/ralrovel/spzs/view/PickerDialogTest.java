/*
 * Opens the area, channel and date pickers on a bare activity and records each answer in the
 * picked list through picked::add. The area picker needs the SQL data loaded first. Picking a
 * province replaces the list with that province's districts, and picking a district answers their
 * joined names. The channel picker answers nothing until some rows are checked.
 */
package com.ralrovel.spzs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.db.CategoryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pickers' rules: province -> its cities, a multi-choice answer as "[a, b]", dates up to today. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {
    /**
     * Each test gets a new activity and an empty list, because JUnit creates a new instance for
     * each test.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> picked = new ArrayList<String>();

    /**
     * The item's text is turned into its position, so the tests click by name rather than by
     * index.
     */
    private void click(ListDialog dialog, String item) {
        ListView list = dialog.listView;
        list.performItemClick(null, dialog.items.indexOf(item), 0);
    }

    @Test
    public void areaPickerListsTheChosenProvincesCities() {
        // The area data comes from the SQL file, which must run before the picker reads provinces.
        new CategoryDatabase(activity).executeSqlFile("ralrovel_spzs.sql");
        AreaPickerDialog dialog = new AreaPickerDialog(activity, R.style.loading_dialog, picked::add);
        dialog.show();
        // Picking a province swaps the items for that province's districts; the next two checks
        // show one present and one from another province absent.
        click(dialog, "北京市");
        assertTrue(dialog.items.contains("海淀区"));
        assertTrue(!dialog.items.contains("徐汇区"));
        click(dialog, "海淀区");
        // The answer joins province and district into one string.
        assertEquals("[北京市海淀区]", picked.toString());
        // the agents' area popup, reset halfway, starts again from the provinces
        AreaPopupWindow popup = new AreaPopupWindow(activity, picked::add);
        // onItemClick is called directly with null views; only the position is used.
        popup.onItemClick(null, null, popup.items.indexOf("北京市"), 0);
        popup.reset();
        popup.onItemClick(null, null, popup.items.indexOf("上海市"), 0);
        popup.onItemClick(null, null, popup.items.indexOf("徐汇区"), 0);
        assertEquals("[北京市海淀区, 上海市徐汇区]", picked.toString());
    }

    @Test
    public void channelPickerAnswersTheCheckedNames() {
        ChannelPickerDialog dialog = new ChannelPickerDialog(activity, R.style.loading_dialog, picked::add);
        dialog.show();
        // With no rows checked, confirming adds no answer.
        dialog.onClick(null);
        assertTrue(picked.isEmpty());
        dialog.listView.setItemChecked(0, true);
        dialog.listView.setItemChecked(2, true);
        dialog.onClick(null);
        // Rows 0 and 2 are checked, and the single answer is one string listing both names in "[a,
        // b]" form.
        assertEquals("[商超, 批发市场]", picked.get(0));
    }

    @Test
    public void datePickerTakesMonthsFromOneAndStopsAtToday() {
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(activity, 0, null, 2020, 3, 15);
        // The dialog takes month 3 counting from one, and the DatePicker stores it zero-based as
        // 2.
        assertEquals(2, dialog.getDatePicker().getMonth());
        // The latest selectable date is no later than the moment of the check.
        assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
    }
}
