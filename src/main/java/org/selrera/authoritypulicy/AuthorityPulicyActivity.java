/*
 * A screen that lists authority items in a vertical RecyclerView, with a back button that closes
 * it. onCreate reads a string array from the launching Intent and attaches the adapter. Each
 * onResume rebuilds the list from AuthorityDataSource. The list joins optional header items, the
 * authority items for that array and footer items, in that order.
 */
package org.selrera.authoritypulicy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.flashlight.StringDecoder;
import com.zalrelin.core.CoreConfig;

import java.util.ArrayList;
import java.util.List;

public class AuthorityPulicyActivity extends Activity {
    private static final String KEY_EXTRA = StringDecoder.decode("");
    private TextView titleView;
    private RecyclerView recyclerView;
    private AuthorityAdapter adapter;
    private List<Object> items;
    private String[] authorityArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authority_pulicy);

        titleView = findViewById(R.id.setting_text_title);

        View backView = findViewById(R.id.setting_btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                finish();
            }
        });

        // Null when the Intent lacks this extra. The value is passed unchanged to
        // getAuthorityItems on each resume.
        authorityArray = getIntent().getStringArrayExtra(KEY_EXTRA);

        recyclerView = findViewById(R.id.authorith_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AuthorityAdapter(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The adapter is set in onCreate, which runs before onResume. Any exception during
            // loading is printed, and the adapter keeps its previous items.
            if (adapter!= null){
               adapter.notifyDataSetChanged();
               loadAuthorities(authorityArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Launch failures, such as an activity not declared in the manifest, are printed instead of
     * thrown.
     */
    public static void start(Activity activity) {
        try {
            Intent intent = new Intent(activity, AuthorityPulicyActivity.class);
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadAuthorities(String[] authorityArray) {
        try {
        // A fresh list is built on each call, so repeated resumes do not duplicate entries. Header
        // items are included only while CoreConfig reports enabled.
        items = new ArrayList<Object>();
        if (CoreConfig.isEnabled(this))
            items.addAll(AuthorityDataSource.getInstance(this).getHeaderItems());

        items.addAll(AuthorityDataSource.getInstance(this).getAuthorityItems(authorityArray));

        items.addAll(AuthorityDataSource.getInstance(this).getFooterItems());

        adapter.setItems(items);

    } catch (Exception e) {
        e.printStackTrace();
    }
    }
}
