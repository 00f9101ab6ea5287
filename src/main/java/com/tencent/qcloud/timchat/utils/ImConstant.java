/*
 * Empty holder class with no constants or methods.
 */
package com.tencent.qcloud.timchat.utils;

public class ImConstant {
}
