/*
 * Holds a cast id and a banner image URL as public fields.
 */
package com.example.live.model;

public class ResultBody {
    public String cast_id;
    public String banner_img_url;
}
