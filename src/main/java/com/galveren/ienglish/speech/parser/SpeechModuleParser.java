/*
 * Turns a module-list XML string into a flat list of VoiceClip objects, one per voice element,
 * each copying its module's name, alias, title and page range.
 */
package com.galveren.ienglish.speech.parser;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.galveren.ienglish.speech.model.VoiceClip;

/**
 * 读取对应音频集合里面的模块
 */
public class SpeechModuleParser {
	/**
	 * Holds the most recently parsed document and is overwritten by each call.
	 */
	public static Document document;

	public static ArrayList<VoiceClip> parseModules(String xmlStr) {
		ArrayList<VoiceClip> voiceClips = new ArrayList<VoiceClip>();
		try {
			document = DocumentHelper.parseText(xmlStr);
			// Expects root > moduleList > module, each module with voices > voice children. A
			// missing moduleList or voices element throws NullPointerException, which is not
			// caught here.
			Element moduleList = document.getRootElement().element("moduleList");
			for (Object obj : moduleList.elements("module")) {
				Element moduleElm = (Element) obj;
				String name = moduleElm.elementText("name");
				String aliasName = moduleElm.elementText("aliasName");
				String title = moduleElm.elementText("title");
				String startPage = moduleElm.elementText("startPage");
				String endPage = moduleElm.elementText("endPage");
				for (Object o : moduleElm.element("voices").elements("voice")) {
					Element voiceElm = (Element) o;
					String file = voiceElm.attributeValue("file");
					String sentence = voiceElm.attributeValue("title");
					String page = voiceElm.attributeValue("page");
					// Integer.parseInt throws NumberFormatException when startPage, endPage or
					// page is missing or not numeric.
					VoiceClip voiceClip = new VoiceClip(name, aliasName, title, Integer.parseInt(startPage), Integer.parseInt(endPage), file, sentence,
							Integer.parseInt(page), false);
					voiceClips.add(voiceClip);
				}
			}
		} catch (DocumentException e) {
			// Malformed XML fails in parseText before any clip is added, so the caller gets an
			// empty list.
			e.printStackTrace();
		}
		return voiceClips;
	}
}
