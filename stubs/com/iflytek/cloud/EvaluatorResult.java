// Stand-in for iFlytek's evaluation result (see SpeechEvaluator): the XML that XmlResultParser reads.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String xml;

    public EvaluatorResult(String xml) {
        this.xml = xml;
    }

    public String getResultString() {
        return xml;
    }
}
