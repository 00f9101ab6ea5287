/*
 * Plain holder for an error reply: return code, message and a list of typed error items.
 */
package jalrorix.booksdk.bean;

import java.util.List;

public class ErrorResponse {

    public int retcode;
    public String error_msg;
    public List<ErrorItem> data;

    public static class ErrorItem {
        public String error_code;
        public String error_type;
    }
}
