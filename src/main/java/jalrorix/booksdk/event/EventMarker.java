/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package jalrorix.booksdk.event;

public class EventMarker {
}
