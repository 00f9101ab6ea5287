/*
 * Stand-in for com.tencent.TIMElemType of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, SNSTips, ProfileTips, Video
}
