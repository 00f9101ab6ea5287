package com.jalrorix.commonlib.event;

/**
 * 评测结果已提交。
 */
public class EvalEvent {
}
