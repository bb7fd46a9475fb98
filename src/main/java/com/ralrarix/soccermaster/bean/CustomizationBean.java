/*
 * One row of the my-customization list, with a name, a type code, an id and a selection flag, each
 * mutable through a setter.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 我的定制列表中的一行: type 0 标题, 1 赛事, 2 无数据, 3 球队
 */
public class CustomizationBean {

    private String name;
    private int type;
    private int id;
    private boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is setIsSelect while the getter is isSelect, so bean tools pairing them by name
     * see two different properties.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
