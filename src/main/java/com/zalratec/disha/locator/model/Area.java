/*
 * Plain holder for one level of the place hierarchy, filled only through the four-argument
 * constructor because there are no setters. The type number and parent id link states, districts
 * and tehsils into a tree.
 */
package com.zalratec.disha.locator.model;

/**
 * A state (type 1), district (type 2) or tehsil (type 3); parent is the id of the area one level
 * up, -1 for a state.
 */
public class Area {
    private Integer id;
    private String name;
    private Integer type;
    private Integer parent;

    public Area() {
    }

    public Area(Integer id, String name, Integer type, Integer parent) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.parent = parent;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public Integer getParent() {
        return parent;
    }
}
