/*
 * Turns a module-list XML string into Module objects, each holding the Word2 items listed under
 * its words element. Every Word2 also carries its module's name, alias and title plus its module
 * and word positions, so a word can be used apart from its Module.
 */
package com.galveren.ienglish.speech.parser;

import com.galveren.ienglish.speech.model.Module;
import com.galveren.ienglish.speech.model.Word2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ModuleParser {

    /**
     * Replaced with a new list at the start of each call, so each call returns its own list.
     */
    private static ArrayList<Module> modules = new ArrayList();

    public static ArrayList<Module> parseModules(String xml) {
        XmlDebug.log(xml);

        modules = new ArrayList();
        // Module position, incremented for every module element, so moduleIndex matches the
        // element's place in moduleList.
        int i = 0;
        try {
            Iterator iterator = parseXml(xml).getRootElement().element("moduleList").elements("module").iterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if (element != null) {
                    Module module = new Module();
                    String name = element.elementText("name");
                    String aliasName = element.elementText("aliasName");
                    String maintitle = element.elementText("title");
                    module.setName(name);
                    module.setAliasName(aliasName);
                    module.setTitle(maintitle);

                    List list = new ArrayList();
                    // Word position within the current module, advanced only when a word is added;
                    // the third word of the second module gets moduleIndex 1 and wordIndex 2.
                    int j = 0;
                    Iterator wordIterator = element.element("words").elements("word").iterator();
                    while (wordIterator.hasNext()) {
                        Element wordElement = (Element) wordIterator.next();
                        if (wordElement != null) {
                            String wordText = wordElement.attributeValue("text");
                            Word2 word = new Word2();
                            word.setModuleIndex(i);
                            word.setWordIndex(j);
                            word.setModuleName(name);
                            word.setTitle(maintitle);
                            word.setAliasName(aliasName);
                            word.setText(wordText);
                            list.add(word);
                            j++;
                        }
                    }
                    module.setWords(list);
                    // Added only after all its words are read, so a module whose words element is
                    // missing throws before it is added.
                    modules.add(module);

                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modules;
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

}
