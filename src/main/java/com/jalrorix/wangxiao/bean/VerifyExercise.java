package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * The quiz interrupts of a lesson to check, and the one to start with.
 */
public class VerifyExercise {
    public int interrupt_index;
    public List<Interrupt> interrupts;

    public static class Interrupt {
        public int page;
        /** Milliseconds. */
        public long duration;
        public List<Exercise> exercises;
    }
}
