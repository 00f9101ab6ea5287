package com.jalrorix.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An INI file ("[SECTION]" lines, then "key = value" lines; ";" and "#" start comments). A value
 * may list several items separated by commas, and a key given twice adds its items.
 */
public class IniFile {

    private final Map<String, Map<String, List<String>>> sections = new LinkedHashMap<>();

    /** Reads the file; one that cannot be read has no sections. */
    public IniFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        } catch (IOException e) {
            Logger2.warn("IniFile", "cannot read " + path + ": " + e);
        }
    }

    /** Reads the stream (which stays open). */
    public IniFile(InputStream in) {
        try {
            read(in);
        } catch (IOException e) {
            Logger2.warn("IniFile", "cannot read: " + e);
        }
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        Map<String, List<String>> section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                section = sections.get(name);
                if (section == null) {
                    section = new LinkedHashMap<>();
                    sections.put(name, section);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (section == null || eq <= 0) continue;
            String key = line.substring(0, eq).trim();
            List<String> values = section.get(key);
            if (values == null) {
                values = new ArrayList<>();
                section.put(key, values);
            }
            for (String item : line.substring(eq + 1).split(",")) {
                if (!item.trim().isEmpty()) values.add(item.trim());
            }
        }
    }

    /** The items of a key: an empty list when the section or key is missing. */
    public List<String> get(String section, String key) {
        List<String> values = getSection(section).get(key);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** The keys of a section with their items; an empty map when the section is missing. */
    public Map<String, List<String>> getSection(String section) {
        Map<String, List<String>> map = sections.get(section);
        return map == null ? new LinkedHashMap<String, List<String>>() : map;
    }
}
