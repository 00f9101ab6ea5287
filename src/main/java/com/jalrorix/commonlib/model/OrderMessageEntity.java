/*
 * Holds one order or question card and converts it to and from the JSON that carries it, where the
 * card's fields sit in an object under the key "order". getJSONObject builds that wrapper and
 * getEntityFromJSONObject reads it back, so both must use the same seven keys.
 */
package com.jalrorix.commonlib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 发给客服的图文消息（订单/问题卡片），在消息的 "msgtype" 属性里以 {"order": {...}} 传递。
 */
public class OrderMessageEntity implements Serializable {
    public int id;
    public String title;
    public String order_title;
    public String price;
    public String desc;
    public String img_url;
    public String item_url;

    public OrderMessageEntity(int id, String title, String order_title, String price, String desc,
                              String img_url, String item_url) {
        this.id = id;
        this.title = title;
        this.order_title = order_title;
        this.price = price;
        this.desc = desc;
        this.img_url = img_url;
        this.item_url = item_url;
    }

    public String getTitle() {
        return title;
    }

    public String getOrder_title() {
        return order_title;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return img_url;
    }

    /**
     * Returns {"order": {...}} holding all seven fields. On a JSONException it prints the stack
     * trace and returns null, so callers must handle null.
     */
    public JSONObject getJSONObject() {
        try {
            JSONObject order = new JSONObject();
            order.put("id", id);
            order.put("title", title);
            order.put("order_title", order_title);
            order.put("price", price);
            order.put("desc", desc);
            order.put("img_url", img_url);
            order.put("item_url", item_url);
            return new JSONObject().put("order", order);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the input has no "order" object. A missing id reads as 0, and each missing
     * string field stays null because null is the fallback passed to every optString.
     */
    public static OrderMessageEntity getEntityFromJSONObject(JSONObject json) {
        JSONObject order = json.optJSONObject("order");
        if (order == null) {
            return null;
        }
        return new OrderMessageEntity(order.optInt("id"), order.optString("title", null),
                order.optString("order_title", null), order.optString("price", null),
                order.optString("desc", null), order.optString("img_url", null),
                order.optString("item_url", null));
    }
}
