/*
 * Holds an image-news detail response. On top of BaseBean, it carries a NewsDetail with a reply
 * count, an isfavor flag and a list of Imglist entries. Each Imglist describes one image by id,
 * caption text, name and three URLs. NewsDetail and Imglist are inner classes, so they can only be
 * created with an enclosing NewsImageDetailBen.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class NewsImageDetailBen extends BaseBean{

    private NewsDetail Data;

    public NewsDetail getData() {
        return Data;
    }

    public void setData(NewsDetail data) {
        Data = data;
    }

    public class NewsDetail{
        private int replycount;
        /**
         * isfavor is kept as an int rather than a boolean, so callers compare it against numbers.
         */
        private int isfavor;
        private ArrayList<Imglist> imglist;

        public int getReplyCount() {
            return replycount;
        }

        public void setReplyCount(int replycount) {
            this.replycount = replycount;
        }

        public int getIsFavor() {
            return isfavor;
        }

        public void setIsFavor(int isfavor) {
            this.isfavor = isfavor;
        }

        /**
         * Returns the stored list itself, which may be null when no images were set.
         */
        public ArrayList<Imglist> getImglist() {
            return imglist;
        }

        public void setImglist(ArrayList<Imglist> imglist) {
            this.imglist = imglist;
        }
    }

    /**
     * Each Imglist holds its full-size, link and thumbnail URLs as plain strings, and none of them
     * are checked or parsed.
     */
    public class Imglist{
        private int id;
        private String content;
        private String imagename;
        private String imageurl;
        private String linkurl;
        private String thumbnailurl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImagename() {
            return imagename;
        }

        public void setImagename(String imagename) {
            this.imagename = imagename;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setiImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setiLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getThumbnailurl() {
            return thumbnailurl;
        }

        public void setiThumbnailurl(String thumbnailurl) {
            this.thumbnailurl = thumbnailurl;
        }

    }

}
