/*
 * Base activity that places a shared head bar above a layout supplied by the subclass, with a
 * presenter and a model taken from CommonUtils.getT. onCreate fixes the order: it adjusts the
 * layout direction, sets the base layout and fills the head and content. Then it calls
 * initPresenter, initView and initData in that order. The presenter's onDestory runs when the
 * activity is destroyed.
 */
package commercial.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flashlight.emoji.com.plugin_common.R;

import java.util.Locale;

public abstract class BaseActivity<T extends BasePresenter,E extends BaseModel> extends Activity {

    private static final String TAG = "BaseActivity";

    public Context mContext;
    public T mPresenter;
    public E mModel;
    protected LinearLayout baseContentLl;
    protected LinearLayout headTitleBar;
    protected ImageView headInfoIv;
    protected ImageView backIv;
    protected TextView mainTitleTv;

    protected LayoutInflater mInflate;
    private int mScreenLayout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflate = getLayoutInflater();
        mContext = this;
        // The transparent window background means only the inflated layouts paint the screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Runs before setContentView, so the views inflated afterwards use the adjusted layout
        // direction.
        adjustDirectionConfiguration();
        setContentView(R.layout.commercial_ui_common_base_layout);
        initParentView();
        initPresenter();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 公共头部布局
     */
    private void initParentView() {
        // Indexes 0 and 1 line up with the type parameters T and E in that order; both casts are
        // unchecked.
        mPresenter = (T) CommonUtils.getT(this, 0);
        mModel = (E) CommonUtils.getT(this, 1);
        // Inflated with a null parent, so the root's layout params are dropped; explicit params
        // are supplied when it is added below.
        View headView = mInflate.inflate(R.layout.commercial_ui_common_base_head_layout, null);
        baseContentLl = findViewById(R.id.commercial_ui_common_base_llyt);
        headTitleBar = headView.findViewById(R.id.commercial_ui_common_base_head_llyt);
        headInfoIv = headView.findViewById(R.id.commercial_ui_common_base_head_info_iv);
        backIv = headView.findViewById(R.id.commercial_ui_common_base_head_back_iv);
        mainTitleTv = headView.findViewById(R.id.commercial_ui_common_base_head_main_tv);

        // The head is added first at the title-bar height and the subclass layout fills the rest,
        // so getLayouId must already return a valid layout at this point.
        baseContentLl.addView(headView, new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.title_bar_real_height)));
        baseContentLl.addView(mInflate.inflate(getLayouId(), null),
                new ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract int getLayouId();

    public abstract void initPresenter();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a presenter that was never set.
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
    }

    /**
     * 控制头部显示
     */
    public void updateHeadView(final boolean visibility) {
        if (visibility) {
            headTitleBar.setVisibility(View.VISIBLE);
        } else {
            headTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(final String title) {
        mainTitleTv.setText(title);
    }

    protected void setBackImageResource(int resource) {
        // Ids of zero or less are ignored, which keeps the current back icon.
        if (resource > 0)
            backIv.setImageResource(resource);
    }

    private boolean isRtl() {
        // True only on API 17 or later with an Arabic or Persian default language.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (getCurrentLangStyle() == 2);
    }


    protected void adjustDirectionConfiguration() {
        // Layout-direction APIs exist from API 17 on; earlier versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            boolean needUpdateDirection = false;
            // layout-direction value in screenLayout: 1 = LTR, 2 = RTL
            int wantLayoutDirection = 1;
            int currentLangStyle = getCurrentLangStyle();
            // Style 2 wants RTL, and every other value wants LTR, so case 1 and default behave the
            // same way.
            switch (currentLangStyle) {
                case 1:
                    // EN
                    needUpdateDirection = configuration.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR;
                    wantLayoutDirection = 1;
                    break;
                case 2:
                    // AR
                    needUpdateDirection = configuration.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
                    wantLayoutDirection = 2;
                    break;
                default: {
                    needUpdateDirection = configuration.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR;
                    wantLayoutDirection = 1;
                }
                break;
            }

            mScreenLayout = configuration.screenLayout;

            if (needUpdateDirection) {
                // Replaces only the direction bits of screenLayout: it clears the mask, then ORs
                // in 1 or 2 shifted by SCREENLAYOUT_LAYOUTDIR_SHIFT. The size bits and long bits
                // are kept.
                configuration.screenLayout = (mScreenLayout & ~Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) | (wantLayoutDirection << Configuration.SCREENLAYOUT_LAYOUTDIR_SHIFT);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }


    public static int getCurrentLangStyle() {
        // Compares only the language code, so ar or fa with any region gives 2; everything else,
        // including an empty code, gives 1.
        String currentLangLocallue = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(currentLangLocallue) &&
                (currentLangLocallue.equals("ar") || currentLangLocallue.equals("fa"))) {
            return 2;
        } else {
            return 1;
        }
    }

}
