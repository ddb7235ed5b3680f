package com.evlavan.SmartTaskManager.fragment;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evlavan.SmartTaskManager.TaskList;
import com.evlavan.SmartTaskManager.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of apps by label. Subclasses give the packages; a list that mirrors a table shows its rows
 * as checked, and a tap puts the app in or out of that table unless a subclass does otherwise.
 */
public abstract class PackageListFragment extends Fragment {
    protected final List<String> packages = new ArrayList<>();
    protected ListView listView;

    protected abstract List<String> loadPackages();

    /** Its index in R.array.nav_drawer_items: TaskList shows that title while it is on screen. */
    protected abstract int navIndex();

    @Override
    public void onResume() {
        super.onResume();
        ((TaskList) requireActivity()).selectNavItem(navIndex());
    }

    /** By default a tap puts the app in or out of the checked table, as its check mark shows. */
    protected void onPackageClicked(String packageName, int position) {
        DatabaseHelper db = DatabaseHelper.getInstance(requireContext());
        if (listView.isItemChecked(position)) {
            db.insert(getClass().getSimpleName(), checkedTable(), rowFor(packageName));
        } else {
            db.getWritableDatabase().delete(checkedTable(), "PACKAGE_NAME = ?", new String[] {packageName});
        }
    }

    /** The row that a tap adds to the checked table. */
    protected ContentValues rowFor(String packageName) {
        ContentValues values = new ContentValues();
        values.put("PACKAGE_NAME", packageName);
        return values;
    }

    /** Null for a plain list, else the table whose PACKAGE_NAME rows are shown checked. */
    protected String checkedTable() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        packages.clear();
        packages.addAll(loadPackages());
        PackageManager pm = requireContext().getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String packageName : packages) {
            try {
                labels.add(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString());
            } catch (PackageManager.NameNotFoundException e) {
                labels.add(packageName);
            }
        }
        String table = checkedTable();
        listView.setChoiceMode(table == null ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), table == null
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, labels));
        if (table != null) {
            Set<String> checked = tableRows(table);
            for (int i = 0; i < packages.size(); i++) listView.setItemChecked(i, checked.contains(packages.get(i)));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> onPackageClicked(packages.get(position), position));
        return listView;
    }

    protected Set<String> tableRows(String table) {
        Set<String> rows = new HashSet<>();
        try (Cursor cursor = DatabaseHelper.getInstance(requireContext()).query(getClass().getSimpleName(), table,
                new String[] {"PACKAGE_NAME"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0));
        }
        return rows;
    }
}
