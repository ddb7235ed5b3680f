/*
 * Runs a timed progress sequence on a circular progress bar: tapping the bar starts an AsyncTask
 * that counts from 0 to 100 percent, one step every 100 ms, while three text views show the idle,
 * running, finished or cancelled state. The progress field is shared by the background loop and
 * the UI callbacks and also gates restarts, so a run starts only while it is 0. Pausing the
 * fragment cancels a running task, and onCancelled puts the views and the counter back to their
 * idle state.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlavan.SmartTaskManager.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class OptimizeFragment extends Fragment {
    public CircularProgressBar progressBar;

    public TextView progressText;

    public TextView stateText;
    public TextView mainStateText;

    /**
     * Incremented on the worker thread and reset on the UI thread; 0 means idle, 100 means a
     * finished run.
     */
    public int progress = 0;
    public AsyncTask<Void, Integer, String> task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_optimize, container, false);

        progressBar = view.findViewById(R.id.optProgress);

        progressText = view.findViewById(R.id.optProgressTV);

        stateText = view.findViewById(R.id.optStateTV);

        mainStateText = view.findViewById(R.id.optMainStateTV);

        progressBar.setOnClickListener(v -> {
            startOptimization();
        });

        return view;
    }

    @SuppressLint("StaticFieldLeak")
    public final void startOptimization() {
        // A finished run leaves progress at 100, so later taps do nothing; after a cancel it is
        // back to 0 and a tap starts a new run.
        if (progress == 0) {
            task = new AsyncTask<Void, Integer, String>() {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                    if (values.length > 0) {
                        progressBar.setProgressWithAnimation(values[0]);

                        // Each publishProgress call passes a single value, so values[0] and the
                        // last element are the same number; e.g. 42 shows 42%.
                        progressText.setText(String.valueOf(values[values.length - 1]) + "%");
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    while (true) {
                        // cancel(true) interrupts the sleep below; the swallowed exception lets
                        // the loop come back here and stop.
                        if (isCancelled() || progress >= 100) {
                            break;
                        }

                        progress++;

                        publishProgress(progress);

                        try {
                            // 100 steps of 100 ms make a full run last about ten seconds.
                            Thread.sleep(100);
                        } catch (Exception ignored) {

                        }
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    progress = 0;

                    stateText.setText(R.string.optimizing);

                    progressText.setText("0%");

                    mainStateText.setText(R.string.optimizing_your_cell_phone_using);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    // The last progress update has already moved the bar to 100; this callback is
                    // skipped when the task was cancelled.
                    progressText.setText("100%");

                    stateText.setText(R.string.complete);

                    mainStateText.setText(R.string.opt_complete);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    // onPostExecute does not run after a cancel, so the bar, the counter and the
                    // texts are reset here instead.
                    progressBar.setProgressWithAnimation(0);

                    progress = 0;

                    progressText.setText("0%");

                    stateText.setText(R.string.opt_start);

                    mainStateText.setText(R.string.opt_prepare);
                }
            };
            task.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running task is cancelled, so a completed run keeps its 100% display across
        // pauses.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
