/*
 * Turns an XML reply from the game service into a user or a list of scores, plus an error. Both
 * methods walk the direct children of a root response element and copy attributes by position, not
 * by name, into objects the caller supplies. Failures go into the error instead of being thrown,
 * and the resulting code is returned.
 */
package com.pritatro.gameservice.client;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseParser
{
	
	
	public static int ParseProfileRespone(InputStream xmlStream, GameServiceUser user, GameServiceError error)
	{
		// A null stream is how the connection reports a failed request, so it becomes a
		// no-connection error without any parsing.
		if (xmlStream == null)
		{
			error.setErrorCode(GameServiceError.ERROR_NO_CONNECTION);
			error.setMessage(GameServiceError.ERRORMESSAGE_NO_CONNECTION);
			return error.getErrorCode();
		}
		
		try 
		{
		    XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser detect the encoding from the document.
			xpp.setInput(xmlStream, null);
			xpp.nextTag();
		    xpp.require(XmlPullParser.START_TAG, null, "response");
		    // Children must be empty elements. The extra next() at the end of each pass consumes
		    // the child's end tag, so the END_TAG that stops this loop is the closing response
		    // tag.
		    while (xpp.next() != XmlPullParser.END_TAG) 
		    {
		    	if (xpp.getEventType() != XmlPullParser.START_TAG)  continue;

		        String name = xpp.getName();
		        if (name.equals("error"))
		        {
		        	// The first attribute is the numeric code and the second is the message. With
		        	// only one attribute, the message keeps whatever was set before.
		        	if (xpp.getAttributeCount() > 0)
		        		error.setErrorCode(Integer.parseInt(xpp.getAttributeValue(0)));
		        	
		        	if (xpp.getAttributeCount() > 1)
		        		error.setMessage(xpp.getAttributeValue(1));
		        }
		        if (name.equals("user"))
		        {
		        	if (xpp.getAttributeCount() > 0)
		        		user.Guid = xpp.getAttributeValue(0);
		        	
		        	if (xpp.getAttributeCount() > 1)
		        		user.UserName = xpp.getAttributeValue(1);
		        }
		        xpp.next();		    	
		    } 
		}
		catch (IOException io)
		{
        	String message = io.getMessage();
        	Log.d(message, String.valueOf(message));
        	error.setErrorCode(GameServiceError.ERROR_UNKNOWN);
        	error.setMessage(message);
		}
		catch (XmlPullParserException xex)
		{
        	String message = xex.getMessage();
        	Log.d(message, String.valueOf(message));
        	error.setErrorCode(GameServiceError.ERROR_UNKNOWN);
        	error.setMessage(message);
		}
		
		// With no error element and no exception, this returns the starting code, which is 0 for a
		// new GameServiceError.
		return error.getErrorCode();
	}
	
	public static int ParseScoresResponse(InputStream xmlStream, List<GameServiceScore> scores, GameServiceError error)
	{
		if (xmlStream == null)
		{
			error.setErrorCode(GameServiceError.ERROR_NO_CONNECTION);
			error.setMessage(GameServiceError.ERRORMESSAGE_NO_CONNECTION);
			return error.getErrorCode();
		}
		
		try 
		{
		    XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(xmlStream, null);
			xpp.nextTag();
		    xpp.require(XmlPullParser.START_TAG, null, "response");
		    while (xpp.next() != XmlPullParser.END_TAG) 
		    {
		    	if (xpp.getEventType() != XmlPullParser.START_TAG)  continue;

		        String name = xpp.getName();
		        if (name.equals("error"))
		        {
		        	if (xpp.getAttributeCount() > 0)
		        		error.setErrorCode(Integer.parseInt(xpp.getAttributeValue(0)));
		        	
		        	if (xpp.getAttributeCount() > 1)
		        		error.setMessage(xpp.getAttributeValue(1));
		        }
		        if (name.equals("score"))
		        {
		        	GameServiceScore score = new GameServiceScore();
		        	// For <score a="1500" b="3" c="p1"/> this gives Value 1500, Ranking 3 and
		        	// UserName p1. Missing trailing attributes leave 0 or null.
		        	if (xpp.getAttributeCount() > 0)
		        		score.Value = Integer.parseInt(xpp.getAttributeValue(0));
		        	
		        	if (xpp.getAttributeCount() > 1)
		        		score.Ranking = Integer.parseInt(xpp.getAttributeValue(1));
		        	
		        	if (xpp.getAttributeCount() > 2)
		        		score.UserName = xpp.getAttributeValue(2);
		        	
		        	// Each score element appends one entry in document order, and entries added
		        	// before a failure stay in the list.
		        	scores.add(score);
		        }
		        
		        xpp.next();		    	
		    } 
		}
		catch (IOException io)
		{
        	String message = io.getMessage();
        	Log.d(message, String.valueOf(message));
        	error.setErrorCode(GameServiceError.ERROR_UNKNOWN);
        	error.setMessage(message);
		}
		catch (XmlPullParserException xex)
		{
        	String message = xex.getMessage();
        	Log.d(message, String.valueOf(message));
        	error.setErrorCode(GameServiceError.ERROR_UNKNOWN);
        	error.setMessage(message);
		}
		
		return error.getErrorCode();
	}

	
}
