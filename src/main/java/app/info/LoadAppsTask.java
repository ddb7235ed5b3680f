/*
 * Declares an AsyncTask with no parameter, progress or result types.
 */
package app.info;

import android.os.AsyncTask;

public class LoadAppsTask extends AsyncTask<Void,Void,Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        throw new AbstractMethodError();
    }

}
