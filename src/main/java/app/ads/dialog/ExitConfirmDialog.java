/*
 * Shows a dialog that the user cannot cancel, asking whether to leave a reward ad. The "sure"
 * button dismisses the dialog, closes the ad and logs the close. The "resume" button only
 * dismisses the dialog. Both handlers act only once `listener` is set, and they cast it to
 * `RewardCloseListener`, whose `dialog` and `rewardView` fields do the work.
 */
package app.ads.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import com.torrono.sdk.R;

import app.ad.net.AdEventLogger;
import ad.view.RewardCloseListener;
import ad.view.RewardView;

import java.util.Objects;

public class ExitConfirmDialog extends AppCompatDialogFragment {

    public interface ExitListener {
        void onExit();

        void onContinue();
    }

    public ExitListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flat_layout_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Blocks the back key and outside touches from dismissing the dialog, so the user has to
        // pick one of the two buttons.
        setCancelable(false);
        // Makes the window background transparent so the layout's own shape shows;
        // `requireNonNull` throws if the fragment is hosted without a dialog.
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(view.getContext(),
                R.color.transparent)));
        TextView sureView = view.findViewById(R.id.flat_sure);
        TextView resumeView = view.findViewById(R.id.flat_resume);

        sureView.setOnClickListener(v -> onSureClick(v));
        resumeView.setOnClickListener(v -> onResumeClick(v));

    }

    private void onResumeClick(View v) {
        // The listener must be a `RewardCloseListener`, otherwise the cast throws
        // `ClassCastException`.
        if (listener != null) {
            ((RewardCloseListener) listener).dialog.dismiss();
        }
    }

    /**
     * Dismisses first, then closes the ad, then logs the close with the reward view's ad content
     * and context.
     */
    private void onSureClick(View v) {
        if (listener != null) {
            RewardCloseListener closeListener = (RewardCloseListener) listener;
            closeListener.dialog.dismiss();
            closeListener.rewardView.closeAd();
            RewardView rewardView = closeListener.rewardView;
            AdEventLogger.logClose(rewardView.adContent, rewardView.getContext());
        }
    }
}
