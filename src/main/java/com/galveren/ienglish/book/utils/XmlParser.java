/*
 * Turns a book's XML strings into entity objects: a page layout into click-read hotspots, menus,
 * translation, word and grammar regions plus two SQL-text maps, all wrapped in an IEnglishBean;
 * the unit string into ModuleEntity lists; book.xml into a BookInfo; a speech-read page into a
 * sorted SpeechReadEntity list; and the extension file into a list of strings. Each method parses
 * with dom4j's DocumentHelper and stores the result in the shared static doc. Asset paths are
 * built as root_path, then SdkApi.c16 of the module name, a slash, then SdkApi.c32 of a relative
 * data path. getLayoutXml catches its failures and returns partial data, while the unit, book and
 * speech methods let DocumentException reach the caller.
 */
package com.galveren.ienglish.book.utils;

import android.text.TextUtils;
import android.util.Log;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FileUtil;
import com.galveren.ienglish.book.bean.bookinfo.BookInfo;
import com.galveren.ienglish.book.bean.bookinfo.ClickReadAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.FanyiAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.IEnglishBean;
import com.galveren.ienglish.book.bean.bookinfo.MenuAttriEntity;
import com.galveren.ienglish.book.bean.bookinfo.MenuItemAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.ModuleEntity;
import com.galveren.ienglish.book.bean.bookinfo.SpeechReadEntity;
import com.galveren.ienglish.book.bean.bookinfo.WordAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.YyzsAttrEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 主页的文件解析类
 *
 */
public class XmlParser {

    /**
     * Every parse method in this class replaces this document, so it only holds whichever document
     * was parsed most recently, across all callers.
     */
    public static Document doc;

