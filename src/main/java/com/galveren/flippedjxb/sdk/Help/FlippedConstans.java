package com.galveren.flippedjxb.sdk.Help;

/**
 * Constants of the textbook SDK. OPENBOOK_TYPE is how a book opens: the full reader or the simple view; its name
 * travels as the reader's "type" extra (ModuleLauncher) and comes back in the reader's evaluation result (MainActivity).
 */
public class FlippedConstans {

    public enum OPENBOOK_TYPE {
        FULL, SIMPLE
    }
}
