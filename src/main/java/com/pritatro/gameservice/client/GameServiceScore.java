/*
 * One leaderboard row, which ResponseParser fills from a score element's attributes.
 */
package com.pritatro.gameservice.client;

public class GameServiceScore {

	public String UserName;
	
	public int Ranking;
	
	public int Value;
	
	public GameServiceScore()
	{
		
	}
}
