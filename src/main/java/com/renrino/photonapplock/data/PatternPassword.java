/*
 * Free-text password pattern; type code 2 matches the branch in MyPattern.makePattern that
 * rebuilds it from storage.
 */
package com.renrino.photonapplock.data;

public class PatternPassword extends PatternString {
    public PatternPassword(String data) {
        super(data);
    }

    public PatternPassword() {
        super();
    }

    @Override
    public int patternType() {
        return 2;
    }

    @Override
    public MyPattern copy() {
        return new PatternPassword(data);
    }
}
