/*
 * Shows a full-screen, portrait "creating game" screen, builds a new Game for the current user on
 * a background thread and saves it, and then requests an interstitial ad. GameActivity opens and
 * this screen finishes once the ad is closed or fails to load, so the ad request starts only after
 * the game exists. Music starts on resume if the user's preferences allow it. On pause, music
 * stops only when the foreground task belongs to another package.
 */
package com.pritatro.wordfillfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.SoundController;
import com.pritatro.wordfillfree.model.Game;
import com.pritatro.wordfillfree.model.Puzzle;

import java.util.List;

public class GameCreationActivity extends Activity {
	
	private Context context;
	 private InterstitialAd mInterstitialAd;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_creation); 
        
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        TextView myTextView = (TextView) findViewById(R.id.textViewCreatingGame);
		myTextView.setTypeface(Global.segoeTypeFace);
        
        // Kept so the local task class below can pass this activity to SaveGame from its
        // background thread.
        context = this;
        
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, and loading is only requested from
                // onPostExecute.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            	// A failed ad load goes straight on to the game, so the user is never left on this
            	// screen.
            	Intent newIntent = new Intent(GameCreationActivity.this, GameActivity.class);
            	GameCreationActivity.this.startActivity(newIntent);
            	GameCreationActivity.this.finish();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            	// finish() takes this screen off the back stack, so Back from the game does not
            	// return here.
            	Intent newIntent = new Intent(GameCreationActivity.this, GameActivity.class);
        		GameCreationActivity.this.startActivity(newIntent);
        		GameCreationActivity.this.finish();
            }
        });

		// The Puzzle result type is unused: doInBackground always returns null, and onPostExecute
		// runs on the UI thread, where loadAd is called.
		class GameCreationTask extends AsyncTask<Void, Void, Puzzle> {

		    @Override
		    protected Puzzle doInBackground(Void... params) {

		    	// The shared static Game is replaced and saved before loadAd, and so before either
		    	// listener path can start GameActivity.
		    	Global.Game = new Game(Global.User);       	
            	GameStorageHelper.SaveGame(context, Global.Game);
		    	
		    	return null;
		    }

		    @Override
		    protected void onPostExecute(Puzzle result) {
		        mInterstitialAd.loadAd(new AdRequest.Builder().build());
		    }
		}

        new GameCreationTask().execute();
        
        
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false means no options menu is shown.
    	return false;
    }

    @Override
	public void onResume() {
    	
    	// Global.User must already be set, or this dereference fails.
    	if(Global.User.getPreferences().isUseMusic() ){
        	SoundController.startMusic();
    	}
        super.onResume();
	}
    
    @Override
	public void onPause() {

    	Context context = getApplicationContext();
    	ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
    	// The first in the list of RunningTasks is always the foreground task.
    	List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

    	// getRunningTasks(1) gives at most the top task, so moving to another screen of this app
    	// keeps the music playing.
    	if (!taskInfo.isEmpty()) {
    	    ComponentName topActivity = taskInfo.get(0).topActivity;
    	    if (!topActivity.getPackageName().equals(context.getPackageName())) {
    	        SoundController.stopMusic();
    	    }
    	}
    	
		super.onPause();
	}

    
}
