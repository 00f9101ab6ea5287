// Stand-in for OnTaskRet of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.taskret;

/** Answer of a room call: whether it succeeded, a code and a text (the id of what was made). */
public interface OnTaskRet {
    void onTaskRet(boolean success, int code, String text);
}
