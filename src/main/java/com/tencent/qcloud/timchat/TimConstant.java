/*
 * Holds shared string keys and integer codes; the two integer codes select the avatar shape in the
 * conversation picker.
 */
package com.tencent.qcloud.timchat;

public class TimConstant {

    public static final String HEADER_IMAGE_TYPE = "HEADER_IMAGE_TYPE";
    public static final int HEADER_IMAGE_TYPE_CIRCLE = 0x1004;
    public static final int HEADER_IMAGE_TYPE_ROUNDEDCORNER = 0x1005;
    public static final String IM_SIGN_URL = "im_sign_url";
}
