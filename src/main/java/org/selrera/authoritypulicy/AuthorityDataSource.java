package org.selrera.authoritypulicy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the permission list: a header, one row per permission with its label and
 * description from the system, and a footer.
 */
public final class AuthorityDataSource {

    private static AuthorityDataSource instance;

    private final Context context;

    private AuthorityDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthorityDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new AuthorityDataSource(context);
        }
        return instance;
    }

    public List<Object> getHeaderItems() {
        return Collections.<Object>singletonList(context.getString(R.string.authority_header));
    }

    /**
     * A permission that the system doesn't know is listed by its name.
     */
    public List<Object> getAuthorityItems(String[] permissions) {
        List<Object> items = new ArrayList<>();
        if (permissions == null) {
            return items;
        }
        PackageManager manager = context.getPackageManager();
        for (String permission : permissions) {
            try {
                PermissionInfo info = manager.getPermissionInfo(permission, 0);
                CharSequence description = info.loadDescription(manager);
                items.add(info.loadLabel(manager) + (description == null ? "" : "\n" + description));
            } catch (PackageManager.NameNotFoundException e) {
                items.add(permission);
            }
        }
        return items;
    }

    public List<Object> getFooterItems() {
        return Collections.<Object>singletonList(context.getString(R.string.authority_footer));
    }
}
