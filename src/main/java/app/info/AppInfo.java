/*
 * Holds one installed package's details read from PackageManager, plus a review count used for
 * ordering. An instance built with a PackageManager gets its fields filled by loadPackage, and
 * compareTo sorts instances by reviewCount from lowest to highest.
 */
package app.info;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;


public class AppInfo implements Comparable{

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean system;
    public String extraInfo;
    public int reviewCount =0;
    public PackageInfo packageInfo;
    public UsageStats usageStats;
    public ApplicationInfo applicationInfo;

    public PackageManager packageManager;


    public AppInfo() {
    }


    public AppInfo(PackageManager pm) {
        this.packageManager = pm;
    }

    /**
     * Needs packageManager to be set, which the no-argument constructor does not do. packageName
     * is assigned first, so it is set even when the lookup fails. Any exception, such as an
     * unknown package or a null packageManager, is swallowed, and the remaining fields keep their
     * earlier values. Returns this so the call can be chained.
     */
    public AppInfo loadPackage(String packageName) {

        this.packageName = packageName;
        try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
                applicationInfo = packageInfo.applicationInfo;
                icon = applicationInfo.loadIcon(packageManager);
                label = applicationInfo.loadLabel(packageManager).toString();
                // The flag test is nonzero only when the FLAG_SYSTEM bit is set in the application
                // flags.
                system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * 比较reviewCount
     */
    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException if o is not an AppInfo. With counts 3 and 7 this returns -1,
        // so a sort puts the 3 first.
        AppInfo other = (AppInfo)o;
        if(reviewCount < other.reviewCount){
            return -1;
        }else if(reviewCount > other.reviewCount){
            return 1;
        }else{
            return 0;
        }
    }
}
