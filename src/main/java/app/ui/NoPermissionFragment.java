/*
 * Inflates a page whose grant text, when tapped, opens the system usage-access settings together
 * with UsageGuideActivity, so the user lands on the guide screen with the settings screen beneath
 * it.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlavan.SmartTaskManager.R;
import com.evlavan.SmartTaskManager.UsageGuideActivity;

public class NoPermissionFragment extends Fragment {
    public Context context;

    public TextView grantText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the click listener below needs a Context after onCreateView has
        // returned.
        context = getContext();

        View view = inflater.inflate(R.layout.fragment_no_permission, container, false);

        grantText = view.findViewById(R.id.npGrantTV);
        grantText.setOnClickListener(v -> {
            Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            Intent guideIntent = new Intent(context, UsageGuideActivity.class);

            // startActivities stacks the intents in array order, so UsageGuideActivity is shown on
            // top and pressing Back from it returns to the usage-access settings screen.
            context.startActivities(new Intent[] { settingsIntent, guideIntent });
        });

        return view;
    }
}
