/*
 * Immutable third-level category entry: id, name and the id of its parent, all fixed by the
 * constructor and exposed only through getters.
 */
package com.ralrovel.spzs.model;

/**
 * 三级行业分类（表 categoryIII）
 */
public class Product {

    private int id;
    private String name;
    private int parentId;

    public Product(int id, String name, int parentId) {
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
