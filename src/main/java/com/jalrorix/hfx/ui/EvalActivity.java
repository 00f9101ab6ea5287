package com.jalrorix.hfx.ui;

import com.valletix.jalrorix.hfx.ui.RecordActivity;

/** The recorder of a picture book whose work supports oral evaluation (extras oral_engine, match_id). */
public class EvalActivity extends RecordActivity {
}
