/*
 * ResponseParser fills Guid and UserName from a user element and leaves EMail untouched.
 */
package com.pritatro.gameservice.client;

//Player profile.
public class GameServiceUser {
    public String UserName;
    public String EMail;    
    public String Guid;    
}
