/*
 * Runs the start screen of a word-fill game as a paged pivot with game, options, rankings,
 * profile, contact and how-to pages, wired to shared state in Global.User and
 * Global.gameServiceConnection. onCreate sets up the window, sounds, fonts, dictionary and title
 * puzzle, binds controls and listeners, and starts a background sign-in. onResume then replaces
 * Global.User with stored data and pushes it into the controls, while onPause and a successful
 * profile update write it back. Settings controls write straight into the user's preferences and
 * refresh their labels; the profile page creates or updates an online profile, and the rankings
 * page fetches the top list and the rows around the user's own rank.
 */
package com.pritatro.wordfillfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatro.gameservice.client.GameServiceConnection;
import com.pritatro.gameservice.client.GameServiceError;
import com.pritatro.gameservice.client.GameServiceScore;
import com.pritatro.gameservice.client.GameServiceUser;
import com.pritatro.wordfillfree.controls.PuzzleLetterTitleCanvas;
import com.pritatro.wordfillfree.helpers.DeviceHelper;
import com.pritatro.wordfillfree.helpers.GameStorageHelper;
import com.pritatro.wordfillfree.helpers.PuzzleCreator;
import com.pritatro.wordfillfree.helpers.ScreenCalculationHelper;
import com.pritatro.wordfillfree.helpers.SoundController;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Point;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleDifficulty;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wordfillfree.model.User;
import com.pritatro.wp.controls.ApplicationBar;
import com.pritatro.wp.controls.ListBox;
import com.pritatro.wp.controls.Notification;
import com.pritatro.wp.controls.Pivot;
import com.pritatro.wp.controls.PivotItem;
import com.pritatro.wp.controls.Slider;
import com.pritatro.wp.controls.ToggleSwitchButton;

import java.util.List;
import java.util.Locale;

/**
 * Keeps no model of its own and works on process-wide state in Global and GlobalSystem; its view
 * fields are found in onCreate, so each is null until onCreate has run setContentView and the
 * lookups.
 */
public class MainActivity extends Activity {

    /**
     * Holds the activity itself so the profile-create path can pass it to
     * DeviceHelper.GetAccountID from inside listener code.
     */
    private Context context = this;

    private PuzzleLetterTitleCanvas letterCanvas;

    private Pivot pivot;
    private PivotItem pivotItemGame;
    private PivotItem pivotItemOptions;
    private PivotItem pivotItemRankings;
    private PivotItem pivotItemProfile;
    private PivotItem pivotItemContact;
    private PivotItem pivotItemHowTo;
    private LinearLayout layoutTopRankings;
    private ProgressBar progressTopRankings;
    private LinearLayout layoutYourRanking;
    private ProgressBar progressYourRanking;
    private Button continueButton;
    private Button emailButton;
    private Button reviewButton;
    private TextView tvPuzzlePoints;

    private Slider puzzleDifficultySlider;
    private TextView puzzleDifficultyText;
    private ToggleSwitchButton placementHintsSwitch;
    private TextView placementHintsText;
    private ToggleSwitchButton musicSwitch;
    private TextView musicText;
    private ToggleSwitchButton sfxSwitch;
    private TextView sfxText;
    private ListBox wordListBox;

    private ApplicationBar updateAppbar;
    private Button updateProfileButton;
    private LinearLayout layoutProfile;
    private EditText editProfileUserName;
    private LinearLayout layoutUpdatingProcess;
    private TextView tvProfileUpdatingError;
    private TextView tvProfileUpdatingMessage;

    /**
     * Transient banner used only to greet a user whose online sign-in succeeds.
     */
    private Notification notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Must run before setContentView, since Android rejects window features requested after
        // content is set; with the fullscreen flag it removes both the title bar and the status
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize sound controller
        SoundController.getInstance();
        // Sounds are initialised and loaded before any listener below or onResume can call
        // startMusic or stopMusic.
        SoundController.initSounds(this);
        SoundController.loadSounds();
        
        // Get density for inflation
        GlobalSystem.Density = getResources().getDisplayMetrics().density;

