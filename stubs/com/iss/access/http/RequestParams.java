/* Stand-in for RequestParams of the renamed xUtils-2 fork (com.iss.access): query parameters (listed by
   getQueryStringParams()), form body parameters (listed by getBodyParams()), headers and an optional raw body
   (setBody). */
package com.iss.access.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestParams {
    private final List<NameValuePair> query = new ArrayList<>();
    private final List<NameValuePair> body = new ArrayList<>();
    final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    String rawBody;
    String rawType;

    public void addQueryStringParameter(String name, String value) {
        query.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        body.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String content, String contentType) {
        rawBody = content;
        rawType = contentType;
    }

    public List<NameValuePair> getQueryStringParams() {
        return query;
    }

    public List<NameValuePair> getBodyParams() {
        return body;
    }
}
