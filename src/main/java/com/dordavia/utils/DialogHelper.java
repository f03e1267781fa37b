/*
 * Static helpers that build Android dialogs and toasts for callers. Confirm, list, progress and
 * loading dialogs are set up from the arguments, and the show methods display them before
 * returning them. One loading dialog is held in a static field, so repeated show calls reuse it
 * until dismissLoadingDialog clears it. Toasts take a separate path: showToast and showToastAsync
 * hand a ToastPoster to a thread pool, which posts a ToastShowTask to mainHandler. That task,
 * under toastLock, creates or reuses the softly held Toast, gives it the custom layout from
 * showCustomToast, and shows it.
 */
package com.dordavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.R;
import com.dordavia.ui.ExportProgressDialog;
import com.dordavia.ui.LoadingDialog;

import java.lang.ref.SoftReference;

public class DialogHelper {

    /**
     * The single shared loading dialog; it keeps the Context of the call that created it until
     * dismissLoadingDialog sets the field back to null.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Bound to the main looper, so ToastShowTask runs on the UI thread even though ToastPoster
     * runs on a pool thread.
     */
    static Handler mainHandler = new Handler(
            Looper.getMainLooper());
    /**
     * Last toast created, held softly so it can be reclaimed; every reader treats a null field or
     * a null get() as "create a new toast".
     */
    static SoftReference<Toast> toastRef = null;
    /**
     * Held by ToastShowTask while it creates, reconfigures and shows the cached toast, so two
     * queued toasts cannot interleave those steps.
     */
    final static Object toastLock = new Object();

    /**
     * Cancels the shared loading dialog and clears the field, so the next showLoading call builds
     * a new dialog with the new message and listener. A failure inside cancel() is ignored and the
     * field is cleared anyway.
     */
    public synchronized static void dismissLoadingDialog() {
        if (null != loadingDialog) {
            try {
                loadingDialog.cancel();
            } catch (Exception ex) {
            }
            loadingDialog = null;
        }
    }


    /**
     * Builds an unshown dialog with up to three buttons, and the caller must call show().
     * magnetEnabled goes to setCancelable, so false means the back key cannot cancel it.
     */
    public static Dialog createConfirmDialog(final Context context, final String title, final String message,
                                             final String positive, final DialogInterface.OnClickListener positiveListener,
                                             final String negative, final DialogInterface.OnClickListener negativeListener,
                                             final String neutral, final DialogInterface.OnClickListener neutralListener,
                                             final boolean magnetEnabled, final DialogInterface.OnCancelListener cancelListener) {

        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(positive, positiveListener);
        dialog.setNegativeButton(negative, negativeListener);
        dialog.setNeutralButton(neutral, neutralListener);

        dialog.setCancelable(magnetEnabled);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }


