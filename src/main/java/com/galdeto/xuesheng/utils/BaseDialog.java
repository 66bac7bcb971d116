/*
 * Builds Android progress dialogs preset with a title, a loading message and a cancel setting, so
 * a caller can show a waiting indicator with one constructor call.
 */
package com.galdeto.xuesheng.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseDialog extends ProgressDialog {
    public BaseDialog(Context context){
        super(context);
        this.setTitle("Loading");
        this.setMessage("正在加载数据，请稍候……");
        this.setCancelable(true);
    }

    public BaseDialog(Context context, boolean cancelable){
        super(context);
        this.setTitle("Loading");
        this.setMessage("正在加载数据，请稍候……");
        this.setCancelable(cancelable);
    }

    /**
     * Sets no title, so only the given message shows; the first two constructors instead use a
     * fixed title and message.
     */
    public BaseDialog(Context context, String text, boolean cancelable){
        super(context);
        this.setMessage(text);
        this.setCancelable(cancelable);
    }

    public BaseDialog(Context context, String title, String text, boolean cancelable){
        super(context);
        this.setTitle(title);
        this.setMessage(text);
        this.setCancelable(cancelable);
    }
}
