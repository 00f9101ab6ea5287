/* Stand-in for ResponseInfo of the renamed xUtils-2 fork (com.iss.access): field result is the result (the body text, or
   the downloaded file). */
package com.iss.access.http;

public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
