/*
 * Shows a confirmation dialog when a web ad is being closed, with one recommended ad as a
 * clickable icon. `onCreate` reads the recommendation list under "ad" and the closed ad under
 * "originalData" from the arguments. `onViewCreated` then reports and logs the first
 * recommendation's impression, wires the leave and stay buttons, loads the icon and takes over the
 * back key. Leaving, either by button or by back key, finishes the host activity. Staying only
 * dismisses the dialog. Tapping the icon dismisses the dialog and either opens the ad's link or
 * hands the ad to `listener` when the link is empty.
 */
package app.ads.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;

import app.ad.util.AdUtils;
import app.ad.net.AdEventLogger;
import app.ad.net.TrackerReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 关闭确认弹窗，展示推荐广告
 */
public class InteractiveDialog extends androidx.appcompat.app.AppCompatDialogFragment {


    /**
     * Used only to tag the "confirm_close" event when the user leaves.
     */
    public AdContent originalAd;
    // 推荐广告
    public List<AdContent> ads;
    /**
     * Called only when the clicked ad has an empty link; if it is null, such a click just
     * dismisses the dialog.
     */
    public AdClickListener listener;
    /**
     * Assigned in `onViewCreated`; `loadAdImage` needs it, so it must not run before the view
     * exists.
     */
    public ImageView moreAppImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flat_layout_interactive_web_close, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The value under "ad" must be an `ArrayList` of `AdContent`; with no arguments, `ads`
            // stays null and no recommendation is shown.
            ads = (ArrayList<AdContent>) getArguments().getSerializable("ad");
            originalAd = (AdContent) getArguments().getSerializable("originalData");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first recommendation is reported, logged and displayed, once per view creation.
        if (!AdUtils.isEmpty(ads)) {
            TrackerReporter.reportImpressions(ads.get(0).impTrackers);
            AdEventLogger.logGameRecommend(getContext(), "imp", ads.get(0));
            //上报Impression
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                R.color.transparent)));

        // With cancel disabled, the back key reaches only the key listener set below, which
        // finishes the activity instead of closing the dialog.
        setCancelable(false);
        moreAppImage = view.findViewById(R.id.interactive_more_app);
//离开
        view.findViewById(R.id.btn_leave).setOnClickListener(this::onLeaveClick);
//留下
        view.findViewById(R.id.btn_stay).setOnClickListener(this::onStayClick);

        // The tips label and icon appear only when there is at least one recommendation; otherwise
        // the icon gets no click handler.
        if (ads != null && ads.size() > 0) {
            view.findViewById(R.id.interactive_more_app_tips).setVisibility(View.VISIBLE);
            loadAdImage(ads.get(0));
        }
        // Called here because the dialog exists by this point; `setupKeyListener` does nothing
        // when there is no dialog.
        setupKeyListener();
    }


    /**
     * Logs against the closed ad and finishes the host activity, which also removes this dialog.
     */
    private void onLeaveClick(View view) {
        AdEventLogger.logWebViewClose(getContext(), "confirm_close", originalAd);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 点击跳转
     */
    private void onAdClick(AdContent adContent, View view) {
        // Always logs `ads.get(0)`, which is the ad that `loadAdImage` passes in.
        if (!AdUtils.isEmpty(ads)) {
            AdEventLogger.logGameRecommend(getContext(), "click", ads.get(0));
        }
        dismiss();
        // Clears the recommendations after dismissing, so a later stay click has nothing to log
        // for this ad.
        ads.clear();
        // An empty link means the caller handles the ad through `listener`; otherwise the link
        // opens directly.
        if (AdUtils.isEmptyString(adContent.link)) {
            if (listener != null) {
                listener.onAdClicked(adContent);
            }
        } else {
            AdUtils.openUrl(getContext(), adContent.link); //打开目标网址
        }
    }


    public interface AdClickListener {
        void onAdClicked(AdContent content);
    }

    /**
     * Returning true consumes the back key so the dialog's default handling never runs; other keys
     * return false and keep default behavior.
     */
    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Logs "close" for the recommendation and keeps the host activity open.
     */
    private void onStayClick(View view) {
        if (!AdUtils.isEmpty(ads)) {
            AdEventLogger.logGameRecommend(getContext(), "close", ads.get(0));
        }
        dismiss();
    }

    /**
     * 拦截返回键
     */
    public final void setupKeyListener() {
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onKeyBack(dialog, keyCode, event));
    }

    public final void loadAdImage(AdContent adContent) {
        // Glide is bound to the SDK's app-wide context rather than the fragment. It gets a null
        // model when the ad has no icon.
        Glide.with(TorroNoSdk.appContext).load(adContent.icon == null ? null : adContent.icon.url).into(moreAppImage);
        // Each call replaces the click handler, so a tap always opens the last ad passed here.
        moreAppImage.setOnClickListener(v -> onAdClick(adContent, v));
    }
}
