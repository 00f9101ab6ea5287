/* Stand-in for DbException of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it): a failed
   database call of DbHelper or Database. */
package com.cyvadex.access.exception;

public class DatabaseException extends Exception {
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
