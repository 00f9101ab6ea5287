/*
 * Plain holder for a status reply: a string return code and description.
 */
package jalrorix.booksdk.bean;

public class StatusResponse {

    public String retcode;
    public String description;
}
