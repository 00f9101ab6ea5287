/*
 * Holds one parsed page, filled once through the constructor and read through getters. All fields
 * are final, but the lists and maps are stored as given, not copied. Translate and grammar areas
 * find their text by cid in fanyi_map and yyzs_map.
 */
package com.galveren.ienglish.book.bean.bookinfo;

import java.util.ArrayList;
import java.util.Map;

/** One page of a book from its layout: the page picture and its areas (tap, menu, translate, word, grammar). */
public class IEnglishBean {
    private final String img_src;
    private final String file;
    private final Map<String, String[]> yyzs_map;
    private final Map<String, String> fanyi_map;
    /**
     * The area lists hold page areas of separate kinds. The kinds that extend PageAreaEntity share
     * its cid and rectangle and add only their own data.
     */
    private final ArrayList<ClickReadAttrEntity> clickReadAttrEntityArrayList;
    private final ArrayList<MenuAttriEntity> menuAttriEntityArrayList;
    private final ArrayList<FanyiAttrEntity> fanyiAttrEntityArrayList;
    private final ArrayList<WordAttrEntity> wordAttrEntityArrayList;
    private final ArrayList<YyzsAttrEntity> yyzsAttrEntityArrayList;

    public IEnglishBean(String img_src, String file, Map<String, String[]> yyzs_map, Map<String, String> fanyi_map,
                        ArrayList<ClickReadAttrEntity> clickRead, ArrayList<MenuAttriEntity> menus,
                        ArrayList<FanyiAttrEntity> translates, ArrayList<WordAttrEntity> words,
                        ArrayList<YyzsAttrEntity> grammars) {
        this.img_src = img_src;
        this.file = file;
        this.yyzs_map = yyzs_map;
        this.fanyi_map = fanyi_map;
        // Because only references are kept, later changes the caller makes to these lists or maps
        // show up through the getters.
        this.clickReadAttrEntityArrayList = clickRead;
        this.menuAttriEntityArrayList = menus;
        this.fanyiAttrEntityArrayList = translates;
        this.wordAttrEntityArrayList = words;
        this.yyzsAttrEntityArrayList = grammars;
    }

    public String getImg_src() {
        return img_src;
    }

    /** The grammar texts by area cid: {text, description}. */
    public Map<String, String[]> getYyzs_map() {
        return yyzs_map;
    }

    /** The translations by area cid. */
    public Map<String, String> getFanyi_map() {
        return fanyi_map;
    }

    public ArrayList<ClickReadAttrEntity> getClickReadAttrEntityArrayList() {
        return clickReadAttrEntityArrayList;
    }

    public ArrayList<MenuAttriEntity> getMenuAttriEntityArrayList() {
        return menuAttriEntityArrayList;
    }

    public ArrayList<FanyiAttrEntity> getFanyiAttrEntityArrayList() {
        return fanyiAttrEntityArrayList;
    }

    public ArrayList<WordAttrEntity> getWordAttrEntityArrayList() {
        return wordAttrEntityArrayList;
    }

    public ArrayList<YyzsAttrEntity> getYyzsAttrEntityArrayList() {
        return yyzsAttrEntityArrayList;
    }
}
