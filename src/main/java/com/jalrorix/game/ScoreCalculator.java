/*
 * Computes one question's score from base points, hint use, answer time, attempts and level
 * replays, each turned into a factor by its own helper.
 */
package com.jalrorix.game;

public class ScoreCalculator {
    /*
     @param base 每题基础分
     @param usedHint 是否使用智能提示
     @param timeElapsed 答题时间
     @param attempts 尝试次数
     @param playResets 关卡重玩次数
     @return score 最终单题得分
     */
    public static float calculate(float base, boolean usedHint, float timeElapsed, int attempts, int playResets) {
        // 基分
        float baseScore = base;
        // 使用智能提示
        float hintScore = hintFactor(usedHint);
        // 作答时间系数
        float timeFactor = timeFactor(timeElapsed);
        // 尝试次数系数
        float attemptFactor = attemptFactor(attempts);
        // 关卡重玩次数系数
        float playResetFactor = usagePenalty(playResets);
        // Example: base 10, no hint, 2 s, 1 attempt, no replays gives (10 * 1 * 2.0 + 0) * 1 = 20.
        return (baseScore * hintScore * timeFactor + 1 * attemptFactor) * playResetFactor;
    }

    /**
     * Falls linearly from 2.0 at 2 s to 0.2 at 30 s, matching the flat values outside that range,
     * e.g. 16 s gives 2.1285715 - 144/140 ≈ 1.1.
     */
    private static float timeFactor(float timeElapsed) {
        if (timeElapsed < 2) {
            return 2f;
        } else if (2 <= timeElapsed && timeElapsed <= 30) {
            return 2.1285715f - 9 * timeElapsed / 140;
        } else {
            return 0.2f;
        }
    }

    private static float hintFactor(boolean usedHint) {
        return usedHint ? .5f : 1f;
    }

    /**
     * Adds one point per attempt after the first, capped at 4: 1 attempt adds 0, 3 add 2, 5 or
     * more add 4.
     */
    private static int attemptFactor(int attempts) {
        if (attempts <= 0) {
            return 0;
        } else if (attempts > 5) {
            return 4;
        } else {
            return attempts - 1;
        }
    }

    /**
     * One replay halves the score; two or more quarter it.
     */
    private static float usagePenalty(int usages) {
        if (usages <= 0) {
            return 1f;
        } else if (usages == 1) {
            return 0.5f;
        } else {
            return 0.25f;
        }
    }
}
