/*
 * Shows an update check before the real app starts. onCreate asks the shared Version instance to
 * refresh the update status, then either shows the update dialog or calls the subclass's startApp.
 * The later and never buttons of that dialog reach onDefaultPopupClosed, which also calls
 * startApp. The screen adds itself to the shared open count on start, removes itself on stop, and
 * finishes whenever it stops.
 */
package com.dalsanex.version.configuration;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.version.callbacks.GetUpdateCallback;
import com.dalsanex.version.callbacks.HNUpdateCallback;

/**
 * Update activity should be created with this abstract class
 * 
 * Specify in which activity you should go after the update check in startApp() function 
 *
 */
public abstract class SynchroneUpdateActivity extends AppCompatActivity implements HNUpdateCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Version.getInstance(getApplicationContext()).refreshStatus(getApplicationContext(),
				new GetUpdateCallback() {
					@Override
					public void onRefeshUpdateStatusFinished(boolean success) {
						// The success flag is ignored, so a failed refresh still decides from the
						// last saved level, popup time and reminder minutes.
						if (Version.getInstance(getApplicationContext()).shouldShowUpdate(getApplicationContext())) {
							showUpdateDialog();
							Version.getInstance(getApplicationContext()).setUpdateAlreadyShown(getApplicationContext());
						}
						else {
							startApp();
						}
					}
				});
	}

	@Override
	public void onDefaultPopupClosed() {
		startApp();
	}
	
	public abstract void
			startApp();
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * With no call to super, pressing back has no effect on this screen.
	 */
	@Override
    public void onBackPressed() {

    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	 protected void onStart() {
        super.onStart();
        Version.getInstance(getApplicationContext()).incrementOpenCount();
    }

	@Override
	 protected void onStop(){
        // Version.onStop lowers the open count and dismisses any open dialog before this screen
        // finishes.
        Version.getInstance(getApplicationContext()).onStop(this);
		super.onStop();
        finish();
    }

	  public void showUpdateDialog(){
		if(!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Version.getInstance(getApplicationContext()).createDialog(SynchroneUpdateActivity.this,
							SynchroneUpdateActivity.this);
				}
			});
		}
    }
}
