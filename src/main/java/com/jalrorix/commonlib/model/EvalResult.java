package com.jalrorix.commonlib.model;

import java.util.List;

/**
 * 一次语音评测的结果。result_type 为 "success" 时分数有效；localpath 为录音文件。
 */
public class EvalResult {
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

    public static class Detail {
        public String word;
        public String chWord;
        public String score;
        public List<ParagraphResult.ResultBean.DetailsBean.SntDetailsBean> snt_details;
    }
}