    /**
     * The background file name decides how click-read hotspots are read: names containing "jh" use
     * block elements, names containing "1l" or "3l" use clickRead and translate elements, and
     * other names add no click-read hotspots. Menus, translates, words and grammars are read for
     * every name, and the sql element is optional.
     */
    public static IEnglishBean getLayoutXml(String layout, String root_path, String yypc_path, String module_name) {
        Map<String, String[]> graSql = new HashMap<>();
        Map<String, String> tranSql = new HashMap<>();
        ArrayList<ClickReadAttrEntity> clickReadAttrEntityList = new ArrayList<>();
        ArrayList<MenuAttriEntity> menuAttriEntityList = new ArrayList<>();
        ArrayList<FanyiAttrEntity> fanyiAttrEntityList = new ArrayList<>();
        ArrayList<WordAttrEntity> wordAttrEntityList = new ArrayList<>();
        ArrayList<YyzsAttrEntity> yyzsAttrEntityList = new ArrayList<>();
        String file = null;
        String img = null;
        try {
            doc = DocumentHelper.parseText(layout);
            Element root = doc.getRootElement();
            Element bgEle = root.element("background");
            // A missing background element or file attribute throws NullPointerException here or
            // on the next line, which the catch turns into a bean with null img and file and all
            // lists empty.
            file = bgEle.attributeValue("file");
            // replace swaps every "swf" in the name, not only the extension, so p1.swf becomes
            // jpgPage/p1.jpg before c32 is applied.
            img = root_path + SDKClient.getService(SdkApi.class).c32("jpgPage/" + file.replace("swf", "jpg"));
            if (file.contains("jh")) {
                //拆分的接口数据
                Element blockInfos = root.element("blockInfos");
                List<Element> blocks = blockInfos.elements("block");
                for (Element ele : blocks) {
                    String visible = ele.attributeValue("visible");
                    // Only blocks whose visible attribute is exactly "1" become hotspots; a
                    // missing attribute is skipped because equals is called on the literal.
                    if ("1".equals(visible)) {
                        String point = ele.attributeValue("point");
                        // The point attribute holds left,top,right,bottom corners, so width and
                        // height are differences: point 10,20,110,70 gives x 10, y 20, width 100
                        // and height 50.
                        String[] strs = point.split(",");
                        ClickReadAttrEntity entity = new ClickReadAttrEntity();
                        String cid = ele.attributeValue("code");
                        entity.setCid(cid);
                        entity.setX(Integer.parseInt(strs[0]));
                        entity.setY(Integer.parseInt(strs[1]));
                        entity.setWidth(Integer.parseInt(strs[2]) - Integer.parseInt(strs[0]));
                        entity.setHeight(Integer.parseInt(strs[3]) - Integer.parseInt(strs[1]));
                        String gotoValue = ele.attributeValue("goto");
                        // Only the text before the first colon is used, and of that only the part
                        // after the last backslash, trimmed; for goto "a\b\c.mp3:5" the audio name
                        // is "c.mp3", and with no backslash lastIndexOf returns -1 so the whole
                        // part is kept.
                        String[] goTo = gotoValue.split(":");
                        String mes_value = goTo[0].substring(goTo[0].lastIndexOf("\\") + 1, goTo[0].length()).trim();
                        entity.setText(root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32("data/" + module_name + "/audio/" + mes_value));
                        clickReadAttrEntityList.add(entity);
                    }
                }
            } else if (file.contains("1l") || file.contains("3l")) {
                List<Element> childs = root.elements("clickRead");
                for (Element ele : childs) {
                    String viewName = ele.attributeValue("text");
                    // An empty or missing text attribute skips the element, and a name without the
                    // .mp3 suffix gets it appended, so "u1_3" becomes "u1_3.mp3".
                    if (!TextUtils.isEmpty(viewName)) {
                        if (!viewName.endsWith(".mp3")) {
                            viewName = viewName + ".mp3";
                        }
                        ClickReadAttrEntity clickReadAttrEntity = new ClickReadAttrEntity();
                        clickReadAttrEntity.setCid(ele.attributeValue("cid"));
                        clickReadAttrEntity.setX(Integer.parseInt(ele.attributeValue("x")));
                        clickReadAttrEntity.setY(Integer.parseInt(ele.attributeValue("y")));
                        clickReadAttrEntity.setWidth(Integer.parseInt(ele.attributeValue("width")));
                        clickReadAttrEntity.setHeight(Integer.parseInt(ele.attributeValue("height")));
                        clickReadAttrEntity.setText(root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32(("data/" + module_name + "/audio/" + viewName)));
                        clickReadAttrEntityList.add(clickReadAttrEntity);
                        if (Integer.parseInt(ele.attributeValue("x")) == 307 && Integer.parseInt(ele.attributeValue("y")) == 272
                                && Integer.parseInt(ele.attributeValue("width")) == 28 && Integer.parseInt(ele.attributeValue("height")) == 11) {
                            Log.i("cifcif", clickReadAttrEntity.getText());
                        }
                    }
                }
                // In this format a translate region also becomes a click-read hotspot, but only
                // when a file named after its cid plus .mp3 exists at the built path; these
                // entries follow all clickRead entries in the list.
                List<Element> translates = root.elements("translate");
                for (Element ele : translates) {
                    String viewName = ele.attributeValue("cid");
                    String viewMp3 = root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32("data/" + module_name + "/audio/" + viewName + ".mp3");
                    if (FileUtil.exists(viewMp3)) {
                        int x = Integer.parseInt(ele.attributeValue("x"));
                        int y = Integer.parseInt(ele.attributeValue("y"));
                        int width = Integer.parseInt(ele.attributeValue("width"));
                        int height = Integer.parseInt(ele.attributeValue("height"));

                        ClickReadAttrEntity entity = new ClickReadAttrEntity();
                        entity.setCid(viewName);
                        entity.setX(x);
                        entity.setY(y);
                        entity.setWidth(width);
                        entity.setHeight(height);
                        entity.setText(viewMp3);
                        clickReadAttrEntityList.add(entity);
                    }
                }
            }

            List<Element> list = root.elements("menu");
            String filterNameSet = "播放动画";
            for (Element menu : list) {
                MenuAttriEntity menuAttriEntity = new MenuAttriEntity();
                ArrayList<MenuItemAttrEntity> menuItemAttrEntityList = new ArrayList<>();
                String menuCid = menu.attributeValue("cid");
                int menuX = Integer.parseInt(menu.attributeValue("x"));
                int menuY = Integer.parseInt(menu.attributeValue("y"));
                List<Element> listItem = menu.elements("item");
                for (Element item : listItem) {
                    MenuItemAttrEntity menuItemAttrEntity = new MenuItemAttrEntity();
                    menuItemAttrEntity.setCid(item.attributeValue("cid"));
                    menuItemAttrEntity.setName(item.attributeValue("name"));
                    menuItemAttrEntity.setEid(file);
                    menuItemAttrEntity.setAction(item.attributeValue("action"));
                    menuItemAttrEntity.setVersion(item.attributeValue("version"));
                    menuItemAttrEntity.setText(item.attributeValue("text"));

                    // PlayFlash with the filterNameSet name keeps the relative file with ".swf"
                    // replaced by ".mp4", PlayFlash named "导教" gets a full pdf path, the four
                    // reading actions keep only a folder name, and any other action gets a full
                    // audio path. A missing action or name attribute throws NullPointerException
                    // and ends the whole parse.
                    if (item.attributeValue("action").equals("PlayFlash") && item.attributeValue("name").equals(filterNameSet)) {
                        menuItemAttrEntity.setFile(item.attributeValue("file").replace(".swf", ".mp4").toString());
                    } else if (item.attributeValue("action").equals("PlayFlash") && item.attributeValue("name").equals("导教")) {
                        menuItemAttrEntity.setFile(root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32("data/" + module_name + "/pdf/" + item.attributeValue("file")));
                    } else if (item.attributeValue("action").equals("FollowRead") || item.attributeValue("action").equals("Read") || item.attributeValue("action").equals("RolePlay") || item.attributeValue("action").equals("Recite")) {
                        String itemFile = item.attributeValue("file");
                        // The folder is the text before the first slash, so "lesson1/a.xml" gives
                        // "lesson1"; a file with no slash makes indexOf return -1 and substring
                        // throw, which stops the parse.
                        int i = itemFile.indexOf("/");

                        String folderName = itemFile.substring(0, i);
                        // Only these four actions get yypc_path, root_path, module_name and the
                        // folder set; items with other actions leave those fields unset.
                        menuItemAttrEntity.setYypc_path(yypc_path);
                        menuItemAttrEntity.setRoot_path(root_path);
                        menuItemAttrEntity.setModule_name(module_name);
                        menuItemAttrEntity.setFolder_name(folderName);
                        menuItemAttrEntity.setFile(folderName);
                    } else {
                        menuItemAttrEntity.setFile(root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32("data/" + module_name + "/audio/" + item.attributeValue("file")));
                    }
                    menuItemAttrEntityList.add(menuItemAttrEntity);
                    // the menu's own attributes are only filled in once it has an item
                    menuAttriEntity.setCid(menuCid);
                    // The hit box is a fixed 60 by 60 shifted 30 left and 10 up from the menu's
                    // point, so a menu at x 100, y 50 gets a box at 70, 40.
                    menuAttriEntity.setX(menuX - 30);
                    menuAttriEntity.setY(menuY - 10);
                    menuAttriEntity.setHeight(60);
                    menuAttriEntity.setWidth(60);
                    menuAttriEntity.setMenuItemList(menuItemAttrEntityList);
                }
                // A menu with no item elements is still added, with its cid, position and item
                // list never set.
                menuAttriEntityList.add(menuAttriEntity);
            }

            // Unlike the earlier pass, every translate element is kept here whether or not its
            // audio exists, and its size is taken as given rather than derived from corners.
            List<Element> translates = root.elements("translate");
            for (Element ele : translates) {
                FanyiAttrEntity fanyiAttrEntity = new FanyiAttrEntity();
                fanyiAttrEntity.setCid(ele.attributeValue("cid"));
                fanyiAttrEntity.setX(Integer.parseInt(ele.attributeValue("x")));
                fanyiAttrEntity.setY(Integer.parseInt(ele.attributeValue("y")));
                fanyiAttrEntity.setWidth(Integer.parseInt(ele.attributeValue("width")));
                fanyiAttrEntity.setHeight(Integer.parseInt(ele.attributeValue("height")));
                fanyiAttrEntityList.add(fanyiAttrEntity);
            }

            List<Element> words = root.elements("word");
            for (Element ele : words) {
                WordAttrEntity wordAttrEntity = new WordAttrEntity();
                wordAttrEntity.setCid(ele.attributeValue("cid"));
                wordAttrEntity.setX(Integer.parseInt(ele.attributeValue("x")));
                wordAttrEntity.setY(Integer.parseInt(ele.attributeValue("y")));
                wordAttrEntity.setWidth(Integer.parseInt(ele.attributeValue("width")));
                wordAttrEntity.setHeight(Integer.parseInt(ele.attributeValue("height")));
                wordAttrEntity.setText(ele.attributeValue("text"));
                wordAttrEntityList.add(wordAttrEntity);
            }

            List<Element> grammars = root.elements("grammar");
            for (Element ele : grammars) {
                YyzsAttrEntity yyzsAttrEntity = new YyzsAttrEntity();
                yyzsAttrEntity.setCid(ele.attributeValue("cid"));
                yyzsAttrEntity.setX(Integer.parseInt(ele.attributeValue("x")));
                yyzsAttrEntity.setY(Integer.parseInt(ele.attributeValue("y")));
                yyzsAttrEntity.setWidth(Integer.parseInt(ele.attributeValue("width")));
                yyzsAttrEntity.setHeight(Integer.parseInt(ele.attributeValue("height")));
                yyzsAttrEntityList.add(yyzsAttrEntity);
            }

            // Without an sql element the bean is returned here with both maps empty.
            Element sql = root.element("sql");
            if (sql == null)
                return new IEnglishBean(img,file, graSql, tranSql, clickReadAttrEntityList, menuAttriEntityList, fanyiAttrEntityList, wordAttrEntityList, yyzsAttrEntityList);

            // tranSql maps each cid to its des text, and graSql maps each cid to a two-element
            // array of text then des; a repeated cid keeps only its last value because HashMap.put
            // replaces the earlier one.
            List<Element> tranSqls = sql.elements("tranSql");
            List<Element> grammarSqls = sql.elements("graSql");
            if (translates != null) {
                for (Element ele : tranSqls) {
                    tranSql.put(ele.attributeValue("cid"), ele.attributeValue("des"));
                }
            }
            if (grammarSqls != null) {
                for (Element ele : grammarSqls) {
                    graSql.put(ele.attributeValue("cid"), new String[]{ele.attributeValue("text"), ele.attributeValue("des")});
                }
            }
        } catch (Exception e) {
            // on a parse error, whatever was collected so far is returned
            Log.e("XmlParser", "layout parse stopped early", e);
        }
        // Also reached after an exception; if it came before img or file was assigned, those are
        // null in the returned bean.
        return new IEnglishBean(img,file, graSql, tranSql, clickReadAttrEntityList, menuAttriEntityList, fanyiAttrEntityList, wordAttrEntityList, yyzsAttrEntityList);
    }

