package org.neptune.records;

import android.content.Context;

/**
 * Stand-in for the neptune library's record of update infos already met (its back end is not
 * rebuilt): the ids are kept in shared preferences.
 */
public final class RecordHelper {

    private RecordHelper() {
    }

    public static void record(Context context, long id) {
        context.getSharedPreferences("neptune_records", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(id), System.currentTimeMillis()).apply();
    }
}
