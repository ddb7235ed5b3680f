/*
 * An immutable record of one package in a running process: the package name, the process id and
 * the ActivityManager importance of that process.
 */
package com.evlavan.SmartTaskManager.taskmanager;

/**
 * One running process of a package.
 */
public class RunningTaskInfo {
    private final String packageName;
    private final int pid;
    /**
     * A lower value means a more important process.
     */
    private final int importance;

    public RunningTaskInfo(String packageName, int pid, int importance) {
        this.packageName = packageName;
        this.pid = pid;
        this.importance = importance;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPid() {
        return pid;
    }

    public int getImportance() {
        return importance;
    }
}
