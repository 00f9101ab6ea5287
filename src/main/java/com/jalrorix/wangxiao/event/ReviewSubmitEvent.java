package com.jalrorix.wangxiao.event;

/**
 * The replay's answers were submitted.
 */
public class ReviewSubmitEvent {
}
