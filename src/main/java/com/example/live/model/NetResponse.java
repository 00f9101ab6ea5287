/*
 * Holds a response's error code, error text, description and web URL.
 */
package com.example.live.model;

public class NetResponse {
    public int err_code;
    public String error_desc;
    public String  description;
    public String web_url;
}
