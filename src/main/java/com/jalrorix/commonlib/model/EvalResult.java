package com.jalrorix.commonlib.model;

import java.util.List;

/**
 * One result of the speech-evaluation engine, as AbsEvalActivity hands it to its EngineResultCallback.
 * result_type is "success" when the engine scored the recording at localpath. type and enginetype are
 * those of the command that asked for the evaluation; a paragraph result scores each character in
 * snt_details.
 */
public class EvalResult {
    public String result_type;
    public String type;
    public String enginetype;
    public String localpath;
    public String content;
    public float score;
    public float fluency;
    public float integrity;
    public float pron;
    public List<Detail> detail;

    public static class Detail {
        public String word;
        public String chWord;
        public String score;
        public List<ParagraphResult.ResultBean.DetailsBean.SntDetailsBean> snt_details;
    }
}
