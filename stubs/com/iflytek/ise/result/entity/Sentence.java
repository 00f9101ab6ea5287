// Stand-in for a sentence of iFlytek's evaluation result (see xml.XmlResultParser).
package com.iflytek.ise.result.entity;

import java.util.ArrayList;

public class Sentence {
    public String content;
    public float total_score;
    public ArrayList<Word> words = new ArrayList<>();
}
