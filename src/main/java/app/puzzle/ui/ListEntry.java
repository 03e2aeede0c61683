package app.puzzle.ui;

import app.lang.Alphabet;

/**
 * A label of a grouped list and how many items carry it, shown as "label (count)"; entries sort
 * by label.
 */
public class ListEntry implements Comparable {
    private final String label;
    private final Alphabet lang;
    private int count;

    public ListEntry(String label, Alphabet lang) {
        this.label = label;
        this.lang = lang;
    }

    public String getLabel() {
        return label;
    }

    public void increment() {
        count++;
    }

    public int compareTo(Object other) {
        return label.compareTo(((ListEntry) other).label);
    }

    public String toString() {
        return lang.toDisplayString(label) + " (" + count + ")";
    }
}