    /**
     * Same as createConfirmDialog without the neutral button; the dialog is returned unshown.
     */
    public static Dialog createDialog(final Context context, final String title, final String message,
                                      final String positive, final DialogInterface.OnClickListener positiveListener,
                                      final String negative, final DialogInterface.OnClickListener negativeListener,
                                      final boolean magnetEnabled, final DialogInterface.OnCancelListener cancelListener) {

        ConfirmDialog dialog = new ConfirmDialog(context);


        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(positive, positiveListener);
        dialog.setNegativeButton(negative, negativeListener);

        dialog.setCancelable(magnetEnabled);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Returns null instead of throwing when the id does not resolve, for example an id of 0, so an
     * unused label can be passed as 0.
     */
    private static String getStringOrNull(final Resources resources, final int resourceId) {
        try {
            return resources.getString(resourceId);
        } catch (Resources.NotFoundException ex) {
        }
        return null;
    }

    /**
     * Creates a Toast for the message, stores it in toastRef, then lets showCustomToast replace
     * its view. The local variable keeps the toast strongly reachable, so showCustomToast finds it
     * through the soft reference. Any exception is printed and swallowed.
     */
    static void createToast(final Context context, final String title, final String message, final int duration) {
        try {
            Toast toast = Toast.makeText(context, message, duration);
            DialogHelper.toastRef = new SoftReference<Toast>(toast);
            DialogHelper.showCustomToast(context, title, message, duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates a fresh auto_hide_dialog layout on each call and puts it into the cached toast,
     * centred, with the given duration. It does not show the toast; ToastShowTask does that
     * afterwards. An empty or null title hides the title view.
     */
    static void showCustomToast(final Context context, final String title, final String message, final int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(com.dordavia.R.layout.auto_hide_dialog, null);

        TextView tv = dialogView.findViewById(com.dordavia.R.id.tvMessage);
        tv.setText(message);

        final TextView tvTitle = dialogView.findViewById(com.dordavia.R.id.tvTitle);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // When the reference is null or cleared, createToast makes a new toast and calls back into
        // this method, which then finds it.
        final Toast toast = null == DialogHelper.toastRef ? null : DialogHelper.toastRef.get();
        if (null == toast) {
            createToast(context, title, message, duration);
        } else {
            toast.setView(dialogView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
        }
    }

    /**
     * A cancelable dialog with a title, shown at once.
     */
    public static Dialog showAlertDialog(final Context context, final String title, final String msg,
                                         final String positive,
                                         final DialogInterface.OnClickListener positiveListener,
                                         final String negative,
                                         final DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = createDialog(context, title, msg, positive, positiveListener, negative,
                negativeListener, true, null);
        dialog.show();
        return dialog;
    }

    /**
     * Resolves the three string ids and delegates to showDialog, so this overload shows no title.
     * An id that does not resolve becomes a null string.
     */
    public static Dialog showAlertDialog(final Context context,
                                         final int msg, final int positiveText,
                                         final DialogInterface.OnClickListener positiveListener,
                                         final int negativeText,
                                         final DialogInterface.OnClickListener negativeListener) {
        final Resources resources = context.getResources();

        return showDialog(context,
                getStringOrNull(resources, msg),
                getStringOrNull(resources, positiveText),
                positiveListener,
                getStringOrNull(resources, negativeText),
                negativeListener);
    }

    /**
     * Builds a titleless, cancelable dialog and shows it at once; unlike showConfirmDialog, an
     * exception from show() reaches the caller.
     */
    public static Dialog showDialog(final Context context,
                                    final String msg, final String positive,
                                    final DialogInterface.OnClickListener positiveListener,
                                    final String negative_sec,
                                    final DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = createDialog(context, null,
                msg,
                positive,
                positiveListener,
                negative_sec,
                negativeListener,
                true, null);


        final Dialog safeDialogRef = dialog;
        safeDialogRef.show();

        return dialog;
    }

    /**
     * title must not be null, because equals is called on it.
     */
    public static Dialog showConfirmDialog(final Context context,
                                           final String title, final String msg,
                                           final String ok,
                                           final DialogInterface.OnClickListener positiveListener,
                                           final String cancel,
                                           final DialogInterface.OnClickListener negativeListener) {


        Dialog dialog = createDialog(context,
                title.equals("") ? "" : title,
                msg,
                ok,
                positiveListener,
                cancel,
                negativeListener,
                true, null);
        // A failure to show is printed, and the dialog is still returned.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialog;
    }

    /**
     * A resource id of 0 becomes an empty string instead of a lookup, so either part can be left
     * out. For example, showToast(ctx, 0, R.string.x, Toast.LENGTH_SHORT) shows only the message,
     * with the title view hidden.
     */
    public static void showToast(final Context context, final int title, final int msg, final int duration) {

        final String title_final = title == 0 ? "" : context.getString(title);
        final String message_final = msg == 0 ? "" : context.getString(msg);


        showToastAsync(context, title_final, message_final, duration);

    }

    /**
     * Returns at once; the toast appears later, after the pool runs ToastPoster and the main
     * thread runs ToastShowTask.
     */
    public static void showToastAsync(final Context context, final String title, final String message
            , final int duration) {
        ThreadPoolUtils.executeEx(new ToastPoster(context, title, message, duration));
    }

    /**
     * Shows a new progress dialog that is not kept in a static field, so the caller must dismiss
     * the returned instance itself.
     */
    public static ExportProgressDialog showProgressDialog(final Context context,
                                                          final String message, final boolean horizontal,
                                                          final boolean magnetEnabled, final DialogInterface.OnCancelListener cancelListener) {
        final ExportProgressDialog dialog = new ExportProgressDialog(context);

        dialog.setMessage(message);
        dialog.setHorizontal(horizontal);
        dialog.setCancelable(magnetEnabled);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }


    /**
     * Shows a list dialog that the back key or a touch outside it can cancel; item taps go to
     * listener.
     */
    public static Dialog showListDialog(final Context context,
                                        final String title, final CharSequence[] items,
                                        final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new ListDialog(context, title, items, listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Resolves the string id and shows the shared loading dialog through showLoading, which makes
     * it cancelable.
     */
    public static LoadingDialog showLoadingDialog(Context context, @StringRes int message) {
        return showLoadingRes(context, message);
    }

    public static LoadingDialog showLoadingRes(Context context, @StringRes int message) {
        return showLoading(context, context.getString(message));
    }

    /**
     * Wraps cancelListener so the shared field is cleared first and the caller's listener, if any,
     * runs second. The wrapper only takes effect if no loading dialog exists yet.
     */
    public static LoadingDialog showLoadingResWithCancel(final Context context,
                                                         final int message, final boolean magnetEnabled,
                                                         final DialogInterface.OnCancelListener cancelListener) {

        return showLoadingDialog(context, context.getString(message), magnetEnabled, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissLoadingDialog();
                if (null != cancelListener) {
                    cancelListener.onCancel(dialogInterface);
                }
            }
        });
    }

    /**
     * Shows the shared loading dialog as cancelable; cancelling it clears the field through
     * dismissLoadingDialog.
     */
    public static LoadingDialog showLoading(final Context context, final String message) {

        return showLoadingDialog(context, message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Only the first call after a dismiss configures the dialog; while one exists, message,
     * magnetEnabled and cancelListener are ignored and the old dialog is shown again. Example:
     * showLoading(ctx, "A") then showLoading(ctx, "B") without a dismiss still shows "A". A touch
     * outside never cancels it.
     */
    public static LoadingDialog showLoadingDialog(final Context context, final String message,
                                                  final boolean magnetEnabled, final DialogInterface.OnCancelListener cancelListener) {

        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(context, R.style.dialogNoDim);
            loadingDialog.setMessage(message);
            loadingDialog.setHorizontal(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.setCancelable(magnetEnabled);
            loadingDialog.setOnCancelListener(cancelListener);
        }


        // A failure to show is printed, and the dialog stays in the field and is returned.
        try {
            if (null != loadingDialog)
                loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return loadingDialog;
    }

    /**
     * Resolves the string id and delegates to createLoadingDialog.
     */
    public static LoadingDialog createLoadingDialogRes(final Context context, final int message,
                                                       final boolean horizontal, final boolean magnetEnabled,
                                                       final DialogInterface.OnCancelListener cancelListener) {
        return createLoadingDialog(context, context.getString(message), horizontal, magnetEnabled, cancelListener);
    }

    /**
     * Makes and shows an independent loading dialog outside the shared field, so
     * dismissLoadingDialog does not touch it and the caller must dismiss it.
     */
    public static LoadingDialog createLoadingDialog(final Context context, final String message,
                                                    final boolean horizontal, final boolean magnetEnabled,
                                                    final DialogInterface.OnCancelListener cancelListener) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setHorizontal(horizontal);
        dialog.setCancelable(magnetEnabled);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    public interface Cancellable {
        public void cancel();
    }

}
