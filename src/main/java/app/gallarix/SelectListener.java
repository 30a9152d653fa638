/*
 * Single callback, onSelected, which receives a ViewAttachListener.
 */
package app.gallarix;

public interface SelectListener {

    void onSelected(ViewAttachListener item);

}
