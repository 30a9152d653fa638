/*
 * Holds one backup row's values, set once in the constructor and exposed through getters only.
 */
package app.store;

import java.util.List;

/**
 * One backup file as the backup list shows it: when it was made, how many notes it holds, its file
 * name (label), the labels it was written with, and how old it is (level 2 under a day, 1 under a
 * week, 0 older).
 */
public class BackupItem {
    private final int id;
    private final String label;
    private final long time;
    private final int count;
    /**
     * The list is stored as given, so later changes the caller makes to it show through getLabels.
     */
    private final List<String> labels;
    /**
     * Example: a backup made 3 hours ago has level 2, one made 3 days ago level 1, and one made 10
     * days ago level 0.
     */
    private final int level;

    public BackupItem(int id, String label, long time, int count, List<String> labels, int level) {
        this.id = id;
        this.label = label;
        this.time = time;
        this.count = count;
        this.labels = labels;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getLevel() {
        return level;
    }
}
