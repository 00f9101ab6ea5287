/*
 * Decrypts a lesson-list string, parses it as XML and returns one TalkLesson per video whose music
 * attribute is missing or empty, tagged with its module's position, name, alias and title. Videos
 * with a non-empty music value are skipped.
 */
package com.galveren.ienglish.speech.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.speech.model.TalkLesson;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class VideoParser extends BaseParser {

    private static ArrayList<TalkLesson> lessons = new ArrayList();

    public static ArrayList<TalkLesson> parseLessons(String lessonsStr) {
        // The static list is replaced each call, so each call returns a new list.
        lessons = new ArrayList();
        String content;
        try {
            SdkApi msdkApi = SDKClient.getService(SdkApi.class);
            content = msdkApi.decryptData(lessonsStr);
            XmlDebug.log(content);

            Document document = DocumentHelper.parseText(content);
            Element rootElement = document.getRootElement();
            Element moduleList = rootElement.element("moduleList");

            List<Element> modules = moduleList.elements("module");
            // Counts every module element, including one that yields no lessons, so moduleNo is
            // the module's place in moduleList.
            int moduleNo = 0;
            for (Element module : modules) {
                if (module != null) {
                    String name = module.elementText("name");
                    String aliasName = module.elementText("aliasName");
                    String mainTitle = module.elementText("title");
                    // A missing title is stored as an empty string, while name and alias may stay
                    // null.
                    if (mainTitle == null) {
                        mainTitle = "";
                    }
                    List<Element> videoElements = module.element("videos").elements("video");
                    TalkLesson lesson;
                    for (Element videoElement : videoElements) {
                        if (videoElement != null) {
                            String video = videoElement.attributeValue("file");
                            String duration = videoElement.attributeValue("duration");
                            String title = videoElement.attributeValue("title");
                            String music = videoElement.attributeValue("music");
                            if (TextUtils.isEmpty(music)) {
                                lesson = new TalkLesson();
                                lesson.setModuleNo(moduleNo);
                                lesson.setName(name);
                                lesson.setAliasName(aliasName);
                                lesson.setMainTitle(mainTitle);
                                lesson.setVideo(video);
                                // The duration attribute is scaled by 1000: "95" becomes 95000; a
                                // missing or non-numeric duration throws.
                                lesson.setDuration(Long.parseLong(duration) * 1000);
                                lesson.setTitle(title);
                                lessons.add(lesson);
                            }
                        }
                    }
                }
                moduleNo = moduleNo + 1;
            }
        } catch (Exception e) {
            Log.e("wk",e.toString());
            e.printStackTrace();
        }
        return lessons;
    }

}
