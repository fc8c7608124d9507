/*
 * Saves the SDK version name and code to private shared preferences, running the write as a task
 * on a background queue.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.SharedPreferences;

final class SdkVersionStore {

    static TaskQueue executor;

    static void saveVersion(final Context context, final String quadaRixVersion, final int quadaRixVersionCode) {
        // The queue is created on first use and reused for later saves.
        if (executor == null) {
            executor = new TaskQueue();
        }
        executor.execute(() -> writeVersion(context, quadaRixVersion, quadaRixVersionCode));
    }

    private static void writeVersion(final Context context, final String quadaRixVersion, final int quadaRixVersionCode) {
        // apply() writes in the background, so a read straight after may come
        // before the save reaches disk.
        SharedPreferences settings = context.getSharedPreferences("com.quadarix.core.SettingsSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Each save overwrites both values, so only the most recent version is kept.
        editor.putString("MISDKVersion", quadaRixVersion);
        editor.putInt("MISDKVersionCode", quadaRixVersionCode);
        editor.apply();
    }

}
