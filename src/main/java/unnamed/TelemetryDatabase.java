/*
 * Stores sensor samples, location fixes and per-minute step totals in a SQLite file at schema
 * version 2, and reads them back as lists of insertion-ordered maps with camel-case keys. Creation
 * builds all three tables, with time indexes on the first two; an upgrade from below version 2
 * adds only the step table. Both writers run inside explicit transactions, so a batch of minute
 * updates or a full wipe is applied completely or not at all. Each reader runs one or two queries,
 * copies columns into maps and closes its cursor in a finally block. Daily summaries merge a
 * sensor pass and a location pass keyed by local date.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Local SQLite store for sensor samples, location fixes and per-minute
 * step counts.
 */
public final class TelemetryDatabase extends SQLiteOpenHelper {
    /**
     * Uses a fixed file name, the default cursor factory and version 2; a file stored at a lower
     * version makes SQLiteOpenHelper call onUpgrade when it is opened.
     */
    public TelemetryDatabase(Context context) {
        super(
            context,
            "fitness_telemetry.sqlite",
            null,
            2
        );
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Only recorded_at_ms, activity and steps_delta are required; the readers turn NULL sensor
        // averages into null map values.
        database.execSQL("CREATE TABLE sensor_samples (\n"
                + "                id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "                recorded_at_ms INTEGER NOT NULL,\n"
                + "                activity TEXT NOT NULL,\n"
                + "                steps_delta INTEGER NOT NULL,\n"
                + "                steps_total INTEGER,\n"
                + "                acceleration_avg REAL,\n"
                + "                acceleration_peak REAL,\n"
                + "                rotation_avg REAL,\n"
                + "                rotation_peak REAL\n"
                + "            )");
        // The time indexes serve the range filters, ordering and MAX lookups that every reader
        // applies to recorded_at_ms.
        database.execSQL("CREATE INDEX sensor_samples_time "
                + "ON sensor_samples(recorded_at_ms)");
        database.execSQL("CREATE TABLE location_fixes (\n"
                + "                id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
                + "                recorded_at_ms INTEGER NOT NULL,\n"
                + "                latitude REAL NOT NULL,\n"
                + "                longitude REAL NOT NULL,\n"
                + "                accuracy_m REAL,\n"
                + "                provider TEXT NOT NULL\n"
                + "            )");
        database.execSQL("CREATE INDEX location_fixes_time "
                + "ON location_fixes(recorded_at_ms)");
        // minute_ms as primary key allows one row per minute, which the update-then-insert logic
        // in upsertStepMinutes depends on.
        database.execSQL("CREATE TABLE step_minutes (\n"
                + "                minute_ms INTEGER PRIMARY KEY,\n"
                + "                steps INTEGER NOT NULL\n"
                + "            )");
    }

    @Override
    public void onUpgrade(
        SQLiteDatabase database,
        int oldVersion,
        int newVersion
    ) {
        // Only step_minutes is created here, so its columns must stay in step with onCreate; a
        // later schema version needs its own branch.
        if (oldVersion < 2) {
            database.execSQL("CREATE TABLE step_minutes (\n"
                    + "                minute_ms INTEGER PRIMARY KEY,\n"
                    + "                steps INTEGER NOT NULL\n"
                    + "            )");
        }
    }

    /**
     * Returns the per-minute step counts from the given minute on,
     * oldest first.
     *
     * @param fromMs earliest minute to include
     */
    public ArrayList<Map<String, Object>> getStepMinutes(long fromMs) {
        ArrayList<Map<String, Object>> minutes = new ArrayList<>();
        // The bound is passed as text, and SQLite converts it to a number when comparing it with
        // the INTEGER column, so the filter is numeric and inclusive.
        Cursor cursor = getReadableDatabase().rawQuery(
            "SELECT minute_ms, steps FROM step_minutes "
                + "WHERE minute_ms >= ? ORDER BY minute_ms",
            new String[]{String.valueOf(fromMs)}
        );
        try {
            while (cursor.moveToNext()) {
                // Both columns are read as long, so each map holds boxed Long values under
                // minuteMs and steps.
                minutes.add(
                    JsonMaps.linkedMapOf(
                        new KeyValue<String, Object>("minuteMs", cursor.getLong(0)),
                        new KeyValue<String, Object>("steps", cursor.getLong(1))
                    )
                );
            }
        } finally {
            cursor.close();
        }

        return minutes;
    }

