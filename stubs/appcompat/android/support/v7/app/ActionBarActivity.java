/*
 * Stand-in for appcompat's ActionBarActivity, which no registry reached here serves: only the
 * member the app calls, on the platform's own Activity and action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar platformBar = getActionBar();
		return platformBar == null ? null : new ActionBar(platformBar);
	}
}
