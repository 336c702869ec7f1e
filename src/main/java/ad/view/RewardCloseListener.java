/*
 * Connects the exit-confirmation dialog to a RewardView. Choosing exit pauses the countdown,
 * closes the ad and dismisses the dialog. Choosing continue resumes the countdown and dismisses
 * the dialog at once.
 */
package ad.view;

import app.ads.dialog.ExitConfirmDialog;

public class RewardCloseListener implements ExitConfirmDialog.ExitListener {
    public final RewardView rewardView;
    public final ExitConfirmDialog dialog;

    public RewardCloseListener(RewardView rewardView, ExitConfirmDialog dialog) {
        this.rewardView = rewardView;
        this.dialog = dialog;
    }

    @Override
    public void onExit() {
        rewardView.onPause();
        rewardView.closeAd();
        dialog.dismiss();
    }

    @Override
    public void onContinue() {
        rewardView.onResume();
        dialog.dismissNow();
    }
}
