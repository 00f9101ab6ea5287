/*
 * Plain mutable bean for one menu item. Every field is a String with a getter and setter and
 * starts as null, so a reader must allow for fields the item never set. It is Serializable, so all
 * eleven fields go along when the item is serialized.
 */
package com.galveren.ienglish.book.bean.bookinfo;

/** One item of a page menu: its action (PlayFlash, FollowRead, Read, RolePlay, Recite) and file. */
public class MenuItemAttrEntity implements java.io.Serializable {
    private String cid;
    private String name;
    private String eid;
    /**
     * action is free text; no check here limits it to the action names in the class comment.
     */
    private String action;
    /**
     * version is a String too, so ordering versions needs the caller's own parsing.
     */
    private String version;
    private String text;
    private String file;
    /**
     * The path and name fields are stored as given; no setter checks, trims or joins them.
     */
    private String yypc_path;
    private String root_path;
    private String module_name;
    private String folder_name;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getYypc_path() {
        return yypc_path;
    }

    public void setYypc_path(String yypc_path) {
        this.yypc_path = yypc_path;
    }

    public String getRoot_path() {
        return root_path;
    }

    public void setRoot_path(String root_path) {
        this.root_path = root_path;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }
}
