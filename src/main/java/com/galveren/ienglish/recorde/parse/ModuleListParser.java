/*
 * Turns an encrypted module list into a flat list of TapeItem objects. The input is decrypted
 * through the SDK's SdkApi service and parsed with dom4j. Each tape element under
 * moduleList/module/tapes becomes one item, carrying its module's name, alias name and title. Each
 * call replaces the shared static list with a new one, so a list returned by an earlier call keeps
 * its contents.
 */
package com.galveren.ienglish.recorde.parse;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.recorde.module.TapeItem;
import com.galveren.ienglish.speech.parser.BaseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ModuleListParser extends BaseParser {
    private static ArrayList<TapeItem> modules = new ArrayList<>();

    /**
     * Parses the module list XML into one item per tape; parse errors yield the items read so far.
     */
    public static ArrayList<TapeItem> start(String data) {
        modules = new ArrayList<>();

        try {
            Document doc = DocumentHelper.parseText(SDKClient.getService(SdkApi.class).decryptData(data));
            Element root = doc.getRootElement();
            Element moduleList = root.element("moduleList");
            // A missing moduleList or tapes element throws a NullPointerException inside the try,
            // so parsing stops there and the items added so far are returned.
            Iterator<?> items = moduleList.elements("module").iterator();
            int seqNumber = 0;
            while (items.hasNext()) {
                Element element = (Element) items.next();
                if (element != null) {
                    String moduleName;
                    String aliasName;
                    String title;
                    String tapeSrc;
                    String tapeTitle;

                    moduleName = element.elementText("name");
                    aliasName = element.elementText("aliasName");
                    title = element.elementText("title");
                    // Only the title gets a default; a missing name or aliasName stays null in the
                    // items.
                    if (title == null) {
                        title = "";
                    }

                    Element tapes = element.element("tapes");
                    List<Element> tapeList = tapes.elements("tape");
                    int size = tapeList.size();

                    for (int j = 0; j < size; j++) {
                        Element itemElement = tapeList.get(j);
                        if (itemElement != null) {
                            tapeSrc = itemElement.attributeValue("file");
                            tapeTitle = itemElement.attributeValue("title");

                            TapeItem tapeItem = new TapeItem();
                            // All tapes of one module share the module's position as their index.
                            // For example, two tapes in the first module and one in the second get
                            // indexes 0, 0 and 1.
                            tapeItem.setIndex(seqNumber);
                            tapeItem.setModuleName(moduleName);
                            tapeItem.setAliasName(aliasName);
                            tapeItem.setTitle(title);
                            tapeItem.setFileName(tapeSrc);
                            tapeItem.setTapeName(tapeTitle);
                            modules.add(tapeItem);
                        }

                    }
                }
                // This counts every module element, including a null one, so indexes follow the
                // position in the document.
                seqNumber++;
            }
        } catch (Exception e) {
        }

        return modules;
    }
}
