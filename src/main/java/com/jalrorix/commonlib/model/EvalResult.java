package com.jalrorix.commonlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * One result of the speech-evaluation engine, as AbsEvalActivity hands it to its EngineResultCallback.
 * result_type is "success" when the engine scored the recording at localpath. Serializable: the Chinese evaluation
 * keeps its last result in a file.
 */
public class EvalResult implements Serializable {
    public String result_type;
    public String type;
    public String enginetype;
    public String content;
    public String localpath;
    public float score;
    public float fluency;
    public float integrity;
    public float pron;
    public List<Detail> detail;

    public static class Detail implements Serializable {
        public String word;
        public String chWord;
        public String score;
        public List<ParagraphResult.ResultBean.DetailsBean.SntDetailsBean> snt_details;
    }
}
