/*
 * Finds running app processes and ties each one to a package. getRunningProcess lists the numeric
 * entries of a directory, keeps processes whose parent pid matches the parent of this app's own
 * process, skips root and system uids, and resolves each process name to a package through
 * PackageManager, keeping one process per package. The uid and parent pid come from Process
 * methods looked up by reflection and cached in static fields. The name and OOM value are read
 * from per-pid files, and the OOM value is mapped into an importance bucket.
 */
package com.ralvovio.battery.lib.rank;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessStat {
	/**
	 * Default importance of a new ProcessStat; it is also passed to mapOomToImportance when the
	 * OOM value cannot be read, which turns it into 500.
	 */
	public static final int IMPORTANCE_UNKNOWN = -10000;

	private static final String logTag = StringDecoder.decode("");
	public int uid;
	public int pid;
	public String pkg;
	public int importance;
	public String processName;

	public ProcessStat() 
	{	
		importance = IMPORTANCE_UNKNOWN;
	}	
	
	/**
	 * Each lookup is cached after its first success; a failed lookup leaves the field null, so the
	 * next call tries again.
	 */
	private static Method uidMethod = null;
	private static Method ppIdMethod = null;
	public native static long getPss(int pid,long[] columns);

	public static void printCmdLine()
	{
		File fp=new File(StringDecoder.decode(""));
		for(String item : fp.list())
		{
			if(TextUtils.isDigitsOnly(item))
			{
				String procname = getProcName(Integer.valueOf(item));
				if(!TextUtils.isEmpty(procname) && !procname.contains(StringDecoder.decode("")) && !procname.contains(StringDecoder.decode("")))
				{
					Log.d(logTag, StringDecoder.decode("")+item+StringDecoder.decode("")+procname+"\n");
				}
			}
		}
	}

	
	public static List<ProcessStat> getRunningProcess(Context ctx,PackageManager pm)
	{

		// Only siblings of this app, meaning processes that share its parent, are collected. If
		// the parent pid cannot be found, an empty immutable list is returned, while an unreadable
		// directory gives an empty mutable one.
		int pid = ProcessStat.getPpId(android.os.Process.myPid());

		if(pid<=0)
			return Collections.emptyList();
		
		Set<String> pkgSet = new HashSet<String>(50);


		List<ProcessStat> procs = new ArrayList<ProcessStat>(50);

		File procDir = new File(StringDecoder.decode(""));
		String[] procPathList = procDir.list();
		if(procPathList == null)
			return procs;

		int usrPid, usrUid = -1;
		for(String proc : procPathList)
		{
			if(TextUtils.isEmpty(proc))continue;

			if(!TextUtils.isDigitsOnly(proc))continue;


			try {
				usrPid = Integer.parseInt(proc);

				usrUid = getUid(usrPid);

				if(getPpId(usrPid) != pid)continue;

				if(usrUid < 0)continue;
				if(usrUid == Process.SYSTEM_UID
						|| usrUid == 0)	{
					continue;
				}

				String name = getProcName(usrPid);

				if(TextUtils.isEmpty(name))continue;

				String pkgName = getPkgName(pm, usrUid, name);

				if(TextUtils.isEmpty(pkgName))continue;

				// pkgSet.add returns false for a package already seen, so only the first process
				// met per package is kept, in the order File.list returned.
				if(pkgSet.add(pkgName)){
					ProcessStat procStat = new ProcessStat();
					procStat.uid = usrUid;
					procStat.pid = usrPid;
					procStat.pkg = pkgName;
					procStat.processName = name;
					procStat.importance = ProcessStat.getOomAdj(usrPid);
					procs.add(procStat);

				}
			} catch (Exception e) {

			}		
		}
		return procs;
	}

	/**
	 * Tries each package that shares the uid. An exact name match wins; otherwise the first
	 * package with an activity, service, provider or receiver whose processName equals proName is
	 * returned. A lookup failure moves on to the next package, and null means nothing matched.
	 */
	public static String getPkgName(PackageManager pkgmgr,int uid,String proName)
	{
		String[] pkgList = pkgmgr.getPackagesForUid(uid); 
		if(pkgList==null || pkgList.length == 0)
			return null;
		for(int i = 0; i < pkgList.length; i++) 
		{
			if(pkgList[i] == null)continue;

			if(pkgList[i].equals(proName))
			{
				return pkgList[i];
			}

			PackageInfo packageInfo;
			try
			{
				packageInfo = pkgmgr.getPackageInfo(pkgList[i],PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);

				ActivityInfo[] appInfos = packageInfo.activities;
				if(appInfos!=null)
				{
					for(int j = 0; j < appInfos.length; j++)
					{
						if(proName.equals(appInfos[j].processName))
						{
							return pkgList[i];
						}
					}
				}

				ServiceInfo[] serviceInfos = packageInfo.services;
				if(serviceInfos!=null)
				{
					for(int j = 0; j < serviceInfos.length; j++)
					{
						if(proName.equals(serviceInfos[j].processName))
						{
							return pkgList[i];
						}
					}
				}

				ProviderInfo[] providers = packageInfo.providers;
				if(providers!=null)
				{
					for(int j = 0; j < providers.length; j++)
					{
						if(proName.equals(providers[j].processName))
						{
							return pkgList[i];
						}
					}
				}

				ActivityInfo[] receivers = packageInfo.receivers;
				if(receivers!=null)
				{
					for(int j = 0; j < receivers.length; j++)
					{
						if(proName.equals(receivers[j].processName))
						{
							return pkgList[i];
						}
					}
				}
			} catch (Exception e) 
			{

			}
		}
		return null;
	}

	
	
	public static int getUid(int pid)
	{
		int usrPid = pid;
		int usrUid = -1;	
		try {
			if(uidMethod == null)
			{
				uidMethod = Process.class
						.getDeclaredMethod(StringDecoder.decode(""), int.class);	
				uidMethod.setAccessible(true);
			}
			usrUid = (Integer) uidMethod.invoke(null, usrPid);
		} catch (Exception e) 
		{
			usrUid = -1;
		}
		return usrUid;
	}

	/**
	 * 通过进程id获取进程当前的优先级
	 * @param pid 进程ID
	 */
	public static int getOomAdj(int pid)
	{
		if(pid < 1)
			return mapOomToImportance(IMPORTANCE_UNKNOWN);
		File file = new File(StringDecoder.decode("")+ pid +StringDecoder.decode(""));
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// An empty file makes readLine return null, so trim throws, and the catch maps the
			// failure to 500 just as it does for an unreadable file.
			String readline  = reader.readLine().trim();
			int oomadj = Integer.parseInt(readline);

			return mapOomToImportance(oomadj);
		} catch (Exception e) {
			return mapOomToImportance(IMPORTANCE_UNKNOWN);
		}finally
		{
			if(reader!=null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * 通过进程ID获取进程的名称
	 * @param pid 进程ID
	 */
	public static String getProcName(int pid)
	{
		if(pid < 1)
			return null;

		File file = new File(StringDecoder.decode("")+ pid +StringDecoder.decode(""));
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// Only the first line is used, trimmed; any failure, or a pid below 1, gives null,
			// which getRunningProcess skips.
			String readline  = reader.readLine().trim();
			return readline;
		} catch (Exception e) {
			return null;
		}finally
		{
			if(reader!=null)
				try {
					reader.close();
				} catch (Exception e) {
				}
		}
	}

	//取父id
	public static int getPpId(int pid) 
	{  

		int ppId = -1;

		try {
			if(ppIdMethod == null)
			{
				ppIdMethod =  Process.class
						.getDeclaredMethod(StringDecoder.decode(""), int.class);
				ppIdMethod.setAccessible(true);
			}
			// Any failure gives -1, which getRunningProcess treats as no processes, just as
			// getUid's -1 makes it skip the entry.
			ppId = (Integer) ppIdMethod.invoke(null, pid);
		} catch (Exception e) {
			ppId = -1;
		}

		return ppId;
	}

	private static int mapOomToImportance(int oom)
	{
		// -32 and the unknown value give 500. Otherwise 5 or more gives 300, 3 or 4 gives 130 and
		// lower values give 200, so 0 maps to 200 and 8 maps to 300.
		if(oom == -32 || oom == -10000)
			return 500;

		if(oom>=5)
			return 300;
		else if(oom>=3)
			return 130;
		else
			return 200;
	}
}
