/*
 * Digit PIN pattern with type code 0, the one type whose prefix clashes MyPattern.checkDuplicate
 * treats as duplicates.
 */
package com.renrino.photonapplock.data;

public class PatternPin extends PatternString {
    public PatternPin(String data) {
        super(data);
    }

    public PatternPin() {
        super();
    }

    @Override
    public int patternType() {
        return 0;
    }

    @Override
    public MyPattern copy() {
        return new PatternPin(data);
    }
}
