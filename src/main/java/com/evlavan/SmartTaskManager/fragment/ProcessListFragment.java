/*
 * Runs the shell's ps once when the page is built and shows everything it prints as the page text.
 */
package com.evlavan.SmartTaskManager.fragment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The processes as the shell's ps lists them.
 */
public class ProcessListFragment extends TextPageFragment {

    @Override
    protected int navIndex() {
        return 3;
    }

    @Override
    protected String readText() {
        try {
            // redirectErrorStream merges error output into the same stream, so any ps error
            // messages appear on the page as well.
            Process process = new ProcessBuilder("ps").redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // If ps cannot be started, the exception text is shown in place of the list.
            return e.toString();
        }
    }
}
