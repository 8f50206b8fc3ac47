/*
 * Opens a local SQLite database with an area table and three category levels, each row holding an
 * id, a name and, except in the top level, a parentId. onCreate creates only empty tables; rows
 * come from SQL files in assets, run through executeSqlFile. tableExists lets a caller check for a
 * table first. The three getters read one category level each, ordered by id, into model objects.
 */
package com.ralrovel.spzs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrovel.spzs.model.Category;
import com.ralrovel.spzs.model.Product;
import com.ralrovel.spzs.model.SubCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地的行业分类和地区数据库，数据由 assets 中的 SQL 文件载入
 */
public class CategoryDatabase extends SQLiteOpenHelper {

    /**
     * Used to open asset files in executeSqlFile.
     */
    private Context context;

    public CategoryDatabase(Context context) {
        // Database file "ralrovel_spzs.db" at schema version 1.
        super(context, "ralrovel_spzs.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE area (id INTEGER PRIMARY KEY, name TEXT, parentId INTEGER)");
        db.execSQL("CREATE TABLE categoryI (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE categoryII (id INTEGER PRIMARY KEY, name TEXT, parentId INTEGER)");
        db.execSQL("CREATE TABLE categoryIII (id INTEGER PRIMARY KEY, name TEXT, parentId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // The first call creates the file and runs onCreate when the database does not exist yet.
        return getWritableDatabase();
    }

    public boolean tableExists(String table) {
        // The table name is bound as a parameter. The result is true when sqlite_master lists a
        // table with that name.
        Cursor cursor = getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * 执行 assets 中的 SQL 文件（每条语句以行尾的分号结束，"--" 开头的行为注释）
     */
    public void executeSqlFile(String fileName) {
        SQLiteDatabase db = getDatabase();
        // All statements run in one transaction. If an IOException occurs, success is never
        // marked, so endTransaction rolls everything back. An SQLException from execSQL is not
        // caught, but the finally block still rolls back before it propagates.
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            StringBuilder sql = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A whole line is skipped only when its trimmed text starts with "--". A "--"
                // placed after SQL on the same line is passed to SQLite as is.
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                // Lines collect until one ends with ";". For example, "INSERT ... VALUES (1,"
                // followed by "'x');" runs as a single statement. Text after the last semicolon
                // never runs.
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public List<Category> getCategories() {
        List<Category> list = new ArrayList<Category>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, name FROM categoryI ORDER BY id", null);
        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT order: 0 is id, 1 is name.
            list.add(new Category(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public List<SubCategory> getSubCategories() {
        List<SubCategory> list = new ArrayList<SubCategory>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, name, parentId FROM categoryII ORDER BY id", null);
        while (cursor.moveToNext()) {
            // The third column, parentId, is passed into each model object along with the id and
            // name.
            list.add(new SubCategory(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return list;
    }

    public List<Product> getProducts() {
        List<Product> list = new ArrayList<Product>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, name, parentId FROM categoryIII ORDER BY id", null);
        while (cursor.moveToNext()) {
            list.add(new Product(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return list;
    }
}
