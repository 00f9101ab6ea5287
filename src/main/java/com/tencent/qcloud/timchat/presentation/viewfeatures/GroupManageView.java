package com.tencent.qcloud.timchat.presentation.viewfeatures;

/**
 * 群主管理页
 */
public interface GroupManageView {
}
