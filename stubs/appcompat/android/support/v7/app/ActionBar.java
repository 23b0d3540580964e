/*
 * Stand-in for appcompat's ActionBar, which no registry reached here serves: only the member the
 * app calls, handed on to the platform's action bar.
 */
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar platformBar;

	ActionBar(android.app.ActionBar platformBar) {
		this.platformBar = platformBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
