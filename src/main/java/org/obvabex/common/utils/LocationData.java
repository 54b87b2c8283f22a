package org.obvabex.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.net.NetworkInfoUtil;

public class LocationData {
	private static volatile LocationData sInstance;
	private long lastUpdateTime = 0;
	
	public double longitude;
	public double latitude;
	public double altitude;
	public double accuracy;
    public String[] bssid;
	public String[] cellId;
	public long locationFixTime;
	
	private LocationData() {
		
	}
	
    private static File getCacheFile(Context context) {
		String cacheFileName = StringDecoder.decode("");
        if (!TextUtils.isEmpty(Build.HARDWARE)) {
            cacheFileName = Build.HARDWARE.replaceAll(StringDecoder.decode(""), "");
            if (TextUtils.isEmpty(cacheFileName)) {
            	cacheFileName = StringDecoder.decode("");
            }
        }
        return context.getFileStreamPath(cacheFileName);
	}
	
	public static LocationData getLocationData(Context context) {
		return sInstance;
	}
	
    public static LocationData getLocationDataProcessSafety(Context context) {
    	return getLocationDataProcessSafety(context, true);
    }
    
    public static LocationData getLocationDataProcessSafety(Context context, boolean networkInfo) {
    	return loadFromCache(context, 
        		PermissionUtil.checkSelfPermission(context, 
        	    		StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED,
        		networkInfo);
    }
	
    private static LocationData loadFromCache(Context context, boolean hasLocationPermission, boolean networkInfo) {
		File cacheFile = getCacheFile(context);
		if (cacheFile.isFile()) {
            DataInputStream cin = null;
            Inflater inflater = null;
			synchronized(LocationData.class) {
				try {
	            	inflater = new Inflater(true);
	            	cin = new DataInputStream(new InflaterInputStream(new FileInputStream(cacheFile), inflater));
	            	long lastUpdateTime = cin.readLong();
	            	long currentTime = System.currentTimeMillis();
	            	if (currentTime >= lastUpdateTime && currentTime - lastUpdateTime <= 3600000) {
	            		LocationData data = fromByteArray(IOUtils.toByteArray(cin));
	            		if (networkInfo || data.bssid == null || data.bssid.length <= 1) {
	            			return data;
	            		}
		            }
	            } catch (Exception e) {
				} finally {
					if (cin != null) {
						try {
							cin.close();
						} catch (IOException e) {//ignore 
						}
					}
					if (inflater != null) {
						inflater.end();
					}
				}
			}
		}
		
		LocationData data = new LocationData();
		data.updateNetworkInfo(context, hasLocationPermission, networkInfo);
		return data;
    }
    
	public static LocationData updateLocation(Context context, Location location) {
		return updateLocation(context, location, true);
	}

	public static synchronized LocationData updateLocation(Context context, Location location, boolean networkInfo) {
		boolean hasLocationPermission = PermissionUtil.checkSelfPermission(context, 
	    		StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED;
		
    	if (sInstance == null) {
    		synchronized(LocationData.class) {
    	    	if (sInstance == null) {
    	    		sInstance = loadFromCache(context, hasLocationPermission, networkInfo);
    	    	}
    		}
    	}
		
		if (location == null) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime < sInstance.lastUpdateTime || currentTime - sInstance.lastUpdateTime > 15 * 60 * 1000)
					&& hasLocationPermission) {
				//如果时限大于15分钟，进行位置更新
				
	            try {
	                LocationManager mLocationManager = (LocationManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
	                location = mLocationManager.getLastKnownLocation ( StringDecoder.decode("") );
	            } catch (Exception e) {
	            }
			}
		}

		if (location != null) {
			sInstance.longitude = location.getLongitude();
			sInstance.latitude = location.getLatitude();
			sInstance.altitude = location.getAltitude();
			sInstance.accuracy = location.getAccuracy();
			
			sInstance.locationFixTime = location.getTime();
		} else {
			sInstance.accuracy = -1;
		}
		sInstance.updateNetworkInfo(context, hasLocationPermission, networkInfo);
		sInstance.lastUpdateTime = System.currentTimeMillis();
		
		if (location != null) {
			sInstance.saveToCache(context);
		}
		return sInstance;
	}
	
	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		parcel.writeDouble(longitude);
		parcel.writeDouble(latitude);
		parcel.writeDouble(altitude);
		parcel.writeDouble(accuracy);
		if (bssid != null) {
			parcel.writeInt(bssid.length);
			parcel.writeStringArray(bssid);
		} else {
			parcel.writeInt(0);
		}

		if (cellId != null) {
			parcel.writeInt(cellId.length);
			parcel.writeStringArray(cellId);
		} else {
			parcel.writeInt(0);
		}
		
