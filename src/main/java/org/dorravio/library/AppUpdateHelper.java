/*
 * Deprecated static helper around the update subsystem: it lists update tasks from TaskRegistry
 * and carries update status and results between components as broadcasts restricted to this app's
 * package. sendResultBroadcast wraps a ZeusResult<Integer> in ParcelZeusRequestResult and sends
 * it. registerUpdateReceiver installs a receiver that unwraps it as a ZeusResult<Boolean> on the
 * first broadcast and passes it to the callback on a background thread. The receiver must be
 * registered before the result broadcast is sent, or that result is missed.
 */
package org.dorravio.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.ixlefen.flashlight.StringDecoder;
import org.dorravio.library.task.TaskRegistry;
import org.dorravio.library.task.model.TaskModel;
import org.dorravio.library.update.UpdateManager;
import org.dorravio.library.update.UpdateState;
import org.zeus.ZeusResult;

/**
 * A helper class which provides a number of update tasks
 */
@SuppressWarnings("DeprecatedIsStillUsed")
@Deprecated
public class AppUpdateHelper {

    /**
     * Extra keys for sendStatusBroadcast; it puts count under EXTRA_CODE, progress under
     * EXTRA_COUNT and max under EXTRA_TIME, so readers must use the same pairing.
     */
    public static final String EXTRA_FLAG = StringDecoder.decode(""),
            EXTRA_CODE = StringDecoder.decode(""),
            EXTRA_COUNT = StringDecoder.decode(""),
            EXTRA_NAME = StringDecoder.decode(""),
            EXTRA_TIME = StringDecoder.decode("");
    public static final String ACTION_STATUS = new String(StringDecoder.decode(""));


    /**
     * List all the available update tasks
     *
     * @return A list of updates
     */
    @WorkerThread
    public static List<UpdateItem> listUpdates(Context ctx) {
        // Each TaskModel is wrapped in an UpdateItem; when the registry returns null, the result
        // is an empty list rather than null.
        List<UpdateItem> list = new ArrayList<>();
        List<TaskModel> models = TaskRegistry.Companion.getInstance().getTasks();
        if (models != null) {
            for (TaskModel m : models) {
                list.add(new UpdateItem(m));
            }
        }
        return list;
    }

    /**
     * Register a callback to get update broadcast result
     *
     * @param ctx The context
     * @param callback the update callback
     */
    @Deprecated
    public static void registerUpdateReceiver(final Context ctx, final UpdateCallback callback) {
        // UpdateManager is initialised before the receiver is registered.
        UpdateManager.init(ctx);
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                // Unregistering on the first broadcast means the callback fires at most once per
                // registration.
                context.unregisterReceiver(this);
                // The result is read and the callback runs on a Bolts background thread, not on
                // the thread that delivered the broadcast.
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // This extra key must match the one sendResultBroadcast writes.
                        ParcelZeusRequestResult result = intent.getParcelableExtra(StringDecoder.decode(""));
                        callback.onResult(result.toResult());
                        return null;
                    }
                });
            }
        }, new IntentFilter(StringDecoder.decode("")));
    }

    /**
     * Send status broadcast
     * @hide
     *
     * @param ctx Context
     * @param updateInfo Update info
     * @param count Downloader count
     * @param status Current status
     * @param progress Download progress
     * @param max Update size
     */
    public static void sendStatusBroadcast(Context ctx, UpdateState.UpdateInfo updateInfo,
                                           int count, boolean status, int progress, long max) {
        Intent intent = new Intent(ACTION_STATUS);
        intent.putExtra(EXTRA_FLAG, status);
        intent.putExtra(EXTRA_NAME, updateInfo.item.name);
        intent.putExtra(EXTRA_CODE, count);
        intent.putExtra(EXTRA_COUNT, progress);
        intent.putExtra(EXTRA_TIME, max);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /**
     * Send update result
     * @hide
     */
    public static void sendResultBroadcast(Context ctx, @NonNull ZeusResult<Integer> result) {
        Intent intent = new Intent(StringDecoder.decode(""));
        // The ZeusResult is wrapped so it can travel as a Parcelable extra.
        intent.putExtra(StringDecoder.decode(""), new ParcelZeusRequestResult(result));
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }


    /**
     * Start update by its name
     *
     * @param ctx  The context
     * @param name update name
     * @hide
     */
    public static void notifyUpdate(Context ctx, String name) {
        UpdateManager.notifyUpdate(ctx, name);
    }

    /**
     * Callback for receiving Update result
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public interface UpdateCallback {
        /**
         * Gets the update result
         *
         * @param result The operation result
         */
        void onResult(ZeusResult result);
    }


    /**
     * Parcelable carrier for a result's code, count and success flag across a broadcast.
     */
    static class ParcelZeusRequestResult implements Parcelable {

        private int code;
        private int count;
        private boolean success;

        public ParcelZeusRequestResult(ZeusResult<Integer> rt) {
            code = rt.code;
            count = rt.count;
            // success is true only for a non-null value of at least 0: 0 gives true, -1 gives
            // false, and null gives false.
            success = rt.success != null && rt.success >= 0;
        }

        /**
         * Fields are read in the same order writeToParcel writes them; changing one side requires
         * changing the other.
         */
        protected ParcelZeusRequestResult(Parcel in) {
            code = in.readInt();
            count = in.readInt();
            // The boolean travels as a byte written as 1 or 0.
            success = in.readByte() != 0;
        }

        public static final Creator<ParcelZeusRequestResult> CREATOR = new Creator<ParcelZeusRequestResult>() {
            @Override
            public ParcelZeusRequestResult createFromParcel(Parcel in) {
                return new ParcelZeusRequestResult(in);
            }

            @Override
            public ParcelZeusRequestResult[] newArray(int size) {
                return new ParcelZeusRequestResult[size];
            }
        };

        /**
         * Rebuilds a ZeusResult<Boolean>; the original integer success value cannot be recovered,
         * because 5 and 0 both become true.
         */
        public ZeusResult<Boolean> toResult() {
            ZeusResult<Boolean> result = new ZeusResult<>(code, count);
            result.success = success;
            return result;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code);
            dest.writeInt(count);
            dest.writeByte((byte) (success ? 1 : 0));
        }
    }
}
