/*
 * Keeps pending purchase orders in a local SQLite table and checks them against the server. A
 * single shared instance opens the writable database once. Every CRUD method copies OrderInfo
 * fields to columns one by one, storing the boolean status inverted as 0 for true and 1 for false.
 * Each method catches its own exceptions, logs them, and returns 0, an empty list or a blank
 * OrderInfo instead of throwing. refresh ties the pieces together: it reads stored orders, asks
 * the server about each, and for paid ones posts the result on the Bus and deletes the row.
 */
package com.bradalin.pack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradalin.gamesdk.framework.xbus.Bus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {
    /**
     * Opened once in the constructor and kept for the life of the singleton; nothing here closes
     * it.
     */
    private final SQLiteDatabase database;
    private static OrderDao sInstance;

    /**
     * Lazily creates the one instance; synchronized so two threads racing on first use cannot
     * build two helpers. Only the application context is kept, so passing an Activity does not tie
     * the database to that Activity's life.
     */
    public static synchronized OrderDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OrderDao(context.getApplicationContext());
        }
        return sInstance;
    }

    private OrderDao(Context context) {
        OrderDbHelper helper = new OrderDbHelper(context);
        // getWritableDatabase creates the file and runs OrderDbHelper.onCreate on first open, so
        // the table exists before any method below runs.
        this.database = helper.getWritableDatabase();
    }


    public void insertOrder(OrderInfo orderInfo) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("orderNo", orderInfo.getOrderNo());
            contentValues.put("goodsName", orderInfo.getGoodsName());
            contentValues.put("goodsId", orderInfo.getGoodsId());
            contentValues.put("goodsDesc", orderInfo.getGoodsDesc());
            contentValues.put("price", orderInfo.getPrice());
            contentValues.put("count", orderInfo.getCount());
            // Inverted encoding: status true is written as 0 and false as 1. The queries read it
            // back with == 0, so true becomes 0 and then true again.
            contentValues.put("status", orderInfo.isStatus() ? 0 : 1);
            contentValues.put("tm", orderInfo.getTm());
            // orderNo is the primary key, so a second order with the same number is not inserted.
            // SQLiteDatabase.insert reports that through its -1 return value rather than an
            // exception, so the catch block does not log it and the stored row is left unchanged.
            database.insert(OrderDbHelper.TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("insert error：" + e.getMessage());
        }
    }

    /**
     * Overwrites every column of the row whose orderNo equals newOrderNo with orderInfo's fields,
     * including orderInfo's own orderNo, so the row's key can change. Returns the number of rows
     * changed: 0 when nothing matched or the update threw, and at most 1 because orderNo is the
     * primary key.
     */
    public int updateOrder(OrderInfo orderInfo, String newOrderNo) {
        int result = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("orderNo", orderInfo.getOrderNo());
            contentValues.put("goodsName", orderInfo.getGoodsName());
            contentValues.put("goodsId", orderInfo.getGoodsId());
            contentValues.put("goodsDesc", orderInfo.getGoodsDesc());
            contentValues.put("price", orderInfo.getPrice());
            contentValues.put("count", orderInfo.getCount());
            contentValues.put("status", orderInfo.isStatus() ? 0 : 1);
            contentValues.put("tm", orderInfo.getTm());
            String where = "orderNo = ?";
            String[] args = {newOrderNo};
            result = database.update(OrderDbHelper.TABLE_NAME, contentValues, where, args);
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("updateOrder error：" + e.getMessage());
        }
        return result;
    }

    public List<OrderInfo> queryAllOrders() {
        ArrayList<OrderInfo> orderInfoList = new ArrayList<>();
        try {
            // Caps the result at 100 rows. There is no ORDER BY, so when more are stored, SQLite
            // decides which 100 come back.
            String limitString = "LIMIT 100";
            // 执行SQL查询
            String query = "SELECT * FROM " + OrderDbHelper.TABLE_NAME + " " + limitString;

            Cursor cursor = database.rawQuery(query, null);
            // moveToFirst is false on an empty table, leaving the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrderInfo orderInfo = new OrderInfo();
                    // Each column is looked up by name, so the mapping does not depend on the
                    // column order in the CREATE statement.
                    orderInfo.setOrderNo(cursor.getString(cursor.getColumnIndex("orderNo")));
                    orderInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    orderInfo.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    orderInfo.setGoodsDesc(cursor.getString(cursor.getColumnIndex("goodsDesc")));
                    orderInfo.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    orderInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    orderInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")) == 0);
                    orderInfo.setTm(cursor.getLong(cursor.getColumnIndex("tm")));
                    orderInfoList.add(orderInfo);
                } while (cursor.moveToNext());
            }
            assert cursor != null;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("queryAllOrder error：" + e.getMessage());
        }
        // Also empty when the query throws, so callers cannot tell a failure from an empty table.
        return orderInfoList;
    }

    /**
     * Returns 1 when the order was removed, and 0 when no row had that number or the delete threw.
     */
    public int deleteOrder(String orderNo) {
        int result = 0;
        try {
            result = database.delete(OrderDbHelper.TABLE_NAME, "orderNo = ?", new String[]{orderNo});
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("deleteOrder error：" + e.getMessage());
        }
        return result;
    }

    /**
     * Returns up to 100 orders whose tm is strictly greater than startTime, oldest first.
     */
    public List<OrderInfo> queryOrdersAfter(long startTime) {
        List<OrderInfo> orderInfoList = new ArrayList<>();
        try {
            String limitString = "LIMIT 100";
            String query = "SELECT * FROM " + OrderDbHelper.TABLE_NAME + " WHERE tm > ? " + " ORDER BY tm " + limitString;
            // startTime is bound as text. The declared type LONG gives tm numeric affinity, so
            // SQLite converts the bound text and compares numbers: a stored 1000 is greater than
            // "999", where a text comparison would put it lower.
            Cursor cursor = database.rawQuery(query, new String[]{startTime + ""});
            if (cursor.moveToFirst()) {
                do {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderNo(cursor.getString(cursor.getColumnIndex("orderNo")));
                    orderInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    orderInfo.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    orderInfo.setGoodsDesc(cursor.getString(cursor.getColumnIndex("goodsDesc")));
                    orderInfo.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    orderInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    orderInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")) == 0);
                    orderInfo.setTm(cursor.getLong(cursor.getColumnIndex("tm")));
                    orderInfoList.add(orderInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("queryOrderForTime error：" + e.getMessage());
        }
        return orderInfoList;
    }


    /**
     * Never returns null. If no row matches or the query fails, the result is a fresh OrderInfo
     * with default fields: empty orderNo, count 1, and tm set to the current time. A miss
     * therefore shows as an empty getOrderNo.
     */
    public OrderInfo queryOrderByNo(String orderNo) {
        OrderInfo orderInfo = new OrderInfo();
        try {
            String query = "SELECT * FROM " + OrderDbHelper.TABLE_NAME + " WHERE orderNo = ?";
            String[] params = {orderNo};
            Cursor cursor = database.rawQuery(query, params);

            if (cursor.moveToFirst()) {
                // orderNo is the primary key, so this loop runs at most once; every pass would
                // write into the same object anyway.
                do {
                    orderInfo.setOrderNo(cursor.getString(cursor.getColumnIndex("orderNo")));
                    orderInfo.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    orderInfo.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    orderInfo.setGoodsDesc(cursor.getString(cursor.getColumnIndex("goodsDesc")));
                    orderInfo.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                    orderInfo.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    orderInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")) == 0);
                    orderInfo.setTm(cursor.getLong(cursor.getColumnIndex("tm")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("queryOrderForOrderNo error：" + e.getMessage());
        }
        return orderInfo;
    }

    /**
     * Removes orders whose tm is strictly less than startTime and returns how many went; a row
     * with tm equal to startTime stays.
     */
    public int deleteOrdersBefore(long startTime) {
        int result = 0;
        try {
            result = database.delete(OrderDbHelper.TABLE_NAME, " tm < ?", new String[]{startTime + ""});
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("deleteOldOrder error：" + e.getMessage());
        }
        return result;
    }
    /**
     * The null where clause matches every row, so all stored orders are removed.
     */
    public int clear() {
        int result = 0;
        try {
            result = database.delete(OrderDbHelper.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            WdSdkImpl.logger.error("clear error：" + e.getMessage());
        }
        return result;
    }

    /**
     * Asks the server about every stored order: a paid one ("play" is "1") is reported to the
     * game's order-status callback as an OrderResult and forgotten; the others stay for later.
     */
    public void refresh() {
        // Works from queryAllOrders, so at most 100 stored orders are checked per call. One
        // request goes out per order without waiting for earlier replies, so callbacks can arrive
        // in any order.
        for (final OrderInfo order : queryAllOrders()) {
            HttpClient.getInstance().send(new OrderQueryV2Request(order.getOrderNo()), new HttpCallbacks.RequestCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse result) {
                    try {
                        // If data is not a JSON object, the parse throws and the error is only
                        // logged. A missing or different play value leaves the order stored for
                        // the next refresh.
                        if ("1".equals(new JSONObject(result.data).optString("play"))) {
                            // Set before serializing so the posted JSON carries status true.
                            order.setStatus(true);
                            // toJson yields null when orderNo or price is empty. The goods id,
                            // name and description come through getters that substitute a
                            // placeholder, so they never fail that check.
                            Bus.getDefault().post(OrderResult.ofOrderInfo(OrderInfo.toJson(order)));
                            // Runs only after the post, so an exception while posting skips the
                            // delete and keeps the order for the next refresh.
                            deleteOrder(order.getOrderNo());
                        }
                    } catch (Exception e) {
                        WdSdkImpl.logger.error("refresh order error：" + e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request is only logged; the order stays stored and is asked about
                    // again on the next refresh.
                    WdSdkImpl.logger.error("refresh order error：" + ex.getMessage());
                }

                @Override
                public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
