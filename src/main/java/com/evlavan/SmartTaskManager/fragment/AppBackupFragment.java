/*
 * Lists the same launcher apps as AppListFragment. A tap copies the chosen app's installed APK to
 * packageName.apk in the directory from SizeFormatter.getExternalPath, and a toast reports either
 * the target path or a failure.
 */
package com.evlavan.SmartTaskManager.fragment;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.util.SizeFormatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The installed apps; a tap copies the app's APK under SizeFormatter.getExternalPath.
 */
public class AppBackupFragment extends PackageListFragment {

    @Override
    protected int navIndex() {
        return 2;
    }

    @Override
    protected List<String> loadPackages() {
        return AppListFragment.launchablePackages(requireContext());
    }

    @Override
    protected void onPackageClicked(String packageName, int position) {
        // For example, com.example.app is written as com.example.app.apk in that directory.
        File target = new File(SizeFormatter.getExternalPath(requireContext()), packageName + ".apk");
        try {
            File apk = new File(requireContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
            // Creates the directory when it is absent, and REPLACE_EXISTING overwrites an earlier
            // backup of the same package.
            target.getParentFile().mkdirs();
            Files.copy(apk.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Toast.makeText(getContext(), getString(R.string.backup_done, target.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), R.string.backup_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
