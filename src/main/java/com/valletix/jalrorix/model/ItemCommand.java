package com.valletix.jalrorix.model;

/**
 * 作品上下架
 */
public class ItemCommand {
    public String itemid;
    public String command;//浏览：browse 下架：off 上架：on 隐藏 hide 显示：show 删除：del
    /**
     * Present only with some commands and null otherwise, so check it before use.
     */
    public String isdownload;//浏览命令下列表，off 根据此字段判断是否做变灰处理，其他命令此字段没有
    public String parentid;//如果操作的是系列，有此字段
}
