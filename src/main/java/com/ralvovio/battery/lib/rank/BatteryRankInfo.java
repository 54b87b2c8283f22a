/*
 * Holds one package's CPU-time sample: the package name, a cumulative cputime and the sample
 * timestamp in systime. getContentValues packs those three into a ContentValues row.
 */
package com.ralvovio.battery.lib.rank;

import android.content.ContentValues;

import com.ixlefen.flashlight.StringDecoder;

public class BatteryRankInfo {
	public String packagename;
	long cputime = 0;
	long systime = 0;
	/**
	 * getContentValues does not store this field; BatteryRankManager accumulates per-package
	 * CPU-time differences here when it rebuilds the ranking.
	 */
	public long cputime_D = 0;
	public BatteryRankInfo()
	{
		packagename = "";
	}
	public BatteryRankInfo(String pack,long cpu)
	{
		packagename = pack;
		cputime = cpu;
	}
	public BatteryRankInfo(String pack,long cpu,long systime)
	{
		packagename = pack;
		cputime = cpu;
		this.systime = systime;
	}
	
	public ContentValues getContentValues(){
		
		ContentValues values = new ContentValues();
		values.put(StringDecoder.decode(""), packagename!=null?packagename:"");
		values.put(StringDecoder.decode(""), cputime);
		values.put(StringDecoder.decode(""), systime);
		
		if(values!=null && values.size() > 0)
			return values;
		else
			return null;
	}
}
