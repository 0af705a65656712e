package com.pritatro.gameservice.client;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GameServiceConnection {
	// The API Url
	private final String URL = "http://gameservice.example/home/";
	// Replace with your apikey
	private final String APIKEY = "YOUR_API_KEY";
	// The token that holds the current user
	private String userToken;
	// Indicates if the user is authenticated
	private boolean isAuthenticated = false;
	// Replace with your gameid 
	private String gameId = "";
	
	public void setGameId(String value) {
		gameId = value;
	}

	public boolean IsAuthenticated() {
		return isAuthenticated;
	}

	public interface OnLoadScoresCompletedCallback {
		void onLoadScoresCompleted(List<GameServiceScore> scores, GameServiceError error);
	}

	public interface OnUserActionCompletedCallback {
		void onUserActionCompleted(GameServiceUser profile, GameServiceError error);
	}

	//Authenticates the user and loads user profile information
	//userToken: Long term userID stored in the app to authenticate the user against Game service REST API.
    //callback: Optional callback method that will be executed when method returns. Set to null if not needed.
	public void AuthenticateUser(String userToken, OnUserActionCompletedCallback callback) {
		final OnUserActionCompletedCallback completedCallback = callback;
		
		class AuthenticateUserTask extends AsyncTask<String, Void, InputStream> {

			@Override
			protected InputStream doInBackground(String... urls) {
				String authenticateURL = URL + "loaduserprofile" + "?apikey="+APIKEY+"&usertoken=" + urls[0];
				return getHttpRequest(authenticateURL);
			}

			@Override
			protected void onPostExecute(InputStream result) 	
			{
				GameServiceUser user = new GameServiceUser();
				GameServiceError error = new GameServiceError();
				
				if (result != null) 
				{							
					ResponseParser.ParseProfileRespone(result, user, error);
					if (error.getErrorCode() == 0)
						isAuthenticated = true;
				}
				else
				{
					error.setErrorCode(GameServiceError.ERROR_NO_CONNECTION);
					error.setMessage(GameServiceError.ERRORMESSAGE_NO_CONNECTION);
				}
				
				if (completedCallback != null)
					completedCallback.onUserActionCompleted(user, error);

			}
		}
		new AuthenticateUserTask().execute(userToken);
	}

	//Create a new user profile
	//profile: The userprofile to create with all the required data. 
    //callback: Callback method that will be executed when method returns.
	public void CreateUserProfile(GameServiceUser profile, OnUserActionCompletedCallback callback) 
	{		
		String url = URL + "createuserprofile" + "?apikey="+APIKEY+"&usertoken=" + profile.Guid + "&username=" + Uri.encode(profile.UserName);
		final OnUserActionCompletedCallback completedCallback = callback;
		
		class CreateUserProfileTask extends AsyncTask<String, Void, InputStream> 
		{
			protected InputStream doInBackground(String... urls) 
			{
				return getHttpRequest(urls[0]);
			}
			
			protected void onPostExecute(InputStream result) 
			{
				GameServiceUser user = new GameServiceUser();
				GameServiceError error = new GameServiceError();
				ResponseParser.ParseProfileRespone(result, user, error);
				
				if (completedCallback != null)
					completedCallback.onUserActionCompleted(user, error);
			}
		}
		new CreateUserProfileTask().execute(url);
	}

	//Update an existing user profile
	//profile: The userprofile
    //callback: Callback method that will be executed when method returns.
	public void UpdateUserProfile(GameServiceUser profile, OnUserActionCompletedCallback callback) 
	{		
		String url = URL + "updateuserprofile" + "?apikey="+APIKEY+"&usertoken=" + profile.Guid + "&username=" + Uri.encode(profile.UserName);
		final OnUserActionCompletedCallback completedCallback = callback;
		
		class UpdateUserProfileTask extends AsyncTask<String, Void, InputStream> 
		{
			protected InputStream doInBackground(String... urls) 
			{
				return getHttpRequest(urls[0]);
			}
			
			protected void onPostExecute(InputStream result) 
			{
				GameServiceUser user = new GameServiceUser();
				GameServiceError error = new GameServiceError();
				ResponseParser.ParseProfileRespone(result, user, error);

				if (completedCallback != null)
					completedCallback.onUserActionCompleted(user, error);
			}
		}
		new UpdateUserProfileTask().execute(url);
		
	}

	//Loads a list of scores from the leaderboard
	//mode: Game mode
	//level: Level
	//maxRows: The maximum number of rows to download
	//startRow: The start row to download (used to skip a number of rows for paging)
    //callback: Callback method that will be executed when method returns.
	public void LoadScores(int mode, int level, int maxRows, int startRow, OnLoadScoresCompletedCallback callback) 
	{		
		String url = URL + "loadscores" + "?apikey=" + APIKEY + "&gameId=" + this.gameId + "&mode=" + String.valueOf(mode) + "&level=" + String.valueOf(level) + "&maxRows=" + String.valueOf(maxRows) + "&startRow=" + String.valueOf(startRow);
		
		final OnLoadScoresCompletedCallback completedCallback = callback;
		
		class LoadScoresTask extends AsyncTask<String, Void, InputStream> 
		{
			protected InputStream doInBackground(String... urls) 
			{
				return getHttpRequest(urls[0]);
			}

			protected void onPostExecute(InputStream result) 
			{
	        	List<GameServiceScore> scores = new ArrayList<GameServiceScore>();
				GameServiceError error = new GameServiceError();
				
				ResponseParser.ParseScoresResponse(result, scores, error);
				if (completedCallback != null)
					completedCallback.onLoadScoresCompleted(scores, error);
			}
		}		
		new LoadScoresTask().execute(url);
		
	}

	//Loads high score for a specific user.
	//mode: game mode
	//level: level
	//userToken: userToken of user to load high score for.
    //callback: Callback method that will be executed when method returns.
	public void LoadHighScore(int mode, int level, String userToken, OnLoadScoresCompletedCallback callback) 
	{		
		String url = URL + "loadhighscore" + "?apikey="+APIKEY+"&userToken=" + userToken + "&gameId=" + gameId+ "&mode=" + String.valueOf(mode) + "&level=" + String.valueOf(level);
		final OnLoadScoresCompletedCallback completedCallback = callback;
		
		class LoadHighScoreTask extends AsyncTask<String, Void, InputStream> 
		{
			protected InputStream doInBackground(String... urls) 
			{
				return getHttpRequest(urls[0]);
			}
			
			protected void onPostExecute(InputStream result) 
			{
        		List<GameServiceScore> scores = new ArrayList<GameServiceScore>();
				GameServiceError error = new GameServiceError();
				
				ResponseParser.ParseScoresResponse(result, scores, error);
				if (completedCallback != null)
					completedCallback.onLoadScoresCompleted(scores, error);
			}
		}
		new LoadHighScoreTask().execute(url);
		
	}

	//Submits score for a user
	//mode: game mode
	//level: level
	//userToken: userToken of user to submit the score for.
	//value: value of the score
    //callback: Callback method that will be executed when method returns.
	public void SubmitScore(int mode, int level, String userToken, int value, OnLoadScoresCompletedCallback callback) 
	{		
		String url = URL + "submitscore" + "?apikey="+APIKEY+"&userToken=" + userToken + "&gameId=" + gameId + "&mode=" + String.valueOf(mode) + "&level=" + String.valueOf(level) + "&value=" + String.valueOf(value);
		final OnLoadScoresCompletedCallback completedCallback = callback;
		
		class SubmitScoreTask extends AsyncTask<String, Void, InputStream> 
		{
			protected InputStream doInBackground(String... urls) 
			{
				return getHttpRequest(urls[0]);
			}
			
			protected void onPostExecute(InputStream result) 
			{
	        	List<GameServiceScore> scores = new ArrayList<GameServiceScore>();
				GameServiceError error = new GameServiceError();
				
				ResponseParser.ParseScoresResponse(result, scores, error);
				if (completedCallback != null)
					completedCallback.onLoadScoresCompleted(scores, error);
			}			
		}
		new SubmitScoreTask().execute(url);
		
	}

	
	//Performs a GET request and returns the whole response body, read on the calling (background)
	//thread with the connection closed after it, or null on failure
	private InputStream getHttpRequest(String urlHttp)
	{
		try 
		{
			URL url = new URL(urlHttp);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();
			try
			{
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1; )
					body.write(buffer, 0, read);
				return new ByteArrayInputStream(body.toByteArray());
			}
			finally
			{
				in.close();
				conn.disconnect();
			}
		} 
		catch (Exception error) 
		{

		}

		return null;
	}

}
