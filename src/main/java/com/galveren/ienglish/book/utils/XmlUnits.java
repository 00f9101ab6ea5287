/*
 * Reads a book's units.xml from disk, decrypts it with SdkApi.decryptData, and flattens its
 * modules and their units into three lists of display names, start pages and hasUnit flags.
 * getMainList builds the file path and calls unitName, which uses readFile for the raw text, fills
 * all three lists and returns the one chosen by type. The lists are static fields that each call
 * replaces with new ones, so the three lists of one call line up by index, while a list returned
 * earlier is never changed by later calls.
 */
package com.galveren.ienglish.book.utils;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlUnits {
    /**
     * These three lists run in parallel: entry i of each describes the same module or unit row.
     */
    private static ArrayList<String> mainList;
    private static ArrayList<String> hasUnitsList;
    private static ArrayList<String> pageList;

    /**
     * intType chooses which list is returned: 1 gives display names, 2 gives start pages, and
     * anything else gives hasUnit flags. Each path segment is passed through c32 separately.
     */
    public static ArrayList<String> getMainList(int intType, String bookId, String root_path) {
        mainList = new ArrayList<String>();
        pageList = new ArrayList<String>();
        hasUnitsList = new ArrayList<String>();
        String path_unit = root_path + SDKClient.getService(SdkApi.class).c32("bookDown") + File.separator + SDKClient.getService(SdkApi.class).c32(bookId) + "/" + SDKClient.getService(SdkApi.class).c32("units.xml");
        return unitName(path_unit, intType);
    }

    /**
     * Each module adds one row: its name, plus two spaces and the title when a title element
     * exists, along with its hasUnit text and start page. When hasUnit is "1", each unit adds an
     * indented row with an empty flag, so all three lists keep the same length. A failure stops
     * the loop, and the rows added so far are still returned.
     */
    private static ArrayList<String> unitName(String path, int type) {
        mainList = new ArrayList<String>();
        pageList = new ArrayList<String>();
        hasUnitsList = new ArrayList<String>();
        try {
            Document doc = DocumentHelper.parseText(
                    SDKClient.getService(SdkApi.class).decryptData(readFile(path)));
            Element root = doc.getRootElement();
            Element moduleList = root.element("moduleList");
            List<Element> module = moduleList.elements("module");
            for (Element element : module) {
                if (element != null) {
                    String name = element.elementText("name");
                    String hasUnit = element.elementText("hasUnit");
                    String startPage = element.elementText("startPage");
                    String title = element.elementText("title");
                    if (title != null) {
                        mainList.add(name + "  " + title);
                    } else {
                        mainList.add(name);
                    }
                    hasUnitsList.add(hasUnit);
                    pageList.add(startPage);
                    // A module without a hasUnit element throws NullPointerException here, which
                    // the generic catch absorbs, so the lists end after that module's own row.
                    if (hasUnit.equals("1")) {
                        Element units = element.element("units");
                        if (units != null) {
                            List<Element> unitList = units.elements("unit");
                            for (Element unitElement : unitList) {
                                if (unitElement != null) {
                                    String nameSub = unitElement.elementText("name");
                                    String titleSub = unitElement.elementText("title");
                                    String startPageSub = unitElement.elementText("startPage");
                                    mainList.add("    " + nameSub + " " + titleSub);
                                    hasUnitsList.add("");
                                    pageList.add(startPageSub);
                                }
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 1) {
            return mainList;

        } else if (type == 2) {
            return pageList;

        }
        return hasUnitsList;

    }


    //根据path读取目录文件
    private static String readFile(String path) {
        String readStr = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                String str = null;
                while ((str = br.readLine()) != null) {
                    // Every line is prefixed with a newline, so the text starts with "\n"; a read
                    // error is printed and whatever was read so far is returned.
                    readStr += ("\n" + str);
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readStr;
    }

}
