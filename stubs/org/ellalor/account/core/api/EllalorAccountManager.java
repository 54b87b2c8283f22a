package org.ellalor.account.core.api;

import android.content.Context;

import org.ellalor.account.core.model.Account;

/**
 * Stand-in for the account sign-in service (not rebuilt): no one is signed in until signIn is
 * called, which only a test does; logout signs out.
 */
public final class EllalorAccountManager {

    private static Account current;

    private EllalorAccountManager() {
    }

    public static synchronized void signIn(Account account) {
        current = account;
    }

    public static synchronized boolean isLogined(Context context) {
        return current != null;
    }

    public static synchronized Account getCurrentAccount(Context context) {
        return current;
    }

    public static synchronized void logout(Context context) {
        current = null;
    }
}