        // Load the settings
        Global.User = new User();
        // A Dutch device locale preselects the NL word list, and other locales keep the default
        // that User sets. This object is only a starting value: onResume replaces Global.User with
        // stored data when it exists.
        if (Locale.getDefault().getLanguage().toUpperCase().equals("NL"))
            Global.User.getPreferences().SetLanguage("NL");

        // Create the fonttypefaces
        Global.segoeTypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/segoewp.ttf");
        // Bold here is a style derived from the regular face, while segoeTypeFaceRealBold loads a
        // separate bold font file; the your-ranking list uses the latter to mark the user's own
        // row.
        Global.segoeTypeFaceBold = Typeface.create(Global.segoeTypeFace, Typeface.BOLD);
        Global.segoeTypeFaceRealBold = Typeface.createFromAsset(getAssets(),
                "fonts/segoewpbold.ttf");

        // The fonts and density above are set before inflation, and every findViewById below
        // depends on this layout being in place.
        setContentView(R.layout.activity_main);

        // Must precede CreateTitle, which reads the small-word list from the dictionary.
        WordDictionaryManager.Initialize(getAssets());
        
        // Get the controls
        pivot = (Pivot) findViewById(R.id.pivot);
        pivotItemGame = (PivotItem) findViewById(R.id.pivotItemGame);
        pivotItemOptions = (PivotItem) findViewById(R.id.pivotItemOptions);
        pivotItemRankings = (PivotItem) findViewById(R.id.pivotItemRankings);
        pivotItemProfile = (PivotItem) findViewById(R.id.pivotItemProfile);
        pivotItemContact = (PivotItem) findViewById(R.id.pivotItemContact);
        pivotItemHowTo = (PivotItem) findViewById(R.id.pivotItemHowTo);
        layoutTopRankings = (LinearLayout) findViewById(R.id.layoutTopRankings);
        progressTopRankings = (ProgressBar) findViewById(R.id.progressBarTopRankings);
        layoutYourRanking = (LinearLayout) findViewById(R.id.layoutYourRanking);
        progressYourRanking = (ProgressBar) findViewById(R.id.progressBarYourRanking);

        // Add the listener
        pivot.setSelectedIndexChangedListener(selectedPivotIndexChangedListener);

        // Get the controls
        tvPuzzlePoints = (TextView) findViewById(R.id.tvmainPuzzlePoints);
        // startButton and buyButton stay local because nothing after onCreate refers to them;
        // buyButton is hidden at the end when GlobalSystem.IsPaid is set.
        Button startButton = (Button) findViewById(R.id.newgamebutton);
        continueButton = (Button) findViewById(R.id.continuegamebutton);
        Button buyButton = (Button) findViewById(R.id.buygamebutton);
        emailButton = (Button) findViewById(R.id.buttonemail);
        reviewButton = (Button) findViewById(R.id.buttonreview);

        // Attach the listeners
        startButton.setOnClickListener(startGameListener);
        continueButton.setOnClickListener(continueGameListener);
        buyButton.setOnClickListener(buyGameListener);
        emailButton.setOnClickListener(emailButtonListener);
        reviewButton.setOnClickListener(reviewButtonListener);
        
        // Get the controls
        puzzleDifficultySlider = (Slider) findViewById(R.id.sliderPuzzleDifficulty);
        puzzleDifficultyText = (TextView) findViewById(R.id.tvPuzzleDifficulty);
        placementHintsSwitch = (ToggleSwitchButton) findViewById(R.id.toggleShowHints);
        placementHintsText = (TextView) findViewById(R.id.tvShowHints);
        musicSwitch = (ToggleSwitchButton) findViewById(R.id.toggleMusic);
        musicText = (TextView) findViewById(R.id.tvMusic);
        sfxSwitch = (ToggleSwitchButton) findViewById(R.id.toggleSFX);
        sfxText = (TextView) findViewById(R.id.tvSFX);
        wordListBox = (ListBox) findViewById(R.id.lbWordList);
        // Each item's key is the language code handed to SetLanguage on selection and matched
        // against getLanguage when updateUser selects an item, so the keys and the stored codes
        // must agree.
        wordListBox.addItem("EN",getResources().getString(R.string.wordlistEN));
        wordListBox.addItem("NL",getResources().getString(R.string.wordlistNL));
        wordListBox.addItem("DE",getResources().getString(R.string.wordlistDE));
        
