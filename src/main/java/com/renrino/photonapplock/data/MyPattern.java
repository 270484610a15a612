/*
 * Lock patterns of three kinds share this base. makePattern parses the stored "type,rest" text
 * that each subclass's toString writes. equals compares two patterns only when their type codes
 * match. checkDuplicate widens that test so that PINs which are prefixes of each other also count
 * as duplicates.
 */
package com.renrino.photonapplock.data;

public abstract class MyPattern {
    static final String DELIMITER = ",";

    public static MyPattern makePattern(String fromString) {
        try {
            // Limit 2 keeps any later commas in the rest, e.g. "2,a,b" gives type 2 and password
            // "a,b", and "1,0/1,1/2" gives a swipe with cells (0,1) and (1,2).
            String[] parts = fromString.split(DELIMITER, 2);
            int patternType = Integer.parseInt(parts[0]);
            switch (patternType) {
                case 1:
                    return new PatternIntPair(parts[1]);
                case 0:
                    return new PatternPin(parts[1]);
                case 2:
                    return new PatternPassword(parts[1]);
            }
        } catch (Exception e) {

        }
        // Unknown type codes and any parse failure (null input, non-numeric type, no comma) end
        // here as null.
        return null;
    }

    public abstract int patternType();

    public abstract void clear();

    abstract public MyPattern copy();

    public abstract int size();

    public abstract boolean equalTo(Object other);

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof MyPattern) {
            MyPattern other = (MyPattern) o;
            if (patternType() == other.patternType()) {
                result = equalTo(other);
            }
        }
        return result;
    }

    public boolean checkDuplicate(Object o) {
        boolean result = true;
        if (!equals(o)) {
            MyPattern pattern = (MyPattern) o;
            if (patternType() == 0 && pattern.patternType() == 0) {
                PatternPin self = (PatternPin) this;
                PatternPin other = (PatternPin) o;
                // Two PINs clash on a shared prefix, e.g. "1234" and "12345"; for any other pair
                // of types only full equality counts.
                result = self.data.startsWith(other.data) || other.data.startsWith(self.data);
            } else {
                result = false;
            }
        }

        return result;
    }
}
