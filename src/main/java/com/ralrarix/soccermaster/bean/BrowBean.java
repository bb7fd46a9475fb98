/*
 * Mutable holder for one comment emoticon. It has only the default constructor, so each field is 0
 * or null until its setter is called.
 */
package com.ralrarix.soccermaster.bean;

import android.graphics.Bitmap;

/**
 * 评论表情: id 为表情图片资源, code 为输入框中的标记 "[#l_NNN]", name 为图片名,
 * image 为发送时替换成的 img 标签, bitmap 为缩放后的图片缓存
 */
public class BrowBean {

    private int id;
    private String code;
    private String name;
    private String image;
    private Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * name has a setter but no getter, so nothing outside this class reads it back.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The Bitmap reference is stored as given; this class neither creates nor recycles it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
