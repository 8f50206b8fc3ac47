/*
 * Immutable second-level category entry carrying its id, name and parentId; values are set once at
 * construction and can only be read afterwards.
 */
package com.ralrovel.spzs.model;

/**
 * 二级行业分类（表 categoryII）
 */
public class SubCategory {

    private int id;
    private String name;
    private int parentId;

    public SubCategory(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
