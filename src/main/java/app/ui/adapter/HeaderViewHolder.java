/*
 * Holds the views of the header row that ReviewAdapter and UsageAdapter both place at position 0:
 * a title, a switch that hides system apps when checked, an icon and two guide lines. Each adapter
 * fills the texts and sets the icon's visibility when it binds the header.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evlavan.SmartTaskManager.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public SwitchMaterial hideSwitch;

    public ImageView hateIcon;

    public TextView guideText1;
    public TextView guideText2;

    public HeaderViewHolder(View view) {
        super(view);

        titleText = view.findViewById(R.id.tabTitleTV);

        hideSwitch = view.findViewById(R.id.tabSwitch);

        hateIcon = view.findViewById(R.id.tabHateIV);

        guideText1 = view.findViewById(R.id.tabGuideTV1);
        guideText2 = view.findViewById(R.id.tabGuideTV2);
    }
}
