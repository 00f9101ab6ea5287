/*
 * Data holder for stamina settings and progress. progress maps an id string to a ProgressItem,
 * whose only field counts passes.
 */
package com.valletix.jalrorix.model;

import java.util.HashMap;

/**
 * 玩家的体力配置和闯关进度（按单元、关卡的 id）。
 */
public class ExternalInfo {
    public Config config;
    public HashMap<String, Progress.ProgressItem> progress;

    public static class Config {
        public int max_sp;
        public int regain_1_sp_cost_seconds;
        public int sp_consume_each_lottery;
    }

    public static class Progress {
        public static class ProgressItem {
            public int passed_times;
        }
    }
}
