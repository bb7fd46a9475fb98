/*
 * Holds the news-column response: Data lists the columns, each exposing only an id and a name
 * through getters.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

/**
 * 新闻栏目(action 24): Data 为栏目列表, 每项有 id 与 name
 */
public class NewsTypeBean extends BaseBean {

    private ArrayList<DataList> Data;

    public ArrayList<DataList> getData() {
        return Data;
    }

    /**
     * Shares the name DataList with NewsListBean's nested class; write NewsTypeBean.DataList when
     * both are in scope.
     */
    public static class DataList {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
