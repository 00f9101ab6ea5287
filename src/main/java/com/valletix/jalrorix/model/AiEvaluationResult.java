/*
 * Plain data holder for a speech evaluation result: an overall score kept as text, plus a list of
 * per-word scores in detail.
 */
package com.valletix.jalrorix.model;

import java.util.List;

/**
 * 语音评测引擎的结果。result_type: success, exception, cancel, extinterrupt, init_finish。
 */
public class AiEvaluationResult {
    public String result_type;
    public String score;
    public List<WordScore> detail;

    public static class WordScore {
        public String word;
        public String score;
    }
}
