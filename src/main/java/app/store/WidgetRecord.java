/*
 * Plain holder for one widget row's id and type, filled by WidgetDatabase.
 */
package app.store;

public class WidgetRecord {
    public int widgetId;
    public int widgetType;
}