    /**
     * 解析单元板块信息
     */
    public static ArrayList<ModuleEntity> getUnitXml(String unit_xml) throws DocumentException {
        ArrayList<ModuleEntity> list = new ArrayList<>();

        doc = DocumentHelper.parseText(unit_xml);
        Element root = doc.getRootElement();
        // moduleobj is a list of records separated by "|", each holding two numbers and a name
        // separated by commas; the name goes to the ModuleEntity constructor first, then the two
        // numbers, so "1,5,Unit 1|6,12,Unit 2" yields two entities. A record with fewer than three
        // fields throws ArrayIndexOutOfBoundsException, and a missing moduleobj element throws
        // NullPointerException.
        String sm = root.elementText("moduleobj");
        String[] strs = sm.split("\\|");
        for (String str : strs) {
            String[] values = str.split(",");
            ModuleEntity entity = new ModuleEntity(values[2], Integer.parseInt(values[0]), Integer.parseInt(values[1]));
            list.add(entity);
        }
        return list;
    }

    /**
     * 解析book.xml文件
     */
    public static BookInfo getBookXml(String book_xml) throws DocumentException {
        Map<Integer, String> map = new HashMap<>();
        doc = DocumentHelper.parseText(book_xml);
        Element root = doc.getRootElement();

        // The stored total is the totalpages element plus 2, and contentpages2 removes those 2
        // again along with cover and content pages: totalpages 100, coverpages 4 and contentpages
        // 80 give totalpages 102, contentpages2 16 and contentpages3 97.
        int totalpages = Integer.parseInt(root.elementText("totalpages")) + 2;
        int coverpages = Integer.parseInt(root.elementText("coverpages"));
        int contentpages = Integer.parseInt(root.elementText("contentpages"));
        int contentpages2 = totalpages - 2 - coverpages - contentpages;
        int contentpages3 = totalpages - coverpages - 1;

        String pagename = root.elementText("pagename");
        // pagename is a list of number,name pairs separated by "|" and keyed by page number, so
        // "1,cover|2,p1" maps 1 to cover and 2 to p1; a repeated number keeps the last name.
        String[] str = pagename.split("\\|");
        for (String s : str) {
            String[] tmp = s.split(",");
            map.put(Integer.parseInt(tmp[0]), tmp[1]);
        }

        int width = Integer.parseInt(root.elementText("width"));
        // Only half the width reaches BookInfo, by integer division, so 1025 becomes 512.
        int swidth = width / 2;
        int height = Integer.parseInt(root.elementText("height"));
        return new BookInfo(map, totalpages, coverpages, contentpages, contentpages2, contentpages3, swidth, height);
    }

