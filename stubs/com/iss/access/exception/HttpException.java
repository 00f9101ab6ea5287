/* Stand-in for the HttpException of the renamed xUtils-2 fork (com.iss.access): getExceptionCode() is the exception
   code, the HTTP status of a refused request or 0 when the request never reached the server. */
package com.iss.access.exception;

public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getExceptionCode() {
        return code;
    }
}
