// Stand-in for the evaluation result model of iFlytek's result parser (see xml.XmlResultParser).
package com.iflytek.ise.result;

import com.iflytek.ise.result.entity.Sentence;

import java.util.ArrayList;

public class Result {
    public String category;
    public String language;
    public String content;
    public float total_score;
    public boolean is_rejected;
    public ArrayList<Sentence> sentences = new ArrayList<>();
}
