/*
 * Plain holder for a content reply: error code, URL and content.
 */
package jalrorix.booksdk.bean;

public class ContentResponse {

    public int error_code;
    public ContentData data;

    public static class ContentData {

        public String use_url;
        public String content;
    }
}
