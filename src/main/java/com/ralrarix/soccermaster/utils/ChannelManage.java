/*
 * Stores the tournament channels in one SQLite table through SQLHelper, split by the selected
 * column into user channels and other channels. Reads go through listCache, which orders rows by
 * ORDERID and turns each row into a column-to-string map; getChannel then turns each map back into
 * a ChannelItem. Saving a group deletes every row with that selected value and reinserts the list
 * one row at a time, setting each item's orderId to its index. Each database method opens and
 * closes its own connection, so calls share nothing but the helper.
 */
package com.ralrarix.soccermaster.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.soccermaster.bean.ChannelItem;
import com.ralrarix.soccermaster.utils.db.SQLHelper;
import com.ralrarix.soccermaster.utils.db.dao.ChannelDaoInface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赛事频道管理: user channels (the tabs, selected = 1) and other channels (selected = 0), each
 * kept in its saved order.
 */
public class ChannelManage implements ChannelDaoInface {

    /**
     * Supplied by the caller; this class opens databases from it but never closes the helper
     * itself.
     */
    private SQLHelper helper;

    private ChannelManage(SQLHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns a new instance on every call, not a shared one; an instance holds nothing but the
     * helper.
     */
    public static ChannelManage getManage(SQLHelper dbHelper) {
        return new ChannelManage(dbHelper);
    }

    /**
     * 用户频道, in tab order; an empty list before anything was saved.
     */
    public List<ChannelItem> getUserChannel() {
        return getChannel(1);
    }

    /**
     * 其他频道, in saved order.
     */
    public List<ChannelItem> getOtherChannel() {
        return getChannel(0);
    }

    /**
     * Replaces the stored user channels with this list, in its order.
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        saveChannel(userList, 1);
    }

    /**
     * Replaces the stored other channels with this list, in its order.
     */
    public void saveOtherChannel(List<ChannelItem> otherList) {
        saveChannel(otherList, 0);
    }

    /**
     * ID and ORDERID come back as strings and are parsed to ints. A non-numeric stored value, or a
     * null column that toMap turned into "", makes parseInt throw NumberFormatException.
     */
    private List<ChannelItem> getChannel(int selected) {
        List<Map<String, String>> cacheList = listCache(SQLHelper.SELECTED + "= ?",
                new String[]{String.valueOf(selected)});
        ArrayList<ChannelItem> list = new ArrayList<>();
        for (int i = 0; i < cacheList.size(); i++) {
            ChannelItem item = new ChannelItem();
            item.setId(Integer.parseInt(cacheList.get(i).get(SQLHelper.ID)));
            item.setName(cacheList.get(i).get(SQLHelper.NAME));
            item.setOrderId(Integer.parseInt(cacheList.get(i).get(SQLHelper.ORDERID)));
            // Taken from the argument rather than the row, since every row returned already
            // matched it.
            item.setSelected(selected);
            list.add(item);
        }
        return list;
    }

    private void saveChannel(List<ChannelItem> list, int selected) {
        // The whole group is removed first so the stored rows match the new list exactly; an empty
        // list leaves the group empty.
        deleteCache(SQLHelper.SELECTED + "= ?", new String[]{String.valueOf(selected)});
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item = list.get(i);
            // Order ids are renumbered from 0, so a list of A, B, C is stored as 0, 1, 2, and the
            // caller's items are changed in place to match.
            item.setOrderId(i);
            item.setSelected(selected);
            // Each row is inserted in its own call with no enclosing transaction, so the deletion
            // above has already happened if an insert fails.
            addCache(item);
        }
    }

    // Each call opens the database and closes it again, since the callers never close their
    // SQLHelper.

    @Override
    public boolean addCache(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put(SQLHelper.ID, item.getId());
        values.put(SQLHelper.NAME, item.getName());
        values.put(SQLHelper.ORDERID, item.getOrderId());
        values.put(SQLHelper.SELECTED, item.getSelected());
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // insert returns -1 on failure, so this is true only when the row was written.
            return db.insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
        } finally {
            db.close();
        }
    }

    @Override
    public boolean deleteCache(String where, String[] whereValue) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // True only if at least one row was removed; deleting an already empty group returns
            // false.
            return db.delete(SQLHelper.TABLE_CHANNEL, where, whereValue) > 0;
        } finally {
            db.close();
        }
    }

    @Override
    public boolean updateCache(ContentValues cv, String where, String[] whereValue) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // True only if at least one row changed.
            return db.update(SQLHelper.TABLE_CHANNEL, cv, where, whereValue) > 0;
        } finally {
            db.close();
        }
    }

    @Override
    public List<Map<String, String>> listCache(String where, String[] whereValue) {
        List<Map<String, String>> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns select every column, and ordering by ORDERID returns rows in ascending
        // saved order.
        Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, null, where, whereValue, null, null, SQLHelper.ORDERID);
        try {
            while (cursor.moveToNext()) {
                list.add(toMap(cursor));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    @Override
    public Map<String, String> viewCache(String where, String[] whereValue) {
        Map<String, String> map = new HashMap<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A distinct query limited to one row; if nothing matches, the empty map created above is
        // returned, not null.
        Cursor cursor = db.query(true, SQLHelper.TABLE_CHANNEL, null, where, whereValue, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                map = toMap(cursor);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return map;
    }

    @Override
    public void clearFeedTable() {
        // A null where clause deletes every row of the channel table, in both groups.
        deleteCache(null, null);
    }

    private Map<String, String> toMap(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Every column is read as a string, so numeric ids come back as text such as "17", and
            // null columns are stored as "".
            String value = cursor.getString(i);
            map.put(cursor.getColumnName(i), value == null ? "" : value);
        }
        return map;
    }
}
