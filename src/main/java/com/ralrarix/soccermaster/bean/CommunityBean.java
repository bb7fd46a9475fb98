/*
 * Holds the community-section response: Data lists the categories, and each category carries its
 * circles with their post and follower counts and an icon URL.
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

/**
 * 社区版块: 每个分类下有若干圈子
 */
public class CommunityBean extends BaseBean {

    /**
     * Getter only, so from outside this class the field can only be filled by reflection.
     */
    private List<Community> Data;

    public List<Community> getData() {
        return Data;
    }

    /**
     * Community and CommunityItem are inner, not static, classes, so each instance is tied to an
     * enclosing CommunityBean; code that creates one needs an outer instance.
     */
    public class Community {
        private int id;
        private String name;
        private List<CommunityItem> cirlist;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<CommunityItem> getCirlist() {
            return cirlist;
        }
    }

    public class CommunityItem {
        private int id;
        private String name;
        private int postcount;
        private int followcount;
        private String faceurl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPostcount() {
            return postcount;
        }

        public int getFollowcount() {
            return followcount;
        }

        public String getFaceurl() {
            return faceurl;
        }
    }
}
