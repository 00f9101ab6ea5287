// Stand-in for iFlytek's evaluation-result parser: reads the XML of the evaluator stand-in
// (com.iflytek.cloud.SpeechEvaluator), <result> with <sentence> and <word> elements, into a Result.
// Returns null when the XML cannot be read.
package com.iflytek.ise.result.xml;

import android.util.Xml;

import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class XmlResultParser {
    public Result parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Result result = null;
            Sentence sentence = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String content = parser.getAttributeValue(null, "content");
                // Every start tag must carry total_score here: one without it makes parseFloat
                // throw, and the whole parse gives null, so iFlytek's own nested xml_result output
                // would not be read by this parser.
                float score = Float.parseFloat(parser.getAttributeValue(null, "total_score"));
                if ("result".equals(parser.getName())) {
                    result = new Result();
                    result.category = parser.getAttributeValue(null, "category");
                    result.language = parser.getAttributeValue(null, "language");
                    result.content = content;
                    result.total_score = score;
                    result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
                } else if ("sentence".equals(parser.getName()) && result != null) {
                    sentence = new Sentence();
                    sentence.content = content;
                    sentence.total_score = score;
                    result.sentences.add(sentence);
                } else if ("word".equals(parser.getName()) && sentence != null) {
                    Word word = new Word();
                    word.content = content;
                    word.total_score = score;
                    sentence.words.add(word);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
