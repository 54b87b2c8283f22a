package org.ellalor.account.core.model;

/**
 * Stand-in for the account service's signed-in account.
 */
public class Account {
    public String mNickName;
    public String mPictureUrl;
    public int mLoginType;
    public String mSupaNo;
}
