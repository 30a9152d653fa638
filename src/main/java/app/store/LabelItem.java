/*
 * Binds a colour index to a label name and its note count for a picker row.
 */
package app.store;

/**
 * One entry of the colour-label picker: the colour index, the label's name and how many notes
 * carry it (-1 while not counted).
 */
public class LabelItem {
    private final int colorIndex;
    private final String name;
    private int count;

    public LabelItem(int colorIndex, String name, int count) {
        this.colorIndex = colorIndex;
        this.name = name;
        this.count = count;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // count is the only mutable field, so a counted total can replace -1 later without
        // rebuilding the item.
        this.count = count;
    }
}
