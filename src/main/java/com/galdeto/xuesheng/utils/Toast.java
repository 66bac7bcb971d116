/*
 * Shows a short Android toast with the given text through one static call.
 */
package com.galdeto.xuesheng.utils;

import android.content.Context;

public class Toast {
    public static void popupToast(Context mContext , String str){
        android.widget.Toast.makeText(mContext , str , android.widget.Toast.LENGTH_SHORT).show();
    }
}
