/*
 * Turns a dictionary-lookup XML string into a DictionaryEntry: the headword from features/entry,
 * one Definition per definitions/definitionList, and one string per entry_examples/exampleList.
 * The XML is read through parseXml, then the three sections are filled in that order into one
 * static entry that every call returns.
 */
package com.galveren.ienglish.speech.parser;

import com.galveren.ienglish.speech.model.DictionaryEntry;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Text;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DefinitionParser {

    /**
     * Shared by every call: each parse overwrites its fields and returns this same object, so a
     * caller keeping an earlier result sees it change on the next parse.
     */
    private static DictionaryEntry entry = new DictionaryEntry();

    /**
     * Any exception, such as a missing features, definitions or entry_examples element, is printed
     * and the entry is returned with the sections set before the failure and the previous call's
     * values for the rest.
     */
    public static DictionaryEntry parseDefinition(String xml) {
        try {
            Element rootElement = parseXml(xml).getRootElement();
            String entryText = rootElement.element("features").elementText("entry");
            entry.setEntry(entryText);

            List<DictionaryEntry.Definition> definitions = new ArrayList();
            for (Element element : rootElement.element("definitions").elements("definitionList")) {
                DictionaryEntry.Definition definition = new DictionaryEntry.Definition();
                // elementText gives null for an absent child, so a definitionList without
                // imagePath yields a Definition with a null image path.
                definition.setDefinition(element.elementText("definition"));
                definition.setImagePath(element.elementText("imagePath"));
                definition.setPos(element.elementText("pos"));
                definitions.add(definition);
            }
            entry.setDefinitions(definitions);

            List examples = new ArrayList();
            for (Element exampleElement : rootElement.element("entry_examples").elements("exampleList")) {
                if (exampleElement != null) {
                    List content = exampleElement.content();
                    StringBuffer stringBuffer = new StringBuffer();
                    // Rebuilds each example as a string with inline markup: text nodes are copied,
                    // i and br children become tags around their own text, and any other element
                    // is dropped; content "Go ", <i>now</i>, "!" becomes "Go <i>now</i>!".
                    for (Object next : content) {
                        if (next instanceof Text) {
                            stringBuffer.append(((Text) next).getText());
                        } else if (next instanceof Element) {
                            String qualifiedName = ((Element) next).getQualifiedName();
                            if (qualifiedName.equals("i")) {
                                stringBuffer.append("<i>");
                                stringBuffer.append(((Element) next).getText());
                                stringBuffer.append("</i>");
                            } else if (qualifiedName.equals("br")) {
                                stringBuffer.append("<br>");
                                stringBuffer.append(((Element) next).getText());
                                stringBuffer.append("</br>");
                            }
                        }
                    }
                    examples.add(stringBuffer.toString());
                }
            }
            entry.setExamples(examples);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    private static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        // Every external entity or DTD reference is resolved to empty input instead of the
        // referenced resource.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader.read(new StringReader(text));
    }


}
