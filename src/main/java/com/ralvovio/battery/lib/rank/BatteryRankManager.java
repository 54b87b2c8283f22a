/*
 * Samples per-package CPU time from running processes, saves each snapshot through
 * BatteryRankStore, and folds the stored records into a ranking for IBatteryRankUI listeners. init
 * must run first: it builds the store and a RankHandler on the given looper and queues an
 * immediate sample. While the screen is on, each finished sample queues the next one 30 minutes
 * (1800000 ms) later, and both sampling and loading prune records older than 24 hours (86400000
 * ms). The handler and the public request methods share needsReload, dataFresh, rankList and the
 * listener fields; listener requests post MSG_LOAD, while getDBRankListCache() loads on the
 * caller's thread.
 */
package com.ralvovio.battery.lib.rank;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BatteryRankManager {

	private RankHandler handler = null;
	private Context context = null;
	private BatteryRankStore rankStore = null;
	private long lastSampleTime = -1;
	/**
	 * Set after every sample or deletion and cleared only at the end of loadData; while it is
	 * true, requests trigger a load instead of returning rankList.
	 */
	private boolean needsReload = true;
	private boolean dataFresh = false;
	private boolean screenOn = true;
	private List<BatteryRankInfo> pendingList = null;
	private boolean sampling = false;

	private class RankHandler extends Handler{
		public static final int MSG_SAMPLE = 0;
		public static final int MSG_LOAD = 1;
		public static final int MSG_DEL_DATA = 2;
		public RankHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
				// Even when the snapshot is null, lastSampleTime still advances and the next
				// sample is queued, so an empty snapshot does not stop the cycle; dataFresh keeps
				// its old value in that case.
				case MSG_SAMPLE:
					if(sampling)
						break;
					sampling = true;
					long now = System.currentTimeMillis();
					pendingList = snapshotProcesses(now);
					if(pendingList!=null) {
						int res = rankStore.saveRankList(pendingList);
						rankStore.deleteOlderThan(now - 86400000L);
						rankStore.markSampled(now);
						pendingList.clear();

						dataFresh = res == 0;
					}

					lastSampleTime = now;
					needsReload = true;
					sampling = false;
					scheduleNextSample();
					break;
				case MSG_LOAD:
					loadData();
					break;
				case MSG_DEL_DATA:
					String pkg = (String)msg.obj;
					rankStore.deleteByPackage(pkg);
					needsReload = true;
					break;
			}
		}
	}
	
	public void init(Context context,Looper looper)
	{
		this.context = context.getApplicationContext();
		rankStore = new BatteryRankStore(context);
		handler = new RankHandler(looper);
		scheduleSample();
	}

	public void exit()
	{
		if (handler != null) {
			handler.removeMessages(RankHandler.MSG_SAMPLE);
			handler.removeMessages(RankHandler.MSG_LOAD);
			handler.removeMessages(RankHandler.MSG_DEL_DATA);
		}
		if(rankList!=null)
		{
			rankList.clear();
		}
	}
	
	public void setScreenOn(boolean on) {
		screenOn = on;
		if(on){
			if(lastSampleTime == -1) {
				return;
			}
			long now = System.currentTimeMillis();
			if(now - lastSampleTime >= 1800000L) {
				scheduleSample();
			} else {
				// Waits out the rest of the interval: if the last sample was 10 minutes ago,
				// 600000 ms have passed and the delay is 1800000 - 600000 = 1200000 ms.
				scheduleSampleDelayed(1800000L - (now - lastSampleTime));
			}
		} else {
			cancelSample();
		}
	}
	
	/**
	 * Deletion is posted to the handler so it runs in order with sampling and loading; before init
	 * it does nothing.
	 */
	public void delData(String pkg){
		if(handler!=null)
		{
			Message msg = Message.obtain(handler, RankHandler.MSG_DEL_DATA, pkg);
			msg.sendToTarget();
		}
	}
	
	private void scheduleSample() {
		if (handler != null && screenOn) {
			handler.removeMessages(RankHandler.MSG_SAMPLE);
			handler.sendEmptyMessage(RankHandler.MSG_SAMPLE);
		}
	}
	
	private void scheduleSampleDelayed(long delayMillis){
		if (handler != null && screenOn) {
			handler.removeMessages(RankHandler.MSG_SAMPLE);
			handler.sendEmptyMessageDelayed(RankHandler.MSG_SAMPLE, delayMillis);
		}
	}
	
	private void scheduleNextSample() {
		if (screenOn) {
			scheduleSampleDelayed(1800000L);
		}
	}

	private void cancelSample() {
		if (handler != null) {
			handler.removeMessages(RankHandler.MSG_SAMPLE);
		}
	}
	
	private void requestLoad() {
		handler.removeMessages(RankHandler.MSG_LOAD);
		handler.sendEmptyMessage(RankHandler.MSG_LOAD);
	}

	private List<BatteryRankInfo> rankList = new ArrayList<BatteryRankInfo>();
	private HashMap<String, BatteryRankInfo> cpuMap = null;
	private boolean loading = false;
	/**
	 * One-shot listeners: loadData notifies each of them once and clears it, and a new request
	 * made before the load replaces the waiting listener.
	 */
	private IBatteryRankUI uiListener = null;
	private IBatteryRankUI pendingUi = null;
	private void loadData() {
		if(loading)
			return;
		loading = true;
		long now = System.currentTimeMillis();
		rankStore.deleteOlderThan(now - 86400000L);
		rankStore.markSampled(now);
		rebuildRankList(now);
		if(uiListener!=null)
		{
			uiListener.onLoadDataFinish(rankList, dataFresh);
			uiListener = null;
		}
		if(pendingUi!=null)
		{
			pendingUi.onLoadDataFinish(rankList, dataFresh);
			pendingUi = null;
		}
		needsReload = false;
		cpuMap.clear();
		System.gc();
		loading = false;
	}
	/**
	 * 获取数据库省电排行
	 */
	public List<BatteryRankInfo> getDBRankListCache()
	{
		// Loads on the caller's thread. If another load is already running, loadData returns at
		// once, needsReload can still be true and the empty list is returned; otherwise the caller
		// gets a new list holding the same element objects as rankList.
		List<BatteryRankInfo> list = new ArrayList<BatteryRankInfo>(50);

		loadData();
		if(needsReload)
			return list;
		list.addAll(rankList);
		return list;
	}

	public void getDBRankListCache(IBatteryRankUI listener)
	{
		uiListener = listener;
		
		// With current data the listener is called right away on the caller's thread; otherwise
		// loadData calls it later on the handler's thread.
		if(needsReload)
		{
			requestLoad();
		}else
		{
			uiListener.onLoadDataFinish(rankList, dataFresh);
			uiListener = null;
		}
		
	}
	
	public void getRankPercent(final String packageName,final IBatteryRankCallback callback)
	{
		pendingUi = new IBatteryRankUI() {
			
			@Override
			public void onLoadDataFinish(List<BatteryRankInfo> list,boolean first) {
				if(list==null || list.size()==0)
				{
					callback.notifyRankPercent(0);
				}else
				{
					// The share is the package's cputime_D over the sum of all entries: with a
					// total of 400 and the package at 100 the callback gets 0.25, and a package
					// not in the list gets 0.
					long totalCpuTime = 0;
					long currCpuTime = 0;
					for(BatteryRankInfo info : list)
					{
						totalCpuTime += info.cputime_D;
						
						if(TextUtils.equals(packageName, info.packagename))
							currCpuTime = info.cputime_D;
					}
					
					if(callback!=null)
						callback.notifyRankPercent((float)currCpuTime / (float)totalCpuTime);
				}
			}
		};
		
		if(needsReload)
		{
			requestLoad();
		}else
		{
			pendingUi.onLoadDataFinish(rankList, dataFresh);
		}
		
	}

	private final void rebuildRankList(long now) {
		if(cpuMap==null)
			cpuMap = new HashMap<String, BatteryRankInfo>();
		else
			cpuMap.clear();
		
		if(rankList!=null)
		{
			rankList.clear();
		}
		// Records for the same package fold into the first info seen for it, whose cputime holds
		// the previous record's raw value. If the next value is smaller or equal, the drop is
		// added to cputime_D; if it is larger, the whole previous value is added. Records 500,
		// 300, 700 with cputime_D starting at 0: 500-300 adds 200, then 700 exceeds 300 so 300 is
		// added, leaving cputime_D = 500 and cputime = 700.
		rankStore.forEachRecord(new RecordCallback() {
			
			@Override
			public boolean onRecord(BatteryRankInfo info) {
				if(!cpuMap.containsKey(info.packagename))
					cpuMap.put(info.packagename, info);
				else
				{
					BatteryRankInfo tmpinfo = cpuMap.get(info.packagename);
					if(tmpinfo.cputime - info.cputime < 0)
					{
						tmpinfo.cputime_D+=tmpinfo.cputime;
						tmpinfo.cputime = info.cputime;
					}else
					{
						tmpinfo.cputime_D = tmpinfo.cputime - info.cputime + tmpinfo.cputime_D;
						tmpinfo.cputime = info.cputime;	
						
					}
					cpuMap.remove(info.packagename);
					cpuMap.put(info.packagename, tmpinfo);
				}
				return true;
			}
		});
		
		Iterator<String> iter = cpuMap.keySet().iterator();
		while(iter.hasNext())
		{
			rankList.add(cpuMap.get(iter.next()));
		}
		// With no stored records, a fresh snapshot stands in for history: it is saved, each raw
		// cputime becomes its cputime_D, and the step counts as a sample, so lastSampleTime is set
		// and the next sample is queued.
		if(rankList.size()==0)
		{
			rankList = snapshotProcesses(now);
			if(rankList==null)
				rankList = new ArrayList<BatteryRankInfo>();
			int res = rankStore.saveRankList(rankList);
			for(BatteryRankInfo info : rankList)
				info.cputime_D = info.cputime;
			lastSampleTime = now;
			dataFresh = res == 0;
			scheduleNextSample();
		}
		// When the store reports data, every entry's cputime_D is set to its cputime, which after
		// folding is the last raw value seen for that package.
		if(rankStore.hasData()){
			for(BatteryRankInfo info : rankList)
				info.cputime_D = info.cputime;
		}
	}

	private final List<BatteryRankInfo> snapshotProcesses(long timestamp) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode(""));
		ProcessInfoHelper helper = new ProcessInfoHelper(context, am,
				context.getPackageManager());
		int size = helper.size();
		if(size<=0)
			return null;
		
		List<BatteryRankInfo> list = new ArrayList<BatteryRankInfo>();
		for(int i = 0; i < size; i++){
			accumulateProcess(list, helper, i, timestamp);
		}
		return list;
	}
	
	private final void accumulateProcess(List<BatteryRankInfo> list,ProcessInfoHelper helper,int index,long timestamp)
	{
		String[] pkgs = helper.getPkgList(index);
		// A process listed for several packages cannot be credited to one, so it is skipped; a
		// process with no package uses its process name instead.
		if(pkgs.length>1)
			return;
		String pkg = helper.getProcessName(index);
		if(pkgs.length>0)
			pkg = pkgs[0];
		int pid = helper.getPid(index);
		
		boolean found = false;
		// Further processes of a listed package add their time to its entry, while a new package
		// is added only when its time is non-zero.
		for(BatteryRankInfo info : list){
			if(info.packagename.equals(pkg)){
				found = true;
				info.cputime += readCpuTime(pid);
				break;
			}
		}
		if(!found){
			long time = readCpuTime(pid);
			if(time==0)
				return;
			list.add(new BatteryRankInfo(pkg, time, timestamp));
		}
	}

	// Sums fields 14 to 17 (counted from 1) of the process stat line
	private final long readCpuTime(int pid)
	{
		long cpuTime = 0l;
		String _filename = StringDecoder.decode("");
		_filename = _filename + pid + StringDecoder.decode("");

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_filename);
		} catch (FileNotFoundException e2) {
			fis = null;

		}
		if (fis != null) {
			BufferedReader br = null;
			InputStreamReader inputReader = null;
			try {
				inputReader = new InputStreamReader(fis,StringDecoder.decode(""));
				br = new BufferedReader(inputReader);
				if (br != null) {
					String statsStr = "";
					// Every line is read, and the last one with at least 18 space-separated fields
					// sets the result; a parse error ends reading and leaves the earlier sum, 0 if
					// none was set.
					while ((statsStr = br.readLine()) != null) {
						statsStr = statsStr.trim();
						String[] arrStrs = statsStr.split(" ");
						if (arrStrs.length >= 18)
						{
							cpuTime = Long.valueOf(arrStrs[13]) + Long.valueOf(arrStrs[14]) + Long.valueOf(arrStrs[15]) + Long.valueOf(arrStrs[16]);
						}
					}
				}
			} catch (Exception e) {

			} finally {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
		return cpuTime;
	}

}
