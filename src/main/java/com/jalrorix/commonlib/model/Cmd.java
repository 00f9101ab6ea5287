package com.jalrorix.commonlib.model;

public class Cmd {
    public static class Page {
    }
    public static class Menu {
    }
    public static class Interrupt {
    }
    public static class InterruptData {
    }
}
