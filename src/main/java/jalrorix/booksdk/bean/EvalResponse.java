/*
 * Plain data holder: an overall score plus a list of per-word scores, with public fields and no
 * behaviour.
 */
package jalrorix.booksdk.bean;

import java.util.List;

/**
 * 评测引擎返回的结果：总分和每个词的得分。
 */
public class EvalResponse {
    public EvalResult result;

    public static class EvalResult {
        public int overall;
        public List<EvalDetail> details;
    }

    public static class EvalDetail {
        public String word;
        public int score;
    }
}
