/*
 * Carries the medal query reply: an error code and description, user display fields and a list of
 * medals, each given as an image and a link.
 */
package com.jalrorix.wangxiao.bean;

import java.io.Serializable;
import java.util.List;

public class MedalQueryInfo {

    public int error_code;
    public String error_desc;
    public String user_name;
    public String user_headimg;
    public String medal_guide;
    public String lesson_evaluation;
    public List<MedalMsg> medal_msg;

    public static class MedalMsg implements Serializable {
        public String medal_img;
        public String url;

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof MedalMsg) {
                MedalMsg msg = (MedalMsg) obj;
                // Equality rests on url alone, with medal_img ignored: two messages with null urls
                // are equal, and a null url never equals a non-null one.
                return msg.url == null ? this.url == null : msg.url.equals(this.url);
            } else {
                return false;
            }
        }
    }

}
