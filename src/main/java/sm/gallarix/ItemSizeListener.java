/*
 * Width arrives as an int and text size as a float; no units are fixed here.
 */
package sm.gallarix;

/**
 * A grid adapter told the cell width and the summary text size of the current grid mode.
 */
public interface ItemSizeListener {
    void setItemWidth(int width);

    void setTextSize(float size);
}
