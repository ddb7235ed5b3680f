/*
 * Reads memory, internal storage under the data directory, storage at
 * SizeFormatter.getExternalPath, and the battery's level and temperature, all once when the page
 * is built. It then fills R.string.system_info with the values formatted for display.
 */
package com.evlavan.SmartTaskManager.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.SizeFormatter;

/**
 * Memory, storage and battery figures.
 */
public class SystemInfoFragment extends TextPageFragment {

    @Override
    protected int navIndex() {
        return 4;
    }

    @Override
    protected String readText() {
        Context context = requireContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        StatFs internal = new StatFs(Environment.getDataDirectory().getPath());
        StatFs external = new StatFs(SizeFormatter.getExternalPath(context));
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything. The result may be null, hence the defaults below.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int temperature = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Level becomes a percent with integer math: level 45 at scale 50 gives 90%. Math.max
        // stops a zero scale from dividing by zero, and a level of -1 shows "-". Temperature
        // arrives in tenths of a degree, so 312 shows as 31.2℃.
        return getString(R.string.system_info,
                SizeFormatter.format(context, memory.totalMem), SizeFormatter.format(context, memory.availMem),
                SizeFormatter.format(context, internal.getTotalBytes()), SizeFormatter.format(context, internal.getAvailableBytes()),
                SizeFormatter.format(context, external.getTotalBytes()), SizeFormatter.format(context, external.getAvailableBytes()),
                level < 0 ? "-" : (level * 100 / Math.max(scale, 1)) + "%", (temperature / 10.0) + "℃");
    }
}
