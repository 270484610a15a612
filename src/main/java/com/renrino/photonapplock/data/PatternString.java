/*
 * Shared text storage for PIN and password patterns: data grows through add, shrinks one character
 * at a time through remove, and size is its length.
 */
package com.renrino.photonapplock.data;

public abstract class PatternString extends MyPattern {
    String data;

    public PatternString() {
        this.data = "";
    }

    public PatternString(String fromString) {
        this.data = fromString;
    }

    @Override
    public boolean equalTo(Object other) {
        return data.equals(((PatternString) other).data);
    }

    @Override
    public String toString() {
        // E.g. a PIN "1234" becomes "0,1234".
        return patternType() + DELIMITER + data;
    }

    @Override
    public void clear() {
        data = "";
    }

    @Override
    public int size() {
        return data.length();
    }

    public void add(String s) {
        data += s;
    }

    public void remove() {
        // Removing from an empty string does nothing.
        if (data.length() > 0) {
            data = data.substring(0, data.length() - 1);
        }
    }

    public String text() {
        return data;
    }
}
