package com.dravalin.vbookz_pdf.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Names the device user for purchase payloads.
 */
public class UserUtils {

    /**
     * The part before '@' of the first Google account's name, or null when there is no such
     * account.
     */
    public static String getUsername(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return null;
        }
        return accounts[0].name.split("@")[0];
    }
}
