/* Stand-in for HttpRequest of the renamed xUtils-2 fork (com.iss.access): only its method names. */
package com.iss.access.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