    /**
     * Adds the given step counts to their minute rows, inserting the rows
     * that don't exist yet.
     *
     * @param minuteSteps step count per minute
     */
    public void upsertStepMinutes(LinkedHashMap<Long, Integer> minuteSteps) {
        SQLiteDatabase database = getWritableDatabase();
        // One transaction covers the whole map, so a failure partway leaves no minute half-added.
        database.beginTransaction();
        // Both statements are compiled once and rebound for each entry; try-with-resources closes
        // them before endTransaction runs.
        try (SQLiteStatement update = database.compileStatement(
                "UPDATE step_minutes SET steps = steps + ? "
                    + "WHERE minute_ms = ?"
            );
            SQLiteStatement insert = database.compileStatement(
                "INSERT INTO step_minutes (minute_ms, steps) VALUES (?, ?)"
            )) {
            for (Map.Entry<Long, Integer> entry : minuteSteps.entrySet()) {
                long minute = entry.getKey();
                // Unboxing means a null key or count throws, which skips setTransactionSuccessful
                // and rolls back the batch.
                int steps = entry.getValue();
                update.bindLong(1, steps);
                update.bindLong(2, minute);
                // Adds to an existing row or creates one. For an entry 60000 to 5 steps where the
                // row holds 12, the update changes one row and stores 17; with no row, it changes
                // zero rows and the insert writes 5.
                if (update.executeUpdateDelete() == 0) {
                    insert.bindLong(1, minute);
                    insert.bindLong(2, steps);
                    insert.executeInsert();
                }
            }
            // Without this mark, endTransaction rolls back everything done in the loop.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every locally collected row.
     */
    public void clearAllTables() {
        // Once the database is open, SQLiteOpenHelper keeps returning it, so each of these calls
        // reaches the same database and the same transaction.
        getWritableDatabase().beginTransaction();
        try {
            // A null where clause deletes every row; the three deletes commit together.
            getWritableDatabase().delete("sensor_samples", null, null);
            getWritableDatabase().delete("location_fixes", null, null);
            getWritableDatabase().delete("step_minutes", null, null);
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns the row counts, the recorded step sum and the latest
     * timestamps of the local tables.
     */
    public LinkedHashMap<String, Object> getTotals() {
        LinkedHashMap<String, Object> totals = new LinkedHashMap<>();
        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
        // even on an empty table: COUNT gives 0, MAX gives NULL and COALESCE turns the NULL sum
        // into 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*), "
                + "MAX(recorded_at_ms), COALESCE(SUM(steps_delta), 0) "
                + "FROM sensor_samples", null);
        try {
            cursor.moveToFirst();
            totals.put("sensorSamples", cursor.getLong(0));
            // An empty table leaves lastSensorAt null rather than 0.
            totals.put("lastSensorAt", cursor.isNull(1) ? null : cursor.getLong(1));
            totals.put("recordedSteps", cursor.getLong(2));
        } finally {
            cursor.close();
        }
        // The cursor variable is reused only after the first cursor has been closed.
        cursor = getReadableDatabase().rawQuery("SELECT COUNT(*), "
                + "MAX(recorded_at_ms) FROM location_fixes", null);
        try {
            cursor.moveToFirst();
            totals.put("locationFixes", cursor.getLong(0));
            totals.put("lastLocationAt", cursor.isNull(1) ? null : cursor.getLong(1));
        } finally {
            cursor.close();
        }
        return totals;
    }

    /**
     * Returns sensor samples recorded after the given time, oldest first.
     *
     * @param afterMs samples at or before this time are skipped
     * @param maximum most samples returned
     */
    public ArrayList<Map<String, Object>> getSensorSamples(
        long afterMs,
        int maximum
    ) {
        ArrayList<Map<String, Object>> samples = new ArrayList<>();
        // afterMs is exclusive, so passing the last returned atMs fetches the samples that follow
        // it; maximum becomes the SQL LIMIT, where SQLite treats a negative value as no limit.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT recorded_at_ms, "
                + "activity, steps_delta, acceleration_avg, rotation_avg "
                + "FROM sensor_samples WHERE recorded_at_ms > ? "
                + "ORDER BY recorded_at_ms LIMIT ?", new String[]{String.valueOf(afterMs), String.valueOf(maximum)});
        try {
            while (cursor.moveToNext()) {
                // The steps key carries steps_delta, not the running steps_total column.
                samples.add(
                    JsonMaps.linkedMapOf(
                        new KeyValue<String, Object>("atMs", cursor.getLong(0)),
                        new KeyValue<String, Object>("activity", cursor.getString(1)),
                        new KeyValue<String, Object>("steps", cursor.getLong(2)),
                        new KeyValue<String, Object>("accelerationAvg", cursor.isNull(3) ? null : cursor.getDouble(3)),
                        new KeyValue<String, Object>("rotationAvg", cursor.isNull(4) ? null : cursor.getDouble(4))
                    )
                );
            }
        } finally {
            cursor.close();
        }
        return samples;
    }

    /**
     * Returns the location fixes recorded in a time range, oldest first.
     *
     * @param fromMs start of the range, inclusive
     * @param toMs end of the range, inclusive
     */
    public ArrayList<Map<String, Object>> getLocationFixes(
        long fromMs,
        long toMs
    ) {
        ArrayList<Map<String, Object>> fixes = new ArrayList<>();
        // Both ends are inclusive here, while getDailySummaries excludes toMs.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT recorded_at_ms, latitude, "
                + "longitude, accuracy_m FROM location_fixes "
                + "WHERE recorded_at_ms >= ? AND recorded_at_ms <= ? "
                + "ORDER BY recorded_at_ms", new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
        try {
            while (cursor.moveToNext()) {
                fixes.add(
                    JsonMaps.linkedMapOf(
                        new KeyValue<String, Object>("atMs", cursor.getLong(0)),
                        new KeyValue<String, Object>("latitude", cursor.getDouble(1)),
                        new KeyValue<String, Object>("longitude", cursor.getDouble(2)),
                        new KeyValue<String, Object>("accuracyM", cursor.isNull(3) ? null : cursor.getDouble(3))
                    )
                );
            }
        } finally {
            cursor.close();
        }
        return fixes;
    }

    /**
     * Returns one row per local calendar day: sample count, step sum of
     * the deltas, average sensor values and location fix count.
     */
    public ArrayList<Map<String, Object>> getDailySummaries(
        long fromMs,
        long toMs
    ) {
        LinkedHashMap<String, Map<String, Object>> days = new LinkedHashMap<>();
        // Milliseconds are divided down to whole seconds and turned into a local YYYY-MM-DD date,
        // so text order matches date order. GROUP BY 1 groups on that date expression, and toMs is
        // exclusive.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT date(recorded_at_ms / 1000, "
                + "'unixepoch', 'localtime'), "
                + "COUNT(*), COALESCE(SUM(steps_delta), 0), "
                + "AVG(acceleration_avg), AVG(rotation_avg) "
                + "FROM sensor_samples "
                + "WHERE recorded_at_ms >= ? AND recorded_at_ms < ? "
                + "GROUP BY 1 ORDER BY 1",
            new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
        try {
            while (cursor.moveToNext()) {
                String day = cursor.getString(0);
                @SuppressWarnings("unchecked")
                KeyValue<String, Object>[] pairs = new KeyValue[]{
                    new KeyValue<String, Object>("date", day),
                    new KeyValue<String, Object>("sensorSamples", cursor.getLong(1)),
                    new KeyValue<String, Object>("steps", cursor.getLong(2)),
                    new KeyValue<String, Object>("accelerationAvg", cursor.isNull(3) ? null : cursor.getDouble(3)),
                    new KeyValue<String, Object>("rotationAvg", cursor.isNull(4) ? null : cursor.getDouble(4)),
                    // Set by the location pass for days that have fixes.
                    new KeyValue<String, Object>("locationFixes", 0L)
                };
                // Each row is filled from the pairs in order, giving the key order date,
                // sensorSamples, steps, accelerationAvg, rotationAvg, locationFixes.
                Map<String, Object> row = new LinkedHashMap<>(JsonMaps.mapCapacity(6));
                for (KeyValue<String, Object> pair : pairs) {
                    row.put(pair.key, pair.value);
                }
                days.put(day, row);
            }
        } finally {
            cursor.close();
        }
        // The same date expression is used here, so location days line up with the sensor day
        // keys.
        cursor = getReadableDatabase().rawQuery("SELECT date(recorded_at_ms / 1000, "
                + "'unixepoch', 'localtime'), COUNT(*) "
                + "FROM location_fixes "
                + "WHERE recorded_at_ms >= ? AND recorded_at_ms < ? "
                + "GROUP BY 1 ORDER BY 1",
            new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
        try {
            while (cursor.moveToNext()) {
                String day = cursor.getString(0);
                Map<String, Object> row = days.get(day);
                // This row gets locationFixes appended after its five sensor keys, so its key
                // order matches rows built in the sensor pass.
                if (row == null) {
                    // A day with location fixes but no sensor samples gets
                    // an empty sensor part.
                    @SuppressWarnings("unchecked")
                    KeyValue<String, Object>[] pairs = new KeyValue[]{
                        new KeyValue<String, Object>("date", day),
                        new KeyValue<String, Object>("sensorSamples", 0L),
                        new KeyValue<String, Object>("steps", 0L),
                        new KeyValue<String, Object>("accelerationAvg", null),
                        new KeyValue<String, Object>("rotationAvg", null)
                    };
                    row = new LinkedHashMap<>(JsonMaps.mapCapacity(5));
                    for (KeyValue<String, Object> pair : pairs) {
                        row.put(pair.key, pair.value);
                    }
                    days.put(day, row);
                }
                // Replaces the 0L placeholder; days with no fixes keep it.
                row.put("locationFixes", cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        // Order the days by date and hand out a copy of each row.
        Collection<Map<String, Object>> sortedRows = new TreeMap<>(days).values();
        ArrayList<Map<String, Object>> orderedDays = new ArrayList<>(sortedRows.size());
        for (Map<String, Object> row : sortedRows) {
            int size = row.size();
            Map<String, Object> copy;
            if (size != 0) {
                if (size != 1) {
                    // A separate LinkedHashMap per row keeps the key order, and callers that
                    // change it leave the merged days map untouched.
                    copy = new LinkedHashMap<>(row);
                } else {
                    Map.Entry<String, Object> entry = row.entrySet().iterator().next();
                    copy = Collections.singletonMap(entry.getKey(), entry.getValue());
                }
            } else {
                copy = (Map) EmptyMapHolder.INSTANCE;
            }
            orderedDays.add(copy);
        }
        return orderedDays;
    }

    /**
     * The same onCreate and onUpgrade apply whatever name and version are passed; onUpgrade
     * changes the schema only when the stored version is below 2.
     */
    public TelemetryDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
