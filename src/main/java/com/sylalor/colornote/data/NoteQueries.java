/*
 * Builds, as plain strings, the SQL used for note syncing. Private helpers such as and, or, not,
 * bitmask and notEqualFlag compose parenthesized predicates, and the fields combine those
 * predicates into full SELECT and UPDATE statements on the notes and SyncAccount tables. Instance
 * fields are set in declaration order, so each field may use only fields declared above it.
 * Statements with ? placeholders leave values to bind at execution, while methods taking numbers
 * or id lists write those values straight into the SQL text.
 */
package com.sylalor.colornote.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.notify.Strings;

public class NoteQueries {
    private final String dirtyClause = notEqualFlag("dirty", 0);
    private final String stagedClause = notEqualFlag("staged", 0);
    private final String revisionClause = notEqualFlag("revision", 0);
    private final String activeStateClause = notEqualFlag("active_state", 32);
    private final String titleOrNoteClause = or(notEmpty("title"), notEmpty("note"));
    private final String activeClause = and(activeStateClause, titleOrNoteClause);
    private final String typeClause = notEqualFlag("type", 256);
    private final String revisionOrActiveClause = or(revisionClause, activeClause);
    /**
     * Gives ((status) & (16384)) = (16384), which is true only when that bit is set in status.
     */
    private final String statusFlagClause = equalsFlag(bitmask("status", 16384), 16384);
    private final String notStatusFlagClause = not(statusFlagClause);
    /**
     * A row matches when dirty or staged is non-zero, it has a non-zero revision or is active with
     * some text, and the 16384 status bit is clear. Example: dirty 1, revision 0, active_state 0,
     * title '' and note 'x' matches, but the same row with both title and note empty does not.
     */
    private final String unsyncedFilter = and(or(dirtyClause, stagedClause), revisionOrActiveClause, notStatusFlagClause);
    /**
     * Unlike unsyncedFilter, this ignores dirty and staged. It keeps rows with a positive
     * revision, a type other than 256, and an active_state that is neither 32 nor 256.
     */
    private final String pendingNotesFilter = and(greaterThan("revision", 0), notEqualFlag("type", 256),
    		notEqualFlag("active_state", 32),
    		notEqualFlag("active_state", 256));
    
    private String and(String... terms) {
        return combine("AND", terms);
    }

    private String bitmask(String table, int flag) {
        return String.format("(%s) & (%s)", table, flag);
    }

    // Wraps every term in parentheses and joins them with the given operator.
    private String combine(String op, String... terms) {
        List<String> parenthesized = new ArrayList<String>();
        for (String t: terms) parenthesized.add(Strings.parenthesize(t));
        return Strings.join(op, parenthesized);
    }

    private String equalsFlag(String expr, int flag) {
        return String.format("(%s) = (%s)", expr, flag);
    }

    /**
     * The value is written into the SQL as a decimal literal, so ("revision", 0) gives (revision)
     * > 0.
     */
    private String greaterThan(String expr, long value) {
        return String.format("(%s) > %s", expr, value);
    }

    private String notEqualFlag(String expr, int flag) {
        return String.format("(%s) != (%s)", expr, flag);
    }

    private String notEmpty(String expr) {
        return String.format("(%s) != ''", expr);
    }

    public String countUnsyncedQuery = String.format("SELECT\n" +
            "   COUNT(%s)\n" +
            "FROM\n" +
            "   %s\n" +
            "WHERE\n" +
            "   %s\n",
            "_id",
            "notes",
            unsyncedFilter);

    public String countPendingQuery = String.format("SELECT\n" +
            "   COUNT(%s)\n" +
            "FROM\n" +
            "   %s\n" +
            "WHERE\n" +
            "   %s\n",
            "_id",
            "notes",
            pendingNotesFilter);
    
    /**
     * Folds staged bits back into dirty and clears staged on every row that has staged set. SQLite
     * evaluates each SET expression against the row's old values, so dirty | staged still sees
     * staged before it is zeroed. Example: dirty 0, staged 3 becomes dirty 3, staged 0.
     */
    public String markStagedSql = String.format("UPDATE\n"
    		+ "    %1$s\n"
    		+ "SET %2$s = %2$s | %3$s,\n"
    		+ "    %3$s = 0\n"
    		+ "WHERE\n"
    		+ "    %3$s != 0\n",
            "notes", "dirty", "staged");

