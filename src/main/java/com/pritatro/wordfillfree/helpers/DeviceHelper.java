/*
 * Reads device state through Android system services: it picks an account name from AccountManager
 * and reports whether any network is connected or connecting. Both methods are static, keep no
 * state and need only a Context.
 */
package com.pritatro.wordfillfree.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class DeviceHelper {

	public static String GetAccountID(Context ctx) {
		String accountName = "";
		String possibleAccountName = "";
		AccountManager manager = AccountManager.get(ctx);
		Account[] accounts = manager.getAccounts();
		for (Account account : accounts) {
			if (account.name.contains("gmail")) {
				accountName = account.name;
			} else
				if (possibleAccountName.equals("")) {
					possibleAccountName = account.name;
				}
		}
		if (accountName.equals("")) {
			accountName = possibleAccountName;
		}
		if (accountName.equals(""))
			accountName = "{90611511-6EE5-4CB9-8339-E535B7BCA835}";
		Log.d("Account:", accountName);
		return accountName;
	}

	public static boolean HasNetworkConnection(Context ctx) {

		boolean hasNetwork = false;
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A CONNECTING network also counts, so true does not mean traffic can flow yet.
		for (NetworkInfo info : conMgr.getAllNetworkInfo()) {
			if (info.getState() == NetworkInfo.State.CONNECTED
					|| info.getState() == NetworkInfo.State.CONNECTING) {
				hasNetwork = true;
				break;
			}
		}

		return hasNetwork;

	}
}
