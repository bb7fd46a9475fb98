/*
 * Declares a cache store for channel records: entries are added from a ChannelItem, and removed,
 * updated, listed or fetched one at a time by a where clause and its argument values.
 */
package com.ralrarix.soccermaster.utils.db.dao;

import android.content.ContentValues;

import com.ralrarix.soccermaster.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

    public boolean addCache(ChannelItem channelItem);

    public boolean deleteCache(String where, String[] whereValue);

    public boolean updateCache(ContentValues cv, String where, String[] whereValue);

    public List<Map<String, String>> listCache(String where, String[] whereValue);

    public Map<String, String> viewCache(String where, String[] whereValue);

    public void clearFeedTable();

}
