/*
 * Decides whether this device falls into an experiment sample. The device id is hashed with CRC32
 * into a bucket numbered from 1 to bucketCount, and the device is hit when that bucket lies in the
 * inclusive range from minHitBucket to maxHitBucket. The two shorter overloads fix bucketCount at
 * 100. The bucket for each bucket count is computed once and then served from a static map.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.support.annotation.IntRange;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * 对desId设定采样桶和需要命中的桶范围，根据特定desId的hash值落到桶内的结果作为用户实验采样的依据。
 */
public class SamplingUserUtil {
    // 前面的key是bucket个数,value是desId落到bucket种的桶号
    private static HashMap<String, Integer> hashBuckets = new HashMap<String, Integer>(4);

    public static boolean hitSamplingUser(Context context, @IntRange(from = 0L, to = 100L) int maxHitBucket) {
        return hitSamplingUser(context, 0, maxHitBucket, 100);
    }

    public static boolean hitSamplingUser(Context context, @IntRange(from = 0L, to = 100L) int minHitBucket,
            @IntRange(from = 0L, to = 100L) int maxHitBucket) {
        return hitSamplingUser(context, minHitBucket, maxHitBucket, 100);
    }

    public static boolean hitSamplingUser(Context context, int minHitBucket, int maxHitBucket, int bucketCount) {
        if (bucketCount <= 0 || minHitBucket < 0 || maxHitBucket < 0 || minHitBucket > bucketCount ||
                maxHitBucket > bucketCount || minHitBucket > maxHitBucket) {
            throw new IllegalArgumentException(StringDecoder.decode("") + bucketCount + StringDecoder.decode("")
                    + minHitBucket + StringDecoder.decode("") + maxHitBucket);
        }

        // Buckets start at 1, so a maximum of 0 can never match; the method returns before any
        // hashing.
        if (maxHitBucket == 0) {
            return false;
        }

        String key = bucketCount + "";
        // The cache is keyed by the bucket count as text, so each count gets its own bucket,
        // computed once per process.
        Integer bucket = hashBuckets.get(key);
        if (bucket == null) {
            CRC32 crc32 = new CRC32();
            String desId = PhoneId.getAndroidId(context);
            // A null id falls back to one fixed decoded string, so every such device lands in the
            // same bucket.
            if (desId == null) {
                desId = StringDecoder.decode("");
            }
            crc32.update(desId.getBytes());
            // Example: a CRC value of 12345 with 100 buckets gives 12345 % 100 = 45, plus 1, so
            // bucket 46. The +1 keeps results in 1..bucketCount, so a minHitBucket of 0 behaves
            // like 1.
            bucket = (int) (crc32.getValue() % bucketCount) + 1;
            // 存入缓存
            hashBuckets.put(key, bucket);
        }

        // 确定是否命中
        return bucket > 0 && bucket >= minHitBucket && bucket <= maxHitBucket;
    }
}
