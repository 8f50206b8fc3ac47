/*
 * Builds the product list adapter from two parsed rows and checks which ids it reports as selected
 * as rows' check boxes are clicked and edit mode is turned off. The ids come back comma-joined in
 * click order: clicking id 15 and then id 12 gives "15,12". Unchecking a row drops its id, and
 * leaving edit mode clears the whole selection.
 */
package com.ralrovel.spzs.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.Product2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductListAdapter3Test {

    @Test
    public void checkedRowsGiveTheirIdsUntilBatchEditIsCancelled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray rows = new JSONArray().put(new JSONObject().put("Id", 12).put("ProcTitle", "米酒"))
                .put(new JSONObject().put("Id", 15).put("ProcTitle", "果汁"));
        // Product2.parseList reads the rows from the "Result" array.
        ProductListAdapter3 adapter = new ProductListAdapter3(context, Product2.parseList(new JSONObject().put("Result", rows)));
        ListView parent = new ListView(context);
        // Edit mode is switched on before the rows are made, and the check boxes are clicked only
        // while it is on.
        adapter.setEditing(true);

        // Passing null as the recycled view makes each getView call build a fresh row, so each
        // check box belongs to its own position.
        CheckBox second = adapter.getView(1, null, parent).findViewById(R.id.cbSelect);
        second.performClick();
        CheckBox first = adapter.getView(0, null, parent).findViewById(R.id.cbSelect);
        first.performClick();
        assertEquals("15,12", adapter.getSelectedIds());

        second.performClick();
        // Clicking the checked box again unchecks it and removes 15, leaving only 12.
        assertEquals("12", adapter.getSelectedIds());

        adapter.setEditing(false);
        // After edit mode is turned off, no ids remain, not even the one still checked.
        assertEquals("", adapter.getSelectedIds());
    }
}
