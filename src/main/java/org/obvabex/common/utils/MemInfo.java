package org.obvabex.common.utils;

import android.os.Environment;
import android.os.StatFs;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Scanner;

public class MemInfo {
	public static long[] getMemoryInfo() {
		BufferedReader reader = null;
		long avss = 0;
		long acache = 0;
		long abuffers = 0;
		long akernelStack = 0;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(StringDecoder.decode(""))));
			String line;
			while ((line = reader.readLine()) != null) {
			    line = line.trim();
			    if (line.startsWith(StringDecoder.decode(""))) {
				    long size = parseNumber(line);
				    long unit = getUnitMultiplier(line);
				    avss = size * unit;
			    } else if (line.startsWith(StringDecoder.decode(""))) {
				    long size = parseNumber(line);
				    long unit = getUnitMultiplier(line);
				    acache = size * unit;
			    } else if (line.startsWith(StringDecoder.decode(""))) {
				    long size = parseNumber(line);
				    long unit = getUnitMultiplier(line);
				    abuffers = size * unit;
			    } else if (line.startsWith(StringDecoder.decode(""))) {
				    long size = parseNumber(line);
				    long unit = getUnitMultiplier(line);
				    akernelStack = size * unit;
			    }
			}
		} catch(Exception e) {
			// on error, return the values read so far
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return new long[]{avss, acache + abuffers + akernelStack};
	}
	
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public static long getTotalInternalMemorySize() {
		return StorageDeviceUtils.getDataFileSpaceTotalSize();
	}
	
	private static long getUnitMultiplier(String line) {
		line = line.toUpperCase(Locale.US);
		if (line.endsWith(StringDecoder.decode(""))) {
			return 1024L;
		}
		if (line.endsWith(StringDecoder.decode(""))) {
			return 1024L * 1024L;
		}
		if (line.endsWith(StringDecoder.decode(""))) {
			return 1024L * 1024L * 1024L;
		}
		return 1;
	}

	private static long parseNumber(String line) {
		Scanner scanner = new Scanner(line);
		return scanner.useDelimiter(StringDecoder.decode("")).nextLong();
	}
}
