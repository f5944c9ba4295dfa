/*
 * Keeps one progress dialog with its message, title and step in static fields that any caller may
 * set, with getters over them and dismissDialog to close it. The static initializer's Handler
 * would add step to the progress on each message, refresh title and message, and dismiss the
 * dialog once progress reaches max.
 */
package app.sync;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class ProgressHelper {
    // The handler is created but never kept
    static {
        // new Handler() binds to the current thread's Looper and throws if there is none, so the
        // class must first load on a thread that has one.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ProgressHelper.getDialog().incrementProgressBy(ProgressHelper.getStepIncrement());
                ProgressHelper.getDialog().setMessage(ProgressHelper.getMessageText());
                ProgressHelper.getDialog().setTitle(ProgressHelper.getTitleText());
                if(ProgressHelper.getDialog().getProgress() ==  ProgressHelper.getDialog().getMax()){
                    ProgressHelper.getDialog().dismiss();
                }
            }
        };
    }

    public static ProgressDialog dialog;
    public static String message;
    public static String title;
    public static  int step;

    public static int getStepIncrement(){
        return getStep();
    }

    public static ProgressDialog getDialog(){
        return dialog;
    }

    public static String getMessageText(){
        return getMessage();
    }

    public static String getTitleText(){
        return getTitle();
    }

    public static int getStep(){
        return step;
    }

    public static String getMessage(){
        return message;
    }

    public static String getTitle(){
        return title;
    }

    public static void dismissDialog(){
        // Only a showing dialog is dismissed and cleared; a dialog that is set but not showing
        // stays in the field.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }
}
