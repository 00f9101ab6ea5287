/*
 * Carries an event type code, a duration and a bookId; only EVENT_CLOSE is defined as a type.
 */
package jalrorix.booksdk.event;

public class BookEvent {

    public static final int EVENT_CLOSE = 1;
    public int eventType;
    public int duration;
    public String bookId;

    public BookEvent(int eventType) {
        this.eventType = eventType;
    }
}
