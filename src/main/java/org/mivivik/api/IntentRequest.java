package org.mivivik.api;

import android.app.Activity;
import android.content.Intent;

/**
 * One dispatch: the intent to pass on, the request code that the result comes back under (-1 for
 * none), whether the target may start in a new task, and the activity that dispatches.
 */
public final class IntentRequest {

    public final Intent intent;
    public final int code;
    public final boolean newTask;
    public final Activity context;

    private IntentRequest(Builder builder) {
        intent = builder.intent;
        code = builder.code;
        newTask = builder.flag;
        context = builder.context;
    }

    public static final class Builder {
        private final Intent intent;
        private int code = -1;
        private boolean flag;
        private Activity context;

        private Builder(Intent intent) {
            this.intent = intent;
        }

        public static Builder from(Intent intent) {
            return new Builder(intent);
        }

        public Builder withFlag(boolean newTask) {
            this.flag = newTask;
            return this;
        }

        public Builder withCode(int code) {
            this.code = code;
            return this;
        }

        public Builder withContext(Activity context) {
            this.context = context;
            return this;
        }

        public IntentRequest build() {
            return new IntentRequest(this);
        }
    }
}
