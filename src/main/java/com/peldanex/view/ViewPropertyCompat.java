/*
 * Each public static setter checks ViewPropertyProxy.USE_PROXY on every call, then either forwards
 * the value to the object returned by ViewPropertyProxy.wrap or hands it to the nested helper,
 * which calls the matching View setter directly. The class holds no state, so calls can come in
 * any order.
 */
package com.peldanex.view;

import android.view.View;

import com.peldanex.view.proxy.ViewPropertyProxy;

// Sets view properties through a proxy where one is needed, otherwise directly on the view.
public final class ViewPropertyCompat {

    /**
     * The value goes through unchanged on either path; nothing here clamps it to 0..1.
     */
    public static void setAlpha(View view, float alpha) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setAlpha(alpha);
        } else {
            ViewPropertyImpl.applyAlpha(view, alpha);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setTranslationX(translationX);
        } else {
            ViewPropertyImpl.applyTranslationX(view, translationX);
        }
    }

    /**
     * The pivot is applied as given, in pixels, and sets the point used by the rotation setters
     * below.
     */
    public static void setPivotX(View view, float pivotX) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setPivotX(pivotX);
        } else {
            ViewPropertyImpl.applyPivotX(view, pivotX);
        }
    }

    public static void setPivotY(View view, float pivotY) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setPivotY(pivotY);
        } else {
            ViewPropertyImpl.applyPivotY(view, pivotY);
        }
    }

    /**
     * Rotation is in degrees, passed on without normalising, so 370 is applied as 370.
     */
    public static void setRotation(View view, float rotation) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setRotation(rotation);
        } else {
            ViewPropertyImpl.applyRotation(view, rotation);
        }
    }

    public static void setRotationX(View view, float rotationX) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setRotationX(rotationX);
        } else {
            ViewPropertyImpl.applyRotationX(view, rotationX);
        }
    }

    public static void setRotationY(View view, float rotationY) {
        if (ViewPropertyProxy.USE_PROXY) {
            ViewPropertyProxy.wrap(view).setRotationY(rotationY);
        } else {
            ViewPropertyImpl.applyRotationY(view, rotationY);
        }
    }

    /**
     * Used only when USE_PROXY is false; each method is a bare View call with no checks, so a null
     * view throws NullPointerException.
     */
    private static final class ViewPropertyImpl {

        static void applyAlpha(View view, float value) {
            view.setAlpha(value);
        }

        static void applyTranslationX(View view, float value) {
            view.setTranslationX(value);
        }

        static void applyPivotX(View view, float value) {
            view.setPivotX(value);
        }

        static void applyPivotY(View view, float value) {
            view.setPivotY(value);
        }

        static void applyRotation(View view, float value) {
            view.setRotation(value);
        }

        static void applyRotationX(View view, float value) {
            view.setRotationX(value);
        }

        static void applyRotationY(View view, float value) {
            view.setRotationY(value);
        }

    }

}
