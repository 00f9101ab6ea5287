/*
 * Wraps one book id string, set by the constructor and publicly writable.
 */
package com.valletix.jalrorix.event;

public class BookIdEvent {

    public String bookId;

    public BookIdEvent(String bookId) {
        this.bookId = bookId;
    }
}