        updateAppbar = (ApplicationBar) findViewById(R.id.appbarprofile);
        updateProfileButton = (Button) findViewById(R.id.btnupdateprofile);
        layoutProfile = (LinearLayout) findViewById(R.id.profilelayout);
        editProfileUserName = (EditText) findViewById(R.id.editprofileusername);
        editProfileUserName.setTypeface(Global.segoeTypeFace);
        updateProfileButton.setOnClickListener(updateProfileButtonListener);
        
        layoutUpdatingProcess = (LinearLayout)findViewById(R.id.updatingProgress);
        tvProfileUpdatingError = (TextView)findViewById(R.id.tvprofileupdateerror);
        tvProfileUpdatingMessage = (TextView)findViewById(R.id.tvprofileupdatemessage);

        notification = (Notification) findViewById(R.id.notification);

        // Get the controls
        letterCanvas = (PuzzleLetterTitleCanvas) findViewById(R.id.titlelettercanvas);

        // Runs before onResume loads saved user data, so the title's word list comes from the
        // language set above from the device locale, not from the saved preference.
        CreateTitle();

        // Connect to the server
        if (Global.gameServiceConnection == null)
            Global.gameServiceConnection = new GameServiceConnection();
        
        Global.gameServiceConnection.setGameId("YOUR_GAME_ID");
        
        // Sign-in is attempted only when not already authenticated, the user has not opted out of
        // online storage, and a network is available; the callback updates Global.User and the
        // profile page whenever the reply arrives.
        if (!Global.gameServiceConnection.IsAuthenticated()
                && !Global.User.getPreferences().isDoNotStoreOnline()
                && DeviceHelper.HasNetworkConnection(this))
        {
            Global.gameServiceConnection.AuthenticateUser(
                    DeviceHelper.GetAccountID(this),
                    new GameServiceConnection.OnUserActionCompletedCallback()
                    {
                        @Override
                        public void onUserActionCompleted(GameServiceUser user,
                                GameServiceError error)
                        {
                            // Code 0 is success, but a success whose user name is null or the
                            // literal text "null" is treated as having no profile and changes
                            // nothing.
                            if (error.getErrorCode() == 0)
                            {
                                if (user.UserName != null
                                        && !user.UserName.equals("null"))
                                {
                                    Global.User.setHasPritatroAccount(true);
                                    Global.User.getPreferences().setDoNotStoreOnline(false);
                                    Global.User.setGuid(user.Guid);
                                    Global.User.setUserName(user.UserName);
                                    UpdateProfileTexts();
                                    // The greeting uses the name returned by the server, which was
                                    // also just copied into Global.User and the profile field.
                                    notification.Show(getString(R.string.welcomeback) + " " + user.UserName);
                                }
                            }
                            else if (error.getErrorCode() == GameServiceError.ERROR_PROFILE_NOT_FOUND)
                            {
                                // A missing profile clears the account flag and token, so
                                // SendProfileUpdate will create a profile instead of updating one;
                                // any other error code leaves the user untouched.
                                Global.User.setHasPritatroAccount(false);
                                Global.User.setGuid("");
                            }
                        }
                    });
        }

