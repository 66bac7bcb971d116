/*
 * Replaces each known emoticon code in a text with an inline image span, producing a CharSequence
 * a TextView can display.
 */
package com.galdeto.xuesheng.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import tech.fentalix.student.R;

/** 把文字中的表情代码（如 "[微笑]"）换成表情图片。 */
public class ExpressionTool {
	/**
	 * This array is parallel to FACES: a code's index picks its drawable.
	 */
	private static final String[] CODES = { "[微笑]", "[大笑]", "[流泪]", "[生气]" };
	private static final int[] FACES = { R.drawable.face_smile, R.drawable.face_laugh,
			R.drawable.face_cry, R.drawable.face_angry };

	public static CharSequence parseFaceByText(Context context, String text) {
		if (text == null) {
			// Null text becomes an empty sequence instead of throwing.
			return "";
		}
		SpannableString result = new SpannableString(text);
		// Faces are drawn as 20 dp squares, which is 40 px at density 2.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < CODES.length; i++) {
			// The search resumes after the end of each match, so every occurrence gets its own
			// span; for example, "[微笑][微笑]" gets two.
			for (int at = text.indexOf(CODES[i]); at >= 0; at = text.indexOf(CODES[i], at + CODES[i].length())) {
				Drawable face = context.getResources().getDrawable(FACES[i]);
				face.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), at, at + CODES[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
