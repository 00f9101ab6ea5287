/* Stand-in for the DbException of the renamed xUtils-2 fork (com.iss.access), which no registry serves. */
package com.iss.access.exception;

public class DbException extends Exception {
    public DbException(String msg) {
        super(msg);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
