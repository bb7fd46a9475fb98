/*
 * Adds an untyped Data field to BaseBean, so callers must check and cast whatever Data holds.
 */
package com.ralrarix.soccermaster.bean;

public class NewsBean extends BaseBean{

    private Object Data;

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }

}
