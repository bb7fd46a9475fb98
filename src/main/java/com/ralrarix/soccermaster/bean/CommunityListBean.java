/*
 * Holds one circle's post-list response. Data carries the circle header (name, icon, post and
 * follow counts) and its posts, and each post carries its own thumbnails. Every nested type
 * exposes getters only and is an inner class tied to an enclosing CommunityListBean.
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

/**
 * 圈子的帖子列表, 带圈子的名称、图标与帖子数、关注数
 */
public class CommunityListBean extends BaseBean {

    private CommunityList Data;

    public CommunityList getData() {
        return Data;
    }

    public class CommunityList {
        private String name;
        private String faceurl;
        private int postcount;
        private int followcount;
        private List<CommunityContent> item;

        public String getName() {
            return name;
        }

        public String getFaceurl() {
            return faceurl;
        }

        public int getPostcount() {
            return postcount;
        }

        public int getFollowcount() {
            return followcount;
        }

        public List<CommunityContent> getItem() {
            return item;
        }
    }

    /**
     * One post in the list, with its author, counts, summary and thumbnails. count is a separate
     * field from replycount and likecount.
     */
    public class CommunityContent {
        private int id;
        private boolean istop;
        private String title;
        private String userface;
        private String nickname;
        /**
         * Kept as the raw string from the response; nothing here parses it.
         */
        private String createtime;
        private int replycount;
        private int likecount;
        private String summary;
        private int count;
        /**
         * Each entry wraps only a thumbnail URL; nothing here limits how many a post has.
         */
        private List<ImgInfo> imglist;

        public int getId() {
            return id;
        }

        /**
         * Named istop rather than getIstop or isIstop, so tools that derive bean properties from
         * the is/get prefix see a property named top, not istop.
         */
        public boolean istop() {
            return istop;
        }

        public String getTitle() {
            return title;
        }

        public String getUserface() {
            return userface;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCreatetime() {
            return createtime;
        }

        public int getReplycount() {
            return replycount;
        }

        public int getLikecount() {
            return likecount;
        }

        public String getSummary() {
            return summary;
        }

        public int getCount() {
            return count;
        }

        public List<ImgInfo> getImglist() {
            return imglist;
        }
    }

    /**
     * Wraps a single thumbnail URL string.
     */
    public class ImgInfo {
        private String imgthumbnailurl;

        public String getImgthumbnailurl() {
            return imgthumbnailurl;
        }
    }
}
