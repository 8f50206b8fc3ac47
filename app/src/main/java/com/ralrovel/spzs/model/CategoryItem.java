/*
 * Mutable holder for one left-hand category row on the project page: an id, a display name, the
 * sub-category names and a decoded icon, all filled in by the caller through setters.
 */
package com.ralrovel.spzs.model;

import android.graphics.Bitmap;

/**
 * 项目页左侧的分类列表项
 */
public class CategoryItem {

    private int id;
    private String name;
    // 二级分类名称，空格分隔
    private String subCategories;
    /**
     * Kept as a decoded Bitmap, so each item holds the image in memory for as long as the item
     * itself is referenced.
     */
    private Bitmap icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(String subCategories) {
        this.subCategories = subCategories;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
