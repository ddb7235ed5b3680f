package com.evlavan.SmartTaskManager.fragment;

import com.evlavan.SmartTaskManager.taskmanager.RunningTaskInfo;
import com.evlavan.SmartTaskManager.taskmanager.TaskInfoProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The running tasks; a tap puts a task in or out of TB_AUTO_END_LIST, the list that
 * AutokillService ends.
 */
public class TaskListFragment extends PackageListFragment {

    @Override
    protected int navIndex() {
        return 0;
    }

    @Override
    protected List<String> loadPackages() {
        Set<String> running = new LinkedHashSet<>();
        for (RunningTaskInfo task : TaskInfoProvider.getRunningTaskList(requireContext())) {
            running.add(task.getPackageName());
        }
        return new ArrayList<>(running);
    }

    @Override
    protected String checkedTable() {
        return "TB_AUTO_END_LIST";
    }
}
