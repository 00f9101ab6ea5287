// Stand-in for a word of iFlytek's evaluation result (see xml.XmlResultParser).
package com.iflytek.ise.result.entity;

public class Word {
    public String content;
    public float total_score;
}
