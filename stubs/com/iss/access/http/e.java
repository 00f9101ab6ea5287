/* Stand-in for ResponseInfo of the renamed xUtils-2 fork (com.iss.access): field a is the result (the body text, or
   the downloaded file). */
package com.iss.access.http;

public class e<T> {
    public final T a;
    public final int statusCode;

    public e(T result, int statusCode) {
        this.a = result;
        this.statusCode = statusCode;
    }
}
