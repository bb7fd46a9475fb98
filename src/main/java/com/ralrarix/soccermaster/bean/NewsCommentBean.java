/*
 * Holds a news-comment response. On top of whatever BaseBean carries, it adds one CommentContent
 * payload, which holds a count and a list of DataList top-level comments. Each DataList may hold
 * its own list of ChildList replies. The three nested types are inner (non-static) classes, so
 * every instance is tied to an enclosing NewsCommentBean, and code outside the bean must create
 * them as outerBean.new DataList(). Every method here only reads or writes a field, and nothing
 * keeps count in step with the size of item.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class NewsCommentBean extends BaseBean {

    /**
     * Data is null until it is assigned, so callers must check it before reading count or item.
     */
    private CommentContent Data;

    public CommentContent getData() {
        return Data;
    }

    public void setData(CommentContent data) {
        Data = data;
    }

    public class CommentContent{
        /**
         * count is its own field and is not derived from item, so count and item.size() can
         * disagree.
         */
        private int count;
        /**
         * getItem returns this same list object, not a copy, so any edit a caller makes to the
         * list changes the bean.
         */
        private ArrayList<DataList> item;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<DataList> getItem() {
            return item;
        }

        public void setItem(ArrayList<DataList> item) {
            this.item = item;
        }
    }

    public class DataList{
        private int id;
        private int userid;
        private String nickname;
        private String createtime;
        private String replycontent;
        private String userface;
        /**
         * Holds the replies attached to this comment. It may be null, and like item, the getter
         * returns the stored list itself.
         */
        private ArrayList<ChildList> child;
        private int likecount;
        private int replycount;
        private int ishot = 0; // 0表示不是神评论，1表示是神评论
        private int hasDianZan = 0; // 0表示未点赞，1表示已经点赞了
        /**
         * isshow has no default or defined values here, so it starts at 0 like any unset int
         * field.
         */
        private int isshow;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The accessor is named getUserId while the field is userid. Anything that maps by field
         * name sees userid, and anything that maps by JavaBeans property name sees userId.
         */
        public int getUserId() {
            return userid;
        }

        public void setUserId(int userid) {
            this.userid = userid;
        }

        public String getNickName() {
            return nickname;
        }

        public void setNickName(String nickname) {
            this.nickname = nickname;
        }

        public String getUserFace() {
            return userface;
        }

        public void setUserFace(String userface) {
            this.userface = userface;
        }

        public String getCreateTime() {
            return createtime;
        }

        public void setCreateTime(String createtime) {
            this.createtime = createtime;
        }

        public String getReplyContent() {
            return replycontent;
        }

        public void setReplyContent(String replycontent) {
            this.replycontent = replycontent;
        }

        public int getLikeCount() {
            return likecount;
        }

        public void setLikeCount(int likecount) {
            this.likecount = likecount;
        }

        public int getReplyCount() {
            return replycount;
        }

        public void setReplyCount(int replycount) {
            this.replycount = replycount;
        }
        public int getIsShow() {
            return isshow;
        }

        public void setIsShow(int isshow) {
            this.isshow = isshow;
        }


        public ArrayList<ChildList> getChild() {
            return child;
        }

        public void setChild(ArrayList<ChildList> child) {
            this.child = child;
        }

        public int getIsHot() {
            return ishot;
        }

        public void setIsHot(int ishot) {
            this.ishot = ishot;
        }


        public int getHasDianZan() {
            return hasDianZan;
        }

        public void setHasDianZan(int hasDianZan) {
            this.hasDianZan = hasDianZan;
        }
    }

    /**
     * ChildList repeats most of the DataList fields but adds username and drops the counts, the
     * flags and the nested list, so replies cannot nest any further.
     */
    public class ChildList{
        private int id;
        private int userid;
        private String username;
        private String nickname;
        private String createtime;
        private String replycontent;
        private String userface;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userid;
        }

        public void setUserId(int userid) {
            this.userid = userid;
        }
        public String getUserName() {
            return username;
        }

        public void setUserName(String username) {
            this.username = username;
        }
        public String getNickName() {
            return nickname;
        }

        public void setNickName(String nickname) {
            this.nickname = nickname;
        }

        public String getUserFace() {
            return userface;
        }

        public void setUserFace(String userface) {
            this.userface = userface;
        }

        public String getCreateTime() {
            return createtime;
        }

        public void setCreateTime(String createtime) {
            this.createtime = createtime;
        }

        public String getReplyContent() {
            return replycontent;
        }

        public void setReplyContent(String replycontent) {
            this.replycontent = replycontent;
        }

    }
}
