/*
 * Gson target for a command payload whose kefu_message key carries an order.
 */
package com.easemob.easeui.event;

import com.jalrorix.commonlib.model.OrderMessageEntity;

public class EaseCmd {
    public static final String CMD_CS_MESSAGE = "cs_message";

    public OrderMessageEntity kefu_message;
}
