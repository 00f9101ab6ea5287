/*
 * Holds two ordered lists of strings: a source sequence and a destination sequence.
 */
package com.jalrorix.game.model;

import java.util.List;

public class SortAnswer {
    public List<String> source_sequence;
    public List<String> destination_sequence;
}
