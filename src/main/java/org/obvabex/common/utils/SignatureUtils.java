/*
 * Checks app signing certificates against a fixed list of trusted MD5 digests. ensurePermission
 * guards a Binder call: it returns when the caller's uid equals this process's uid. Otherwise it
 * passes only if the first package for the caller's uid has a certificate whose MD5 is in the
 * list, and it throws SecurityException in every other case. checkPermission runs the same digest
 * match for a named package and answers with a boolean. getSignatureHash hashes this app's first
 * certificate on first use and keeps the result in a static field.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import org.obvabex.common.XalContext;

public class SignatureUtils {
	
	
	private static byte[] signatureHash; 
	private final static String[] trustedSignatureMd5s = {
        StringDecoder.decode(""),
        StringDecoder.decode(""),
	}; 
	
	public static void ensurePermission(Context ctx){
		// getCallingUid gives the uid of the process that sent the current Binder transaction, or
		// this process's own uid when no transaction is in progress, so local calls pass at once.
		int uid = Binder.getCallingUid();
		int pid = android.os.Process.myUid();
		if(pid == uid) return;
		
        PackageManager pm = ctx.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);        
        if (packages != null && packages.length > 0) {
        	// Only the first package sharing the uid is examined; any exception while looking it
        	// up or hashing is swallowed and falls through to the throw below.
        	String packageName = packages[0];
	        try {
	            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	            if(info.signatures != null && info.signatures.length > 0){
	            	Signature[] sigs = info.signatures;
	                for (Signature sig : sigs) {	
	                	String sigMd5 = ConvertUtil.getMD5(sig.toByteArray());
	                	for(String tsm : trustedSignatureMd5s){
	                		if(tsm.equals(sigMd5)) return;
	                	}
	                }
	            }
	        } catch (Throwable e) {
	        }
        }
        
		throw new SecurityException();
	}
	
	public static boolean checkPermission(Context ctx, String packageName){
		// A null or empty name, an unknown package, a package with no certificates, or no matching
		// digest all give false.
		if(TextUtils.isEmpty(packageName)) return false;
		
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
            	Signature[] sigs = info.signatures;
                for (Signature sig : sigs) {	
                	String sigMd5 = ConvertUtil.getMD5(sig.toByteArray());
                	for(String tsm : trustedSignatureMd5s){
                		if(tsm.equals(sigMd5)) return true;
                	}
                }
            }
        } catch (Throwable e) {
        }		
		return false;		
	}
	
	public static byte[] getSignatureHash(){
		// The field is set only on success; after a failure it stays null, that null is returned,
		// and the next call tries again.
		if(null == signatureHash){
			try{
				Context ctx = XalContext.getContext();
	            byte[] buff = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
	            signatureHash = HashUtil.getHash(StringDecoder.decode(""), buff);
			}catch(Exception e){
			}
		}
		return signatureHash;
	}	
}
