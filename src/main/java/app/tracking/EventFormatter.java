package app.tracking;

import android.os.Bundle;

/**
 * Extras of an update-info event: the notification or info id, the URL concerned, and the result
 * (1 done, 0 failed).
 */
public final class EventFormatter {

    private EventFormatter() {
    }

    public static Bundle build(long id, String url, int result) {
        Bundle bundle = new Bundle();
        bundle.putLong("id_l", id);
        bundle.putString("url_s", url);
        bundle.putInt("result_i", result);
        return bundle;
    }
}
