/*
 * A first-level industry category (id and name) with two ways to find an id by name: a scan of an
 * in-memory list, or a query on the categoryI table. Both return -1 when nothing matches.
 */
package com.ralrovel.spzs.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 一级行业分类（表 categoryI）
 */
public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * 按名称查分类ID，找不到时为 -1
     */
    public static int getIdByName(List<Category> categories, String name) {
        for (Category category : categories) {
            // The first match wins when names repeat. Each category in the list must have a
            // non-null name.
            if (category.name.equals(name)) {
                return category.id;
            }
        }
        return -1;
    }

    public static int idOf(SQLiteDatabase db, String name) {
        // The name is bound as a query argument rather than pasted into the SQL.
        Cursor cursor = db.rawQuery("SELECT id FROM categoryI WHERE name = ?", new String[]{name});
        // Only the first row is read if several rows share the name; the cursor is closed before
        // returning.
        int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
