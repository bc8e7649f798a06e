package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

final class RegistrationSuccessRunnable implements Runnable {
    private RegistrationCallback callback;

    RegistrationSuccessRunnable(RegistrationCallback registrationCallback) {
        this.callback = registrationCallback;
    }

    public final void run() {
        if (this.callback.activity.progressDialog != null) {
            this.callback.activity.progressDialog.dismiss();
        }
        if (TagRegistrationActivity.isResumed(this.callback.activity)) {
            this.callback.activity.showDialog(2);
        } else {
            StatusMessages.add(this.callback.activity.getString(2131165467) + " "
                    + TagRegistrationActivity.getVisit(this.callback.activity).consumer.getName() + ".");
        }
    }
}
