/*
 * One node of the monitor-point tree, with an id, a label and its sub-nodes.
 */
package com.alvatec.ydb.model;

import java.util.List;

/**
 * 监测点树的节点
 */
public class MonitorModel {

    private int id;
    private String text;
    private List<MonitorModel> children;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<MonitorModel> getChildren() {
        return children;
    }

    /**
     * A null list and an empty list both count as a leaf, so data that omits children and data
     * that sends [] are treated alike.
     */
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }
}
