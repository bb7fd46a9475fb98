/*
 * Holds a news-list response. Data wraps the item list, and each item carries its id, column type,
 * list style, title, time, counts, duration and thumbnails. The nested types are static and expose
 * getters only, so from outside this class they can only be filled by reflection.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表(action 502, 收藏的新闻 action 108): Data.item 为新闻条目
 */
public class NewsListBean extends BaseBean {

    private NewsData Data;

    public NewsData getData() {
        return Data;
    }

    public static class NewsData {
        /**
         * Declared as ArrayList, not List, and the getter returns this list itself, so callers
         * that change it change the bean.
         */
        private ArrayList<DataList> item;

        public ArrayList<DataList> getItem() {
            return item;
        }
    }

    /**
     * 一条新闻. typeid 999 为轮播图新闻; listtype 为列表样式: 0 纯文字, 1 一张小图, 2 一张大图,
     * 3 三张小图, 4 视频(时长与播放次数), 5 专题(网页打开). createtime 格式 yyyy-MM-dd HH:mm:ss
     */
    public static class DataList {
        private int id;
        private int typeid;
        private int listtype;
        private String title;
        private String createtime;
        private int replycount;
        private int readcount;
        /**
         * Holds the duration text used with the video list style; kept raw.
         */
        private String duration;
        private List<Img> imglist;

        public int getId() {
            return id;
        }

        /**
         * The getter is spelled getTypeId while the field is typeid, so tools matching getters to
         * fields by name see different spellings.
         */
        public int getTypeId() {
            return typeid;
        }

        public int getListtype() {
            return listtype;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatetime() {
            return createtime;
        }

        public int getReplycount() {
            return replycount;
        }

        public int getReadcount() {
            return readcount;
        }

        public String getDuration() {
            return duration;
        }

        public List<Img> getImglist() {
            return imglist;
        }
    }

    /**
     * One thumbnail per image. List style 3 expects three in imglist, though nothing here checks
     * the count.
     */
    public static class Img {
        private String imgthumbnailurl;

        public String getImgthumbnailurl() {
            return imgthumbnailurl;
        }
    }
}
