/*
 * Runs the first-start data load twice against the category database, then checks counts from a
 * fresh instance. The "area" table exists before the SQL file has ever run. Reloading the same
 * file must not duplicate rows. Category, sub-category, product and top-level area counts, plus
 * one type-code lookup, confirm what was loaded.
 */
package com.ralrovel.spzs.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;


import com.ralrovel.spzs.model.InvestmentProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryDatabaseTest {

    @Test
    public void firstStartLoadsCategoriesAndAreas() {
        Context context = RuntimeEnvironment.getApplication();
        // SplashActivity's first start, twice: the data file reloads the same rows
        for (int start = 0; start < 2; start++) {
            CategoryDatabase db = new CategoryDatabase(context);
            // The table exists right after construction, even on the first pass before any SQL has
            // run.
            assertTrue(db.tableExists("area"));
            db.executeSqlFile("ralrovel_spzs.sql");
        }
        CategoryDatabase db = new CategoryDatabase(context);
        // A count of 14 after two loads proves the second run replaced the rows rather than adding
        // to them.
        assertEquals(14, db.getCategories().size());
        assertEquals("酒类", db.getCategories().get(0).getName());
        assertEquals(10, db.getSubCategories().get(0).getParentId());
        assertEquals(90, db.getProducts().size());
        // Areas with parentId 0 are the top level, of which there are 34.
        assertEquals(34, DatabaseUtils.queryNumEntries(db.getDatabase(), "area", "parentId = 0"));
        // getTypeName looks up the type code in the loaded data.
        assertEquals("浓香型白酒", InvestmentProduct.getTypeName(context, "1010100"));
    }
}
