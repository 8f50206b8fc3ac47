/*
 * Serializable product model built from JSON, whose category code is turned into a display name
 * through a local category database. fromJson maps keys such as "ProcTitle" and "TypeList" onto
 * fields. parseList does this for each element of "Result" and also fills typeName through
 * getTypeName, the only place in this class that sets it. getTypeName picks a table from the
 * length of the code and queries it with the last part of the code.
 */
package com.ralrovel.spzs.model;

import android.content.Context;
import android.database.Cursor;

import com.ralrovel.spzs.db.CategoryDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 招商产品（字段名与发布产品 SAVEPRODUCT 的参数一致）
 */
public class InvestmentProduct implements Serializable {

    private int productId;
    private int userId;
    private String name;
    private String imagePath;
    private String description;
    private String standard;
    private String companyName;
    private String typeId;
    /**
     * Null for products built with fromJson alone; only parseList fills it.
     */
    private String typeName;
    // 1 参与竞价
    private int bidState;
    private int price;

    public static InvestmentProduct fromJson(JSONObject o) {
        InvestmentProduct product = new InvestmentProduct();
        product.productId = o.optInt("Id");
        product.userId = o.optInt("UserId");
        product.name = o.optString("ProcTitle");
        product.imagePath = o.optString("ProcPic");
        product.description = o.optString("ProcDesc");
        product.standard = o.optString("Params");
        product.companyName = o.optString("CompanyName");
        // The raw category code, whose length gives its level in getTypeName.
        product.typeId = o.optString("TypeList");
        product.bidState = o.optInt("BidStatus");
        product.price = o.optInt("Px");
        return product;
    }

    public static List<InvestmentProduct> parseList(Context context, JSONObject json) {
        List<InvestmentProduct> list = new ArrayList<InvestmentProduct>();
        JSONArray array = json.optJSONArray("Result");
        for (int i = 0; array != null && i < array.length(); i++) {
            InvestmentProduct product = fromJson(array.optJSONObject(i));
            // One database query per list element.
            product.typeName = getTypeName(context, product.typeId);
            list.add(product);
        }
        return list;
    }

    /**
     * 分类代码对应的分类名称（代码为一级2位、二级2位、三级3位的拼接）
     */
    public static String getTypeName(Context context, String typeId) {
        String table = null;
        String id = typeId;
        // The code's length picks the level. Length 2 uses categoryI with the whole code. Length 4
        // uses categoryII with the last two characters. Length 7 uses categoryIII with the last
        // three. For example, "0102005" queries categoryIII for "005".
        if (typeId != null && typeId.length() == 2) {
            table = "categoryI";
        } else if (typeId != null && typeId.length() == 4) {
            table = "categoryII";
            id = typeId.substring(2);
        } else if (typeId != null && typeId.length() == 7) {
            table = "categoryIII";
            id = typeId.substring(4);
        }
        // Returned as "" for null codes, lengths other than 2, 4 or 7, and codes with no matching
        // row.
        String name = "";
        if (table != null) {
            // The table name is always one of the three constants above, and the id is bound as a
            // query argument.
            Cursor cursor = new CategoryDatabase(context).getDatabase()
                    .rawQuery("SELECT name FROM " + table + " WHERE id = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    public int getProductId() {
        return productId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDescription() {
        return description;
    }

    public String getStandard() {
        return standard;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getProductTypeId() {
        return typeId;
    }

    public String getProductType() {
        return typeName;
    }

    public int getBidState() {
        return bidState;
    }

    public int getPrice() {
        return price;
    }
}
