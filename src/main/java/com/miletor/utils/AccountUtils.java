/*
 * Returns the name of the first account of type "com.google". It returns null when there is none
 * or when the lookup throws, after printing the stack trace.
 */
package com.miletor.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;

public class AccountUtils {
	
	@SuppressLint("NewApi") 
	public static String getGoogleAccount(final Context context){
	    
		String email = null;
		try{
		    final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		    if(accounts != null && accounts.length>0)
		    	email = accounts[0].name;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return email;
	}

}
