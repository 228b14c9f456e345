/*
 * Set only through the constructor, with no setters, so a tree is built bottom-up: the children
 * first, then the parent that receives their list. The child list is stored as passed, not copied.
 */
package com.alvatec.ydb.model;

import java.util.List;

/**
 * 监测属性：名称、编码、单位及下级属性（如各相）
 */
public class AttributeModel {

    private String text;
    private String code;
    private String unit;
    private List<AttributeModel> child;

    public AttributeModel(String text, String code, String unit, List<AttributeModel> child) {
        this.text = text;
        this.code = code;
        this.unit = unit;
        this.child = child;
    }

    public String getText() {
        return text;
    }

    public String getCode() {
        return code;
    }

    public String getUnit() {
        return unit;
    }

    public List<AttributeModel> getChild() {
        return child;
    }
}