		parcel.writeLong(locationFixTime);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		
		return bytes;
	}
	
	@Override
	public String toString() {
	    return super.toString();
	}
	
	public static LocationData fromByteArray(byte[] bytes) {
		LocationData data = new LocationData();
		
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		data.longitude = parcel.readDouble();
		data.latitude = parcel.readDouble();
		data.altitude = parcel.readDouble();
		data.accuracy = parcel.readDouble();
		int length = parcel.readInt();
		if (length > 0) {
			data.bssid = new String[length];
			parcel.readStringArray(data.bssid);
			if (data.bssid != null) {
			    for (String item : data.bssid) {
			        if (item == null) {
				        data.bssid = null; //防止读取错误数据导致系统崩溃
				        break;
			        }
			    }
			}
		} else {
			data.bssid = null;
		}
		length = parcel.readInt();
		if (length > 0) {
			data.cellId = new String[length];
			parcel.readStringArray(data.cellId);
			if (data.cellId != null) {
			    for (String item : data.cellId) {
			        if (item == null) {
				        data.cellId = null; //防止读取错误数据导致系统崩溃
				        break;
			        }
			    }
			}
		} else {
			data.cellId = null;
		}
		data.locationFixTime = parcel.readLong();
		parcel.recycle();
		
		return data;
	}
	
	private void saveToCache(Context context) {
		Deflater deflater = null;
		FileOutputStream fout = null;
		DeflaterOutputStream dout = null;
		DataOutputStream dataOut = null;
		File originFile = getCacheFile(context);
		File tempFile = new File(originFile.getAbsolutePath() + StringDecoder.decode(""));
		try {
			synchronized(LocationData.class) {
				try {
					deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
					fout = new FileOutputStream(tempFile);
					dout = new DeflaterOutputStream(fout, deflater);
					dataOut = new DataOutputStream(dout);
					dataOut.writeLong(System.currentTimeMillis());
					dataOut.write(toByteArray());
					dataOut.flush();
					dout.finish();
					originFile.delete();
					tempFile.renameTo(originFile);
					tempFile.delete();
				} catch (Exception e) {
					tempFile.delete();
				} finally {
					if (dataOut != null) {
						try {
							dataOut.close();
						} catch (IOException e) {
						}
					}
					if (fout != null) {
						try {
                            fout.close();
                        } catch (IOException e) {
                        }
					}
				}
			}
		} finally {
			if (deflater != null) {
				deflater.end();
			}
		}
	}
	
	private void updateNetworkInfo(Context context, boolean hasLocationPermission, boolean networkInfo) {
		try {
			if (networkInfo && hasLocationPermission) {
				WifiManager wifiMgr = (WifiManager) context.getSystemService(StringDecoder.decode(""));
				if (wifiMgr != null) {
					List<ScanResult> networks = wifiMgr.getScanResults();
					if (networks != null) {
						int count = networks.size();
						if (count > 0) {
							bssid = new String[count];
							int index = 0;
							for (ScanResult sr : networks) {
								bssid[index] = sr.SSID + StringDecoder.decode("") + sr.BSSID;
								index++;
							}
						}
					}
				}
			} else if (NetworkInfoUtil.isWifiConnected(context)) {
				bssid = new String[1];
				bssid[0] = NetworkInfoUtil.getConnectedWiFiName(context);
			} else {
				bssid = null;
			}
			
			if (hasLocationPermission) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
				if (telephonyManager != null && telephonyManager.hasIccCard()) {
					CellLocation location = telephonyManager.getCellLocation();
					if (location != null) {
						List<NeighboringCellInfo> neighborCells = null;
						try {
							neighborCells = telephonyManager.getNeighboringCellInfo();
						} catch (Exception e) {
							
						}
						int neighborCellsCount = neighborCells == null ? 1 : neighborCells
								.size() + 1;
						List<String> cellIds = new ArrayList<String>(10);
						if (location instanceof GsmCellLocation) {
							GsmCellLocation gcl = (GsmCellLocation) location;
							cellIds.add(gcl.getLac() + StringDecoder.decode("") + gcl.getCid());
						} else if (location instanceof CdmaCellLocation) {
							CdmaCellLocation ccl = (CdmaCellLocation) location;
							cellIds.add(ccl.getNetworkId() + StringDecoder.decode("") + ccl.getBaseStationId());
						}
						for (int i = 1; i < neighborCellsCount; i++) {
							NeighboringCellInfo cellInfo = neighborCells.get(i - 1);
							int lac = cellInfo.getLac();
							int cid = cellInfo.getCid();
							if (lac == -1 && cid == -1) {
								continue;// 空数据则忽略
							}
							cellIds.add(lac + StringDecoder.decode("") + cid);
						}
						cellId = new String[cellIds.size()];
						cellIds.toArray(cellId);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