    /**
     * Takes two bound values in order: the new uuid for the SET, then the current uuid for the
     * WHERE. A matching row whose type is not 256 gets revision 0, dirty 1, and the 4096 bit added
     * to status.
     */
    public String assignUuidSql = String.format("" +
            "UPDATE\n" +
            "   %1$s\n" +
            "SET\n" +
            "   %2$s = ?,\n" +
            "   %3$s = 0,\n" +
            "   %4$s = %5$s,\n" +
            "   %6$s = %6$s | %7$s\n" +
            "WHERE\n" +
            "   %8$s\n",
            "notes",
            "uuid",
            "revision",
            "dirty", 1,
            "status", 4096,
            and(equalsParam("uuid"),
                    typeClause));
    /**
     * Has no WHERE of its own, so run as is it sets dirty to 3 on every note; markDirtyByUuidSql
     * appends a uuid filter.
     */
    public String markDirtySql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = %s\n",
            "notes",
            "dirty", 3);

    public String markDirtyByUuidSql = markDirtySql + whereClause(equalsParam("uuid"));

    /**
     * Must stay declared above selectAllByUuid and selectAllStaged. A field read before its
     * initializer runs is still null, and the concatenation would put the text null into their
     * SQL.
     */
    private String allNotesPrefix = notesSelect(Collections.singletonList("*"));

    public String selectAllByUuid = allNotesPrefix + whereClause(equalsParam("uuid"));

    public String whereClause(String predicate) {
        return String.format("WHERE\n   %s\n", predicate);
    }

    private String not(String predicate) {
        return String.format("NOT (%s)", predicate);
    }

    private String or(String... terms) {
        return combine("OR", terms);
    }

    public String selectAllStaged = allNotesPrefix + whereClause(stagedClause);

    public String idUuidSelect = notesSelect(Arrays.asList("_id", "uuid"));

    public String idSelectWhereUuidNull = notesSelect(Collections.singletonList("_id"))
        + whereClause(isNull("uuid"));

    public String idUuidRevisionSelect = notesSelect(Arrays.asList("_id", "uuid", "revision"));

    public String syncFieldsSelect = notesSelect(Arrays.asList("_id", "dirty", "staged", "revision", "uuid"))
        + whereClause(equalsParam("uuid"));

    public String setUuidByIdSql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = ?\n" +
            "WHERE\n" +
            "   %s = ?\n",
        "notes",
        "uuid",
        "_id");

    /**
     * Returns the count of unsynced notes and the earliest relevant time among them. For each row
     * the CASE picks by dirty | staged: 1 uses modified_date, 2 uses minor_modified_date, and any
     * other value, such as the 3 set by markDirtySql, uses the smaller of the two. Example: dirty
     * 3, modified_date 500, minor_modified_date 400 contributes 400. The filter's dirty-or-staged
     * test keeps 0 out of the CASE.
     */
    public final String oldestDirtyTimeQuery = String.format(""
                    + "SELECT\n"
                    + "  COUNT(_ID),\n"
                    + "  MIN(\n"
                    + "    CASE (%4$s | %5$s)\n"
                    + "    WHEN 1 THEN %1$s\n"
                    + "    WHEN 2 THEN %2$s\n"
                    + "    ELSE (CASE WHEN (%1$s < %2$s) THEN %1$s ELSE %2$s END)\n"
                    + "    END\n"
                    + "  ) as oldest_dirty_time\n"
                    + "FROM\n"
                    + "  %3$s\n"
                    + "WHERE\n"
                    + "  %6$s",
            "modified_date",
            "minor_modified_date",
            "notes",
            "dirty",
            "staged",
            unsyncedFilter);

    public String equalsLong(String expr, long value) {
        return String.format("(%s) = (%s)", expr, value);
    }

    public String equalsParam(String expr) {
        return String.format("(%s) = ?", expr);
    }

    /**
     * Columns are joined with ", " and always selected from notes; callers append a whereClause.
     */
    public String notesSelect(List<String> columns) {
        return String.format("SELECT\n" +
            "   %s\n" +
            "FROM\n" +
            "   %s\n",
            Strings.join(", ", columns),
            "notes");
    }

    public String isNull(String column) {
        return String.format("(%s) IS NULL", column);
    }

    public final String syncAccountSelectAll = syncAccountSelect(Collections.singletonList("*"));

    public String syncAccountSelect(List<String> columns) {
        return String.format("SELECT\n" +
            "   %s\n" +
            "FROM\n" +
            "   %s\n",
            Strings.join(", ", columns),
            "SyncAccount");
    }

    public final String updateFbUserNameSql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = ?\n" +
            "WHERE\n" +
            "   %s = ?\n",
        "SyncAccount",
        "fb_user_name",
        "_id");

    public final String updateBaseRevisionSql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = ?\n" +
            "WHERE\n" +
            "   %s = ?\n",
        "SyncAccount",
        "base_revision",
        "_id");

    public final String updateRepositoryBuiltSql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = ?,\n" +
            "   %s = ?\n" +
            "WHERE\n" +
            "   %s = ?\n",
        "SyncAccount",
        "repository_built",
        "base_revision",
        "_id");

    public final String updateClientAndAuthSql = String.format("UPDATE\n" +
            "   %s\n" +
            "SET\n" +
            "   %s = ?,\n" +
            "   %s = ?\n" +
            "WHERE\n" +
            "   %s = ?\n",
        "SyncAccount",
        "client_uuid",
        "auth_token",
        "_id");

    public String selectStagedWhere(List<String> fields) {
        return notesSelect(fields) + whereClause(stagedClause);
    }

    /**
     * Ordering is ascending, so the limit keeps the unsynced notes with the oldest modified_date,
     * with ties broken by minor_modified_date.
     */
    public String recentNotesQuery(int limit) {
        return String.format("SELECT\n" +
                "   %s\n" +
                "FROM\n" +
                "   %s\n" +
                "WHERE\n" +
                "   %s\n" +
                "ORDER BY\n" +
                "   %s, %s\n" +
                "LIMIT\n" +
                "   %s\n",
            "_id",
            "notes",
            unsyncedFilter,
            "modified_date",
            "minor_modified_date",
            limit);
    }

    /**
     * Every note whose revision is above newRevision is reset to revision 0 and marked dirty 3.
     * With newRevision 10, a note at revision 12 changes and a note at 10 does not.
     */
    public String markSyncedAfterRevisionSql(long newRevision) {
        return String.format("UPDATE\n" +
                "   %s\n" +
                "SET\n" +
                "   %s = 0,\n" +
                "   %s = %s\n" +
                "WHERE\n" +
                "   %s\n",
            "notes",
            "revision",
            "dirty", 3,
            greaterThan("revision", newRevision));
    }

    public String selectByUuid(List<String> columns) {
        return notesSelect(columns) + whereClause(equalsParam("uuid"));
    }

    /**
     * Both id and newRevision are written into the SQL text, so the statement takes no bound
     * values. It also clears staged for that note.
     */
    public String updateRevisionSql(long id, long newRevision) {
        return String.format(""
                + "UPDATE\n"
                + "   %s\n"
                + "SET\n"
                + "   %s = %s,\n"
                + "   %s = 0\n"
                + "WHERE\n"
                + "   %s = %s\n",
            "notes",
            "revision", newRevision,
            "staged",
            "_id", id);
    }

    public String updateRevisionByUuidSql(long newRevision) {
        return String.format("UPDATE\n"
                + "   %s\n"
                + "SET\n"
                + "   %s = %s\n"
                + "WHERE\n"
                + "   %s = ?\n",
            "notes",
            "revision", newRevision,
            "uuid");
    }

    /**
     * Moves dirty bits into staged for the listed ids. As in markStagedSql, staged | dirty reads
     * the old dirty, so dirty 3, staged 0 ends as dirty 0, staged 3 even though dirty = 0 is
     * listed first. The ids are joined into the SQL text rather than bound.
     */
    public String markStagedByIdsSql(List<Long> ids) {
        return String.format(""
                + "UPDATE\n"
                + "    %1$s\n"
                + "SET %2$s = 0,\n"
                + "    %3$s = %3$s | %2$s\n"
                + "WHERE\n"
                + "    %4$s IN (%5$s)\n",
            "notes",
            "dirty", "staged",
            "_id",
            Strings.join(", ", ids));
    }
}