    /**
     * Creates one entity per rectangle: an SRead element's point attribute holds rectangles
     * separated by ";", each of four comma-separated numbers, and every rectangle copies that
     * element's audio path, sequenced number and translate text. The list is then sorted by
     * SpeechReadEntity's natural ordering.
     */
    public static ArrayList<SpeechReadEntity> getSpeechReadXml(String pageFullName, String root_path, String speech_xml, String module_name) throws DocumentException {
        ArrayList<SpeechReadEntity> list = new ArrayList<>();

        doc = DocumentHelper.parseText(speech_xml);
        Element root = doc.getRootElement();
        String pageName = root.attributeValue("pageFullName");
        List<Element> elements = root.elements("SRead");
        for (Element element : elements) {
            String point = element.attributeValue("point");
            String[] points = point.split(";");
            for (String s : points) {
                SpeechReadEntity entity = new SpeechReadEntity();
                entity.setMp3(root_path + SDKClient.getService(SdkApi.class).c16(module_name) + "/" + SDKClient.getService(SdkApi.class).c32("data/" + module_name + "/audio/" + element.attributeValue("mp3")));
                entity.setSequenced(Integer.parseInt(element.attributeValue("sequenced")));
                entity.setTranslate(element.attributeValue("translate"));
                String[] strs = s.split(",");
                entity.setX(Integer.parseInt(strs[0]));
                entity.setY(Integer.parseInt(strs[1]));
                // The pageFullName parameter decides how the last two numbers are read: if it
                // contains "jh" they are right and bottom corners, otherwise width and height, so
                // 10,20,110,70 gives 100 by 50 in the first case and 110 by 70 in the second.
                if (pageFullName.contains("jh")) {
                    entity.setWidth(Integer.parseInt(strs[2]) - Integer.parseInt(strs[0]));
                    entity.setHeight(Integer.parseInt(strs[3]) - Integer.parseInt(strs[1]));
                } else {
                    entity.setWidth(Integer.parseInt(strs[2]));
                    entity.setHeight(Integer.parseInt(strs[3]));
                }
                // cid comes from the root's pageFullName attribute, not the parameter, with every
                // "page" removed, so "page12" gives "12"; a missing attribute throws
                // NullPointerException.
                entity.setCid(pageName.replace("page", ""));
                if (Integer.parseInt(strs[0]) == 307 && Integer.parseInt(strs[1]) == 272 && Integer.parseInt(strs[2]) == 28) {
                    int m = Integer.parseInt(strs[3]);
                }
                list.add(entity);
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Returns the parts of the musicVideo element split on "|"; a parse error is printed and an
     * empty list is returned, but a missing musicVideo element throws NullPointerException to the
     * caller.
     */
    public static ArrayList<String> getBookExtXml(String book_ext) {
        ArrayList<String> list = new ArrayList<>();
        try {
            doc = DocumentHelper.parseText(book_ext);
            Element root = doc.getRootElement();
            String cover = root.elementText("bookid");
            String musicVideo = root.elementText("musicVideo");
            String[] str = musicVideo.split("\\|");
            for (String string : str) {
                list.add(string);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return list;
    }
}
