/*
 * Holds one tape entry of a module list: an index, module and alias names, module title, file name
 * and tape title are set one by one through setters, and getDisplayName builds a short label from
 * the tape title alone. setTapeName must have been given a non-null title before getDisplayName
 * runs, because its first step calls replace on that title.
 */
package com.galveren.ienglish.recorde.module;

import java.util.regex.Pattern;

public class TapeItem {
    private int index;
    private String moduleName;
    private String aliasName;
    private String title;
    private String fileName;
    private String tapeName;

    /**
     * Builds a short display name from the tape title, e.g. "Activity 12" for titles
     * containing an "a" followed by digits, or the trailing word/reading part.
     */
    public String getDisplayName() {
        // This rewrites the stored title itself, so later calls see the replaced text. For
        // example, "U1_W&E" becomes "U1_word", which the underscore branch below returns unchanged
        // because its last part starts with "word".
        tapeName = tapeName.replace("W&E", "word");

        Pattern pattern = Pattern.compile(".*(a)([0-9]{1,5}).*");
        if (pattern.matcher(tapeName).matches()) {
            // Splitting on every "a" and keeping the digits at the start of each later piece joins
            // all such digit runs. For example, "a12_reading" splits into "", "12_re" and "ding",
            // which gives "Activity 12".
            String[] pieces = tapeName.split("a");
            String result = "Activity ";
            for (int j = 1; j < pieces.length; j++) {
                String piece = pieces[j];
                for (int i = 0; i < piece.length(); i++) {
                    if (piece.substring(i, i + 1).matches("\\d")) {
                        result += piece.substring(i, i + 1);
                    } else {
                        break;
                    }
                }
            }
            return result;
        }

        if (tapeName.contains("_")) {
            String[] items = tapeName.split("_");
            int itemLength = items.length;
            // When the last part starts with "word", the last two parts are kept, so "u1_b2_word3"
            // returns "b2_word3". Otherwise the text from the first "word" or "reading" to the end
            // is returned.
            if (items[itemLength - 1].startsWith("word")) {
                return items[itemLength - 2] + "_" + items[itemLength - 1];
            } else if (tapeName.contains("word")) {
                return tapeName.substring(tapeName.indexOf("word"), tapeName.length());
            } else if (tapeName.contains("reading")) {
                return tapeName.substring(tapeName.indexOf("reading"), tapeName.length());
            } else {
                return tapeName;
            }
        } else {
            return tapeName;
        }
    }

    public void setTapeName(String tapeName) {
        this.tapeName = tapeName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
