package com.jalrorix.hfx.ui;

/** The picture book opened from the evaluation reading list: read aloud page by page like any other. */
public class ReadBookEvalActivity extends ReadBookActivity {
}
