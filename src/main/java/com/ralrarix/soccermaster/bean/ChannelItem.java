package com.ralrarix.soccermaster.bean;

import java.io.Serializable;

/**
 * 赛事频道: one tournament tab of the matches page, stored by ChannelManage.
 */
public class ChannelItem implements Serializable {

    /**
     * The tournament id (UniqueTournamentId).
     */
    private int id;
    private String name;
    /**
     * Position in its list, and 1 for a user channel (a tab), 0 for an other channel. Both are
     * set by ChannelManage when it saves a list.
     */
    private int orderId;
    private int selected;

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

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
