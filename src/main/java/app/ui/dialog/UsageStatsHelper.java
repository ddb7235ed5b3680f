/*
 * Fetches app usage stats for the window that ends now and reaches back duration milliseconds, and
 * returns them in a map sorted by each entry's last-used time, oldest first. It returns null when
 * the system hands back no list.
 */
package app.ui.dialog;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.format.DateUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class UsageStatsHelper {
    public static SortedMap<Long, UsageStats> queryUsageStats(Context context, long duration) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        int interval = UsageStatsManager.INTERVAL_DAILY;

        // Only exactly 1, 7 or 30 days pick an interval. Any other duration keeps INTERVAL_DAILY.
        if (duration == DateUtils.DAY_IN_MILLIS) {
            interval = UsageStatsManager.INTERVAL_BEST;
        } else if (duration == DateUtils.WEEK_IN_MILLIS) {
            interval = UsageStatsManager.INTERVAL_WEEKLY;
        } else if (duration == DateUtils.DAY_IN_MILLIS * 30) {
            interval = UsageStatsManager.INTERVAL_MONTHLY;
        }

        // The window is [now - duration, now]; e.g. a week spans the last 604,800,000 ms.
        List<UsageStats> stats = manager.queryUsageStats(interval, endTime - duration, endTime);

        if (stats != null) {
            TreeMap<Long, UsageStats> statsMap = new TreeMap<>();

            for (UsageStats usageStats : stats) {
                // Entries with no recorded use (last-used time 0 or less) are left out.
                if (usageStats.getLastTimeUsed() <= 0) {
                    continue;
                }

                // The timestamp is the key, so of two entries used at the same millisecond only
                // the later one in list order survives; lastKey() gives the most recently used
                // entry.
                statsMap.put(usageStats.getLastTimeUsed(), usageStats);
            }

            return statsMap;
        }

        return null;
    }
}
