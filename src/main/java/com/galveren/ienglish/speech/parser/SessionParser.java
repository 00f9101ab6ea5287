/*
 * Builds a SpeechSession from an encrypted session XML file and an encrypted text-map file: roles
 * come from Session/RoleList, sentences from Session/SentenceList, and each sentence gets the text
 * the map stores under its net file name. Both files are decrypted with the SdkApi service from
 * SDKClient before parsing; readFileText and parseXml handle the session file, loadFileMap the
 * text file. Any exception in parseSession makes it return null rather than a partial session.
 */
package com.galveren.ienglish.speech.parser;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FileUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SessionParser {

    /**
     * path_file, folder and sub_folder are joined with the net file name with no separator added,
     * so callers must include any separators themselves.
     */
    public static com.galveren.ienglish.speech.model.SpeechSession parseSession(String name, String textMapPath, String sessionPath, int index, String path_file, String folder, String sub_folder)  {
        com.galveren.ienglish.speech.model.SpeechSession session = new com.galveren.ienglish.speech.model.SpeechSession();
        try {
            session.setName(name);
            session.setIndex(index);
            Map<String, String> loadFileMap = loadFileMap(textMapPath);
            Element rootElement = parseXml(SDKClient.getService(SdkApi.class).decryptData(readFileText(sessionPath))).getRootElement();
            Element element = rootElement.element("Session");
            if (element != null) {
                List<Element> roleItems = element.element("RoleList").elements("RoleItem");
                Map rolesById = null;
                if (roleItems != null && roleItems.size() > 0) {
                    List roles = new ArrayList();
                    // Role ids are positions in RoleList starting at 0, and sentences refer to
                    // roles by these ids through rolesById.
                    int roleId = 0;
                    rolesById = new HashMap();
                    for (Element roleItem : roleItems) {
                        String roleName = roleItem.attributeValue("Name");
                        String imageText = roleItem.elementText("Image");
                        // Keeps the part after the first backslash: "img\a.png" gives "a.png";
                        // with no backslash indexOf returns -1 and the whole text is kept.
                        String imageFile = imageText.substring(imageText.indexOf("\\") + 1);
                        com.galveren.ienglish.speech.model.SpeechSession.Role role = new com.galveren.ienglish.speech.model.SpeechSession.Role(roleId, roleName, imageFile);
                        roles.add(role);
                        rolesById.put(Integer.valueOf(roleId), role);
                        roleId++;
                    }
                    session.setRoles(roles);
                }
                List<Element> sentenceItems = element.element("SentenceList").elements("SentenceItem");
                if (sentenceItems != null && sentenceItems.size() > 0) {
                    List sentences = new ArrayList();
                    for (Element sentenceItem : sentenceItems) {
                        String roleIdText = sentenceItem.attributeValue("RoleId");
                        // A missing or empty RoleId gives a sentence with no role; a RoleId that
                        // is not a number throws and the whole session becomes null.
                        com.galveren.ienglish.speech.model.SpeechSession.Role sentenceRole = (roleIdText == null || "".equals(roleIdText)) ? null : (com.galveren.ienglish.speech.model.SpeechSession.Role) rolesById.get(Integer.valueOf(Integer.parseInt(roleIdText)));
                        String netFileText = sentenceItem.elementText("NetFile");
                        String netFile = netFileText.substring(netFileText.indexOf("\\") + 1);
                        String soundFileText = sentenceItem.elementText("SoundFile");
                        String soundFile = soundFileText.substring(soundFileText.indexOf("\\") + 1);
                        String netPath = path_file + folder + sub_folder + netFile;
                        // The text is looked up by the net file name after stripping, and a name
                        // absent from the map gives null text.
                        sentences.add(new com.galveren.ienglish.speech.model.SpeechSession.Sentence2(netPath, sentenceRole, loadFileMap.get(netFile), soundFile));
                    }
                    session.setSentences(sentences);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            session = null;
        }
        return session;
    }

    /**
     * Reads a decrypted tagged text file into a map from file name to text. Each non-empty line
     * splits after the first "*]": "[*file*]a.mp3" gives tag "[*file*]" and value "a.mp3"; a file
     * line sets the current name, a text line the current text, and an end line stores the pair.
     * Returns null if reading or decrypting fails before the map is made, otherwise the pairs
     * stored before any failure.
     */
    static Map<String, String> loadFileMap(String path) {
        StringReader stringReader = null;
        BufferedReader bufferedReader = null;
        Map<String, String> map = null;
        try {
            System.out.println("src:" + path);
            String readFile = FileUtil.readFile(path);
            SdkApi sdkApi = SDKClient.getService(SdkApi.class);
            stringReader = new StringReader(sdkApi.decryptData(readFile));
            bufferedReader = new BufferedReader(stringReader);
            String readLine = bufferedReader.readLine();
            map = new HashMap<>();
            String fileName = null;
            String text = null;
            while (readLine != null) {
                if (!"".equals(readLine)) {
                    int splitIndex = readLine.indexOf("*]") + 2;
                    String tag = readLine.substring(0, splitIndex);
                    String value = readLine.substring(splitIndex);
                    // Matched with contains on the whole line rather than on the tag, so any line
                    // containing *file*] sets the current name.
                    if (readLine.contains("*file*]")) {
                        fileName = value;
                    } else if ("[*text*]".equals(tag)) {
                        text = value;
                    } else if ("[*end*]".equals(tag)) {
                        // fileName and text are not reset after storing, so a block without a text
                        // line reuses the previous block's text, and a repeated file name replaces
                        // the earlier entry.
                        map.put(fileName, text);
                    }
                }
                readLine = bufferedReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stringReader != null) {
                stringReader.close();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    private static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new StringReader(text));
    }

    private static String readFileText(String path) {
        String text = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Each line is prefixed with a newline, so the result starts with "\n" and has no
                // trailing newline; a read failure returns what was read so far, or "" if nothing
                // was.
                text = text + "\n" + readLine;
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
