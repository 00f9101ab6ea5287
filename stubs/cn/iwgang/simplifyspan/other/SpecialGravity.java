// Stand-in for SpecialGravity of SimplifySpan (cn.iwgang:simplifyspan, not served by any registry).
package cn.iwgang.simplifyspan.other;

/** Where a special unit sits in its line when it is smaller than the text around it. */
public final class SpecialGravity {
    public static final int TOP = 1;
    public static final int CENTER = 2;
    public static final int BOTTOM = 3;

    private SpecialGravity() {
    }
}
