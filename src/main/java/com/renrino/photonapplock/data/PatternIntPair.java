/*
 * Swipe pattern kept as an ordered list of grid cells. toString writes the type code, then each
 * cell as "row/col", joined by commas. The String constructor reads back the part after the type
 * code, so "1,0/1,2/2" round-trips through MyPattern.makePattern.
 */
package com.renrino.photonapplock.data;

import java.util.ArrayList;
import java.util.List;

public class PatternIntPair extends MyPattern {
    static final String DELIMITER = ",";

    List<Cell> data;

    public PatternIntPair() {
        data = new ArrayList<>();
    }

    public PatternIntPair(String fromString) {
        // Input is the text after the type code, e.g. "0/1,2/2" splits into "0/1" and "2/2", each
        // parsed as row then column; a malformed pair throws out to makePattern.
        String[] fromStrings = fromString.split(DELIMITER);
        data = new ArrayList<>(fromStrings.length);
        for (String s : fromStrings) {
            String[] pair = s.split(Cell.DELIMITER);
            data.add(new Cell(Integer.parseInt(pair[0]), Integer.parseInt(pair[1])));
        }
    }

    @Override
    public int patternType() {
        return 1;
    }

    @Override
    public boolean equalTo(Object other) {
        // Compares the cell lists in order, relying on Cell.equals matching both row and col.
        return data.equals(((PatternIntPair) other).data);
    }

    @Override
    public MyPattern copy() {
        PatternIntPair p = new PatternIntPair();
        // The copy gets its own list, holding the same Cell instances.
        p.data = new ArrayList<>(data);
        return p;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(patternType());
        for (Cell c : data) {
            sb.append(DELIMITER);
            sb.append(c.toString());
        }
        // An empty pattern yields just "1", which has no cell part.
        return sb.toString();
    }

    public static class Cell {
        public static final String DELIMITER = "/";
        public int row;
        public int col;

        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this != o) {
                if (!(o instanceof Cell)) result = false;
                else {
                    Cell other = (Cell) o;
                    if (row != other.row || col != other.col) result = false;
                }
            }
            return result;
        }

        public Cell(int row, int col) {
            this.row = row;
            this.col = col;
        }

        @Override
        public String toString() {
            return row + DELIMITER + col;
        }
    }

    @Override
    public void clear() {
        // Empties the current list in place, unlike add, which swaps in a new list.
        data.clear();
    }

    public boolean add(Cell c) {
        data = new ArrayList<>(data); // copy first, so lists handed out earlier keep their content
        return data.add(c);
    }

    @Override
    public int size() {
        return data.size();
    }

    public Cell get(int pos) {
        return data.get(pos);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public List<Cell> getData() {
        // Returns the live list, not a copy.
        return data;
    }
}
