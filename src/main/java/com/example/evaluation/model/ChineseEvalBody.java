/*
 * Request body for a Chinese reading score; Gson sends each public field under its own name, so
 * renaming a field changes its JSON key.
 */
package com.example.evaluation.model;

import java.io.Serializable;

public class ChineseEvalBody implements Serializable {
    public String match_id;
    public String book_id;
    public int exs_id;
    public int fluency;
    public int integrity;
    public int pron;
    public int score;
    public String engine_used;
    public String mi_item_id;
    public String mp3name;
    public String text;
}