        puzzleDifficultySlider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
			@Override
			public void onValueChange(int newValue) {
				// The slider value is used as an index into PuzzleDifficulty.values(), so it must
				// stay within the enum's range; UpdateSettingsInitial positions the slider with
				// getValue(), which therefore has to equal that index for each difficulty.
				Global.User.getPreferences().setDifficulty(PuzzleDifficulty.values()[newValue]);
				UpdateSettingsTexts();
			}});
        
        placementHintsSwitch.setOnCheckedChangedListener(new ToggleSwitchButton.OnCheckedChangedListener() {
			@Override
			public void onCheckedChange(boolean newValue) {
				Global.User.getPreferences().setShowHints(newValue);
				UpdateSettingsTexts();				
			}});
        
        musicSwitch.setOnCheckedChangedListener(new ToggleSwitchButton.OnCheckedChangedListener() {
			@Override
			public void onCheckedChange(boolean newValue) {
				Global.User.getPreferences().setUseMusic(newValue);
				// Unlike the hints and sound-effect switches, which only store the preference,
				// this one starts or stops the music at once.
				if (newValue)
	                SoundController.startMusic();
	            else
	                SoundController.stopMusic();	            
				UpdateSettingsTexts();
			}});
        
        sfxSwitch.setOnCheckedChangedListener(new ToggleSwitchButton.OnCheckedChangedListener() {
			@Override
			public void onCheckedChange(boolean newValue) {
				Global.User.getPreferences().setUseSoundFX(newValue);
				UpdateSettingsTexts();				
			}});
        
		wordListBox.setOnSelectedItemChangedListener(new ListBox.OnSelectedItemChangedListener(){
			@Override
			public void onSelectedItemChanged(Object newValue) {
				// The new value is the item key added above, one of EN, NL or DE.
				Global.User.getPreferences().SetLanguage((String) newValue);
				UpdateSettingsTexts();
			}});

		// Listen to changes in username in profile
		editProfileUserName.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the update button disabled while the name is empty, so the button cannot
				// send an empty name.
				updateProfileButton.setEnabled(editProfileUserName.getText().length() != 0);
				updateProfileButton.invalidate();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		layoutProfile.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editProfileUserName.getWindowToken(), 0);
				// Returning false lets the touch continue to the layout's normal handling after
				// the keyboard is hidden.
				return false;
			}
		});
		
		editProfileUserName.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) { 	         
				if (keyCode == KeyEvent.KEYCODE_ENTER)         
		        { 
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editProfileUserName.getWindowToken(), 0);
		        } 
				// Enter only hides the keyboard; returning false leaves the key event to the
				// field, and sending is left to the Done action below.
				return false;
			}
		});
		
		editProfileUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; it hides the keyboard and then sends the
				// profile the same way the update button does.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				    {
					handled = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editProfileUserName.getWindowToken(), 0);
					SendProfileUpdate();
				    }
				return handled;
			}});
    
		editProfileUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
        
        // Check if to disable the buy button
        if (GlobalSystem.IsPaid)
            buyButton.setVisibility(Button.GONE);
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume so the button reflects a game stored or removed while another
		// activity was in front.
		if (GameStorageHelper.GameExists(this))
		    continueButton.setVisibility(Button.VISIBLE);
		else
		    continueButton.setVisibility(Button.GONE);
		
		// Stored user data replaces the object built in onCreate; without stored data the fresh
		// User is kept.
		if (GameStorageHelper.UserDataExists(this))
			Global.User = GameStorageHelper.LoadUserData(this);
		
		// Pushes the now-current user into the points label, word list and settings controls.
		updateUser();
		
		if (Global.User.getPreferences().isUseMusic())
            SoundController.startMusic();		
	    	
        // When user not available and application new, show profile
    	if (!Global.User.isHasPritatroAccount() 
    			&& !Global.User.getPreferences().isDoNotStoreOnline())
    	{
    		// Setting the opt-out flag first makes this redirect happen once: onPause saves the
    		// flag, and only a successful sign-in or profile update clears it. Until then it also
    		// stops onCreate from attempting sign-in on later launches.
    		Global.User.getPreferences().setDoNotStoreOnline(true);
            
    		// Go to profile with a delay
    		Handler handler = new Handler();
    		// Posted with a 700 ms delay on a handler created here in onResume; when it fires it
    		// hides the profile app bar and moves the pivot to the profile page.
    		handler.postDelayed(
                    new Runnable() {
                    	@Override
                        public void run() {
                    		updateAppbar.Hide();
                            pivot.setSelectedItem(pivotItemProfile);   
                    }},700);
    	}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// Music stops when the activity is finishing; otherwise it stops only if the frontmost
		// task now belongs to another package, so moving to this app's own game screens keeps it
		// playing.
		if (isFinishing())
            SoundController.stopMusic();
		
		Context appContext = getApplicationContext();
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Requests at most one task, the frontmost one; an empty list leaves the music as it is.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) 
		{
			ComponentName topActivity = taskInfo.get(0).topActivity;
			if (!topActivity.getPackageName().equals(appContext.getPackageName())) 
			{
				SoundController.stopMusic();
			}	
		}
		
		// User data is saved on every pause, which is what persists settings changed on the
		// options page and the first-run opt-out flag.
		GameStorageHelper.SaveUserData(this, Global.User);
		
		super.onPause();
	}
    
    /**
     * Builds a two-word title puzzle and hands it to the title canvas sized to the screen width;
     * PuzzleCreator builds it from the two fixed words and the small-word list for the preferred
     * language.
     */
    private void CreateTitle() {
        PuzzleWord titleWord1 = new PuzzleWord();
        PuzzleWord titleWord2 = new PuzzleWord();
        // The title words follow the device locale, while the small words follow the user's
        // language preference, and the two can differ.
        if (Locale.getDefault().getLanguage().toUpperCase().equals("NL"))
        {
        titleWord1.setStartPoint(new Point(2.0, 2.0));
        titleWord1.setText("WOORD");
        titleWord2.setStartPoint(new Point(8.0, 1.0));
        titleWord2.setText("LEGGER");
        }
        else
        {
        titleWord1.setStartPoint(new Point(2.0, 2.0));
        titleWord1.setText("WORD");
        titleWord2.setStartPoint(new Point(7.0, 1.0));
        titleWord2.setText("FILL");	
        }
        
        int width = ScreenCalculationHelper.GetScreenWidth(this);
        List<String> words = WordDictionaryManager.GetSmallWords(Global.User.getPreferences().getLanguage());
        Puzzle titlePuzzle = PuzzleCreator.getInstance().CreateTitle(13, 8,
                words, titleWord1, titleWord2);
        letterCanvas.InitializePuzzle(titlePuzzle, width);
    }
    
    /**
     * Starting a new game deletes the stored one first, so the continue button is hidden when this
     * activity resumes unless a new game has been stored in the meantime.
     */
    private Button.OnClickListener startGameListener = new Button.OnClickListener() {
        public void onClick(View v) {
            
            // Delete any previous game
            GameStorageHelper.RemoveGame(getApplication());
            
            Intent newIntent = new Intent(MainActivity.this, GameCreationActivity.class);
            MainActivity.this.startActivity(newIntent);
        }
    };
    
    /**
     * Opens the game screen directly; this button is visible only when onResume found a stored
     * game.
     */
    private Button.OnClickListener continueGameListener = new Button.OnClickListener() {
        public void onClick(View v) {
            Intent newIntent = new Intent(MainActivity.this, GameActivity.class);
            MainActivity.this.startActivity(newIntent);
        }
    };
    
    /**
     * Tries the store app's market scheme first; if no app handles it, the
     * ActivityNotFoundException fallback opens the store's web page for the same package name.
     */
    private Button.OnClickListener buyGameListener = new Button.OnClickListener() {
        public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + Global.PAIDAPPNAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + Global.PAIDAPPNAME)));
                }
            }
    };
    
    /**
     * Sends through a chooser so the user picks the mail app; the address, subject and chooser
     * title all come from string resources.
     */
    private Button.OnClickListener emailButtonListener = new Button.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { getString(R.string.emailaddress) });
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailsubject));
            (MainActivity.this).startActivity(Intent.createChooser(intent,
                    getString(R.string.emaildialogtitle)));
        }
    };
    
    /**
     * Same store fallback as the buy button, but for this app's own package name, so the user can
     * review it.
     */
    private Button.OnClickListener reviewButtonListener = new Button.OnClickListener() {
        public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + Global.APPNAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + Global.APPNAME)));
                }
            }
    };
    
    // Show the profile app bar on the profile page and load rankings on the rankings page
    private Pivot.OnSelectedIndexChangedListener selectedPivotIndexChangedListener = new Pivot.OnSelectedIndexChangedListener() {

        // Any page other than index 4 hides the profile app bar and the keyboard; index 4 shows
        // the bar and re-checks the update button against the current name.
        @Override
        public void onSelectedIndexChanged(int newValue) {
            
            if (newValue != 4)
            {
            updateAppbar.Hide();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editProfileUserName.getWindowToken(), 0);
            }
            else
            {
            	updateAppbar.Show();
                updateProfileButton.setEnabled(editProfileUserName.getText().length() != 0);
                updateProfileButton.invalidate();
            }
            
            // Rankings are fetched again each time index 2 is selected; nothing is cached between
            // visits.
            if (newValue == 2)
                UpdateRankings();
            
        }
    
    };
    
    private View.OnClickListener updateProfileButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            SendProfileUpdate();
        }
    };
    
    /**
     * Sends the typed name together with the stored token. With an existing account the profile is
     * updated; otherwise a new one is created with the token replaced by the device account ID.
     * Both replies go to HandeProfileUpdate, which hides the progress layout shown here.
     */
    private void SendProfileUpdate() {
        GameServiceUser user = new GameServiceUser();
        user.Guid = Global.User.getGuid();
        user.UserName = editProfileUserName.getText().toString();
        
        layoutUpdatingProcess.setVisibility(View.VISIBLE);

        if (Global.User.isHasPritatroAccount()) {
            tvProfileUpdatingError.setVisibility(View.GONE);
            Global.gameServiceConnection.UpdateUserProfile(user,
                    new GameServiceConnection.OnUserActionCompletedCallback() {
                        @Override
                        public void onUserActionCompleted(GameServiceUser user,
                                GameServiceError error) {
                            HandeProfileUpdate(user, error);
                        }
                    });
        } else {
            tvProfileUpdatingError.setVisibility(View.GONE);
            // A new profile is keyed by the device account ID, the same ID onCreate uses for
            // sign-in.
            user.Guid = DeviceHelper.GetAccountID(context);
            Global.gameServiceConnection.CreateUserProfile(user,
                    new GameServiceConnection.OnUserActionCompletedCallback() {
                        @Override
                        public void onUserActionCompleted(GameServiceUser user,
                                GameServiceError error) {
                            HandeProfileUpdate(user, error);
                        }
                    });
        }
    }
    
    /**
     * Treats a null error or code 0 as success. On failure it shows a specific message for a taken
     * or invalid user name and the server's message otherwise, leaving the typed name and
     * Global.User unchanged.
     */
    private void HandeProfileUpdate(GameServiceUser user, GameServiceError error)
    {   
    	layoutUpdatingProcess.setVisibility(View.GONE);
    	
        if (error != null && error.getErrorCode() != 0)
        {           
            // Clears a success message left from an earlier update so that only the error shows.
            tvProfileUpdatingMessage.setText("");
            tvProfileUpdatingMessage.setVisibility(View.GONE);

            if (error.getErrorCode() == GameServiceError.ERROR_PROFILE_USERNAME_EXISTS)
            {
                tvProfileUpdatingError.setText(R.string.profileupdateexistserror);
            }
            else if (error.getErrorCode() == GameServiceError.ERROR_PROFILE_USERNAME_INVALID)
            {
                tvProfileUpdatingError.setText(R.string.profileupdateinvalidusernameerror);
            }
            else
            {
                tvProfileUpdatingError.setText(error.getMessage());
            }
            tvProfileUpdatingError.setVisibility(View.VISIBLE);
        }
        else
        {
            // The name and token come from the callback's user rather than the edit box. The user
            // is saved immediately instead of waiting for onPause.
            Global.User.setUserName(user.UserName);
            Global.User.setGuid(user.Guid);

            tvProfileUpdatingMessage.setText(R.string.profileupdated);
            tvProfileUpdatingMessage.setVisibility(View.VISIBLE);
            
            // Success returns the pivot to the game page.
            pivot.setSelectedItem(pivotItemGame);
            
            // Store the user
            Global.User.setHasPritatroAccount(true);
            // Clearing the opt-out lets onCreate sign in on later launches and keeps onResume from
            // redirecting to the profile page again.
            Global.User.getPreferences().setDoNotStoreOnline(false);
            GameStorageHelper.SaveUserData(this, Global.User);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and help each map to a pivot page; the method reports every item as handled,
		// including unrecognised ones.
		if (item.getItemId() == R.id.menu_settings)
		{			
			pivot.setSelectedItem(pivotItemOptions);
		}
		if (item.getItemId() == R.id.menu_help)
		{			
			pivot.setSelectedItem(pivotItemHowTo);
		}
		return true;
	}
    
    /*
     *  Indicate the puzzlepoints that are currently available
     */
    private void updateUser ()
    {
        // Also pushes the word-list selection and the settings into their controls, which is why
        // onResume calls it after replacing Global.User.
        tvPuzzlePoints.setText(String.valueOf(Global.User.getPuzzlePoints()));
        wordListBox.setSelectedItem(Global.User.getPreferences().getLanguage());
        UpdateSettingsInitial();
        UpdateSettingsTexts();
    }
    
    private void UpdateSettingsInitial()
    {
    	// Moves each control to the stored value; the switches take 1 for on and 0 for off.
    	puzzleDifficultySlider.SlideTo(Global.User.getPreferences().getDifficulty().getValue());
    	placementHintsSwitch.SlideTo(Global.User.getPreferences().isShowHints() ? 1 : 0);
    	musicSwitch.SlideTo(Global.User.getPreferences().isUseMusic() ? 1 : 0);
    	sfxSwitch.SlideTo(Global.User.getPreferences().isUseSoundFX() ? 1 : 0);
    	updateProfileButton.setEnabled(editProfileUserName.getText().length() != 0);
    }
    
    private void UpdateSettingsTexts()
    {
    	// Maps each difficulty to its puzzle-size label; a value not listed here leaves the label
    	// unchanged.
    	switch (Global.User.getPreferences().getDifficulty())
    	{
    	case ExtraSmall:
    		puzzleDifficultyText.setText(R.string.puzzleSize11);
    		break;
    	case Small:
    		puzzleDifficultyText.setText(R.string.puzzleSize13);
    		break;
    	case Medium:
    		puzzleDifficultyText.setText(R.string.puzzleSize15);
    		break;
    	case Large:
    		puzzleDifficultyText.setText(R.string.puzzleSize16);
    		break;
    	case ExtraLarge:
    		puzzleDifficultyText.setText(R.string.puzzleSize18);
    		break;
    	default:
			break;    		
    	}
    	
    	if (Global.User.getPreferences().isShowHints())
    		placementHintsText.setText(R.string.showhintson);
    	else
    		placementHintsText.setText(R.string.showhintsoff);
    	
    	if (Global.User.getPreferences().isUseMusic())
    		musicText.setText(R.string.musicon);
    	else
    		musicText.setText(R.string.musicoff);
    	
    	if (Global.User.getPreferences().isUseSoundFX())
    		sfxText.setText(R.string.sfxon);
    	else
    		sfxText.setText(R.string.sfxoff);
    }
    
    private void UpdateProfileTexts()
    {
    	// Setting the text also fires the text watcher; the button state is then set again here
    	// directly.
    	editProfileUserName.setText(Global.User.getUserName());
    	updateProfileButton.setEnabled(editProfileUserName.getText().length() != 0);
    }
    
    private void UpdateRankings ()
    {
        // Two independent requests run side by side, each with its own progress bar: the top list,
        // and the user's own high score followed by the scores around it.
        progressTopRankings.setVisibility(View.VISIBLE);
        
        Global.gameServiceConnection.LoadScores (0, 0, 15, 0, new GameServiceConnection.OnLoadScoresCompletedCallback() {
            @Override
            public void onLoadScoresCompleted(List<GameServiceScore> scores,
                    GameServiceError error) {
                
                progressTopRankings.setVisibility(View.GONE);
                
                // Child 0 of the layout is skipped, so row i shows score i-1, and rows beyond the
                // returned list are blanked; each row's first three children are the rank, name
                // and value views.
                for (int i = 1; i < layoutTopRankings.getChildCount();i ++)
                {
                    GameServiceScore score = null;
                    if (scores.size() > i - 1)
                        score = scores.get(i - 1);
                    
                    LinearLayout l = (LinearLayout)layoutTopRankings.getChildAt(i);
                    
                    TextView rtv = (TextView)l.getChildAt(0);
                    rtv.setText(score != null ? String.valueOf(score.Ranking) : "");
              
                    TextView ptv = (TextView)l.getChildAt(1);
                    ptv.setText(score != null ? score.UserName : "");
                    
                    TextView stv = (TextView)l.getChildAt(2);
                    stv.setText(score != null ? String.valueOf(score.Value) : "");         
                }
            }
        });
        
        progressYourRanking.setVisibility(View.VISIBLE);
        
        // Looks up the user's high score by the stored token.
        Global.gameServiceConnection.LoadHighScore (0, 0, Global.User.getGuid(), new GameServiceConnection.OnLoadScoresCompletedCallback() {
            @Override
            public void onLoadScoresCompleted(List<GameServiceScore> scores,
                    GameServiceError error) {
                // A null error, a non-zero code or an empty list ends here by hiding the progress
                // bar, leaving the rows from any earlier load in place.
                if (error == null || error.getErrorCode() != 0 || scores.size() <= 0)
                {
                    progressYourRanking.setVisibility(View.GONE);
                }
                else
                {
                    int yourRanking = scores.get(0).Ranking;
                    // Starts the surrounding rows four ranks above the user, clamped at 0: rank 12
                    // gives start 8, and rank 2 gives -2, which becomes 0. The progress bar stays
                    // visible until UpdateYourRanking hides it.
                    int startRanking = yourRanking - 4;
                    
                    if (startRanking < 0)
                        startRanking = 0;
                    
                    Global.gameServiceConnection.LoadScores (0, 0, 10, startRanking, new GameServiceConnection.OnLoadScoresCompletedCallback() {
                        @Override
                        public void onLoadScoresCompleted(List<GameServiceScore> scores,
                                GameServiceError error) {
                            
                            UpdateYourRanking(scores);
                        }
                    });
                }
            }
        });
        
    }
    
    /**
     * Fills the your-ranking rows like the top list but sets every row's font. Rows whose name
     * equals the current user name use the separate bold face, while all other rows and blank rows
     * use the regular face, so a row bolded on one load is reset on the next.
     */
    private void UpdateYourRanking(List<GameServiceScore> scores)
    {
        progressYourRanking.setVisibility(View.GONE);
        
        for (int i = 1; i < layoutYourRanking.getChildCount();i ++)
        {
            GameServiceScore score = null;
            if (scores.size() > i - 1)
                score = scores.get(i - 1);
            
            Typeface typeFace = Global.segoeTypeFace;
            if (score != null && score.UserName.equals(Global.User.getUserName()))
                typeFace = Global.segoeTypeFaceRealBold;
            
            LinearLayout l = (LinearLayout)layoutYourRanking.getChildAt(i);
            
            TextView rtv = (TextView)l.getChildAt(0);
            rtv.setTypeface(typeFace);
            rtv.setText(score != null ? String.valueOf(score.Ranking) : "");
      
            TextView ptv = (TextView)l.getChildAt(1);
            ptv.setTypeface(typeFace);
            ptv.setText(score != null ? score.UserName : "");
            
            TextView stv = (TextView)l.getChildAt(2);
            stv.setTypeface(typeFace);
            stv.setText(score != null ? String.valueOf(score.Value) : "");        
        }
    }


    @Override
    public void onBackPressed() {
      // Back from any other page first returns to the game page; only from the game page does the
      // default behaviour finish the activity.
      if(pivot.getSelectedItem() != pivotItemGame)
      {
    	  pivot.setSelectedItem(pivotItemGame);
      }
      else
      {
    	  super.onBackPressed();
      }
    }
}
