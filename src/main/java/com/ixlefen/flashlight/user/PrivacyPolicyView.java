/*
 * Shows a consent screen whose agreement text carries clickable, colored spans over the user
 * agreement and privacy policy titles. Taps on the start button and on those spans go to a single
 * PolicyActionCallback. Setting the callback rebuilds and shows the text. The button reports the
 * checkbox state, and each link reports a name chosen by comparing its URL with a decoded value.
 */
package com.ixlefen.flashlight.user;

import android.content.Context;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.StringDecoder;

/**
 * View that shows the user agreement and privacy policy links together with a
 * consent checkbox and a start button; actions are reported to a {@link PolicyActionCallback}.
 */
public class PrivacyPolicyView extends RelativeLayout implements View.OnClickListener {

    private static final String decodedKey = StringDecoder.decode("");

    private TextView policyText;
    private Context context;
    private Button startButton;
    private CheckBox agreeCheckBox;
    private LinearLayout policyLinkLayout;

    /**
     * The constructor used for XML inflation; initView runs here, so all child view fields are set
     * once construction returns.
     */
    public PrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * May be null; both click paths check it before calling, and it is read at click time rather
     * than captured.
     */
    private PolicyActionCallback callback;


    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below resolve against it.
        LayoutInflater.from(this.context).inflate(R.layout.user_policy_layout, this);
        startButton = findViewById(R.id.btn_start);
        policyText = findViewById(R.id.tv_policy);
        startButton.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.checkbox);
        policyLinkLayout = findViewById(R.id.ll_link_policy);
        setBackgroundColor(context.getResources().getColor(R.color.charginglocker_50_black));
    }

    /**
     * The description template is formatted with both titles, e.g. a template "Read %1$s and %2$s"
     * yields a string holding each title, and spans are then placed where those titles occur.
     */
    private SpannableString buildPolicyText() {
        String linkDesc = context.getResources().getString(R.string.user_policy_desc_policy);
        String policyTitle = context.getResources().getString(R.string.user_agreement_setting);
        String privacyTitle = context.getResources().getString(R.string.privacy_policy_setting);
        String policyDesc = String.format(linkDesc, policyTitle, privacyTitle);
        SpannableString linkText = new SpannableString(policyDesc);
        applyLinkSpans(policyTitle, policyDesc, linkText, StringDecoder.decode(""));
        applyLinkSpans(privacyTitle, policyDesc, linkText, StringDecoder.decode(""));
        return linkText;
    }

    /**
     * Spans cover the first occurrence of section in html; for a section "Terms" found at index 4
     * the range is 4 to 9. The section must occur, since a start of -1 is rejected by setSpan.
     */
    private void applyLinkSpans(String section, String html, SpannableString linkText, String plainLinkName) {
        int policyTitleKeyIndex = html.indexOf(section);
        int policyTitleIndexEnd = policyTitleKeyIndex + section.length();
        linkText.setSpan(new PolicyUrlSpan(plainLinkName), policyTitleKeyIndex, policyTitleIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.privacy_policy_desc_text_color));
        linkText.setSpan(colorSpan, policyTitleKeyIndex, policyTitleIndexEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View view) {
        // Only forwards the checkbox state; whether consent is required is left to the callback.
        if (view.getId() == R.id.btn_start && callback != null) {
            callback.onAgreeChanged(agreeCheckBox.isChecked());
        }
    }

    /**
     * Overrides URLSpan's click handling so a tap on a link is passed to the callback instead of
     * URLSpan opening the URL itself.
     */
    private class PolicyUrlSpan extends URLSpan {
        private String url;

        public PolicyUrlSpan(String url) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            String name;
            // The name passed on depends only on whether this span's URL equals the decoded value.
            if (url.equals(StringDecoder.decode(""))) {
                name = StringDecoder.decode("");
            } else {
                name = StringDecoder.decode("");
            }
            if (callback != null) {
                callback.onLinkClicked(name);
            }
        }

        public final Creator<PolicyUrlSpan> creator = new Creator<PolicyUrlSpan>() {
            @Override
            public PolicyUrlSpan createFromParcel(Parcel parcel) {
                return null;
            }

            @Override
            public PolicyUrlSpan[] newArray(int i) {
                return null;
            }
        };
    }

    public void setUserPolicyActionCallBack(PolicyActionCallback callback) {
        // Assigning first matters, because the rebuilt text's spans look up callback when tapped.
        this.callback = callback;
        showPolicyText();
    }

    public void showPolicyText() {
        policyText.setText(buildPolicyText());
        // LinkMovementMethod is what lets the TextView pass taps to the clickable spans; without
        // it the links do not respond.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface PolicyActionCallback {
        void onAgreeChanged(boolean agree);

        void onLinkClicked(String url);
    }
}
