/*
 * Debug hook the parsers call with XML text; log does nothing.
 */
package com.galveren.ienglish.speech.parser;

/**
 * xml文件调试信息
 */
public class XmlDebug {

    public static void log(String xml) {
    }
}
