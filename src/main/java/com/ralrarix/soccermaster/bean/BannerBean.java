/*
 * Holds the banner-image response. Code and Msg come from BaseBean, and Data lists the banners,
 * each with a title, an image URL, a link URL and a sort value.
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

/**
 * 广告图
 */
public class BannerBean extends BaseBean {

    /**
     * There is no setter, so outside this class the field can only be filled by reflection;
     * getData returns null until then.
     */
    private List<Banner> Data;

    public List<Banner> getData() {
        return Data;
    }

    public static class Banner {
        private String title;
        private String imageurl;
        private String linkurl;
        /**
         * Kept as given; nothing here orders the list by it.
         */
        private int sort;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }
}
