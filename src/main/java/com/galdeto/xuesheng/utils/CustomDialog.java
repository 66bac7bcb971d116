/*
 * Dialog with a given layout and style, sized in dp and centred on the screen.
 */
package com.galdeto.xuesheng.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** 使用指定布局和样式的对话框，宽高单位为 dp。 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		// Converts dp to pixels; for example, width 300 at density 2.0 gives 600 px.
		float density = context.getResources().getDisplayMetrics().density;
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The cast truncates, so 300 dp at density 1.5 is exactly 450 px, and fractional results
		// are rounded down.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
