/*
 * Pairs a bookid with its modifytime string; it has no methods or checks.
 */
package jalrorix.booksdk.bean;

public class BookModifyInfo {
    public String bookid;
    public String modifytime;
}
