package com.galveren.ienglish.speech.parser;

/** Base of the module parsers, which read the SDK's decrypted module XML. */
public abstract class BaseParser {
}
