/*
 * Maps emoji codes to drawables. ICONS holds the 104 drawables in order, and getCode turns a
 * zero-based icon index into its "[ee_N]" text. getSmiledText scans a text for such codes and
 * covers each valid one with an ImageSpan of its drawable. BiaoQingUtils uses getCode and
 * getSmiledText to insert icons, and any received text can go through getSmiledText for display.
 */
package com.branerio.face;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.fenlero.campus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's emoji text: each code "[ee_N]" (N = 1..104) in a text shows as the drawable ee_N.
 */
public class SmileUtils {

	/**
	 * Index i holds ee_(i+1). getCode adds one and getSmiledText subtracts one, both relying on
	 * this order.
	 */
	static final int[] ICONS = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8,
			R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16,
			R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24,
			R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32,
			R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35, R.drawable.ee_36, R.drawable.ee_37, R.drawable.ee_38, R.drawable.ee_39, R.drawable.ee_40,
			R.drawable.ee_41, R.drawable.ee_42, R.drawable.ee_43, R.drawable.ee_44, R.drawable.ee_45, R.drawable.ee_46, R.drawable.ee_47, R.drawable.ee_48,
			R.drawable.ee_49, R.drawable.ee_50, R.drawable.ee_51, R.drawable.ee_52, R.drawable.ee_53, R.drawable.ee_54, R.drawable.ee_55, R.drawable.ee_56,
			R.drawable.ee_57, R.drawable.ee_58, R.drawable.ee_59, R.drawable.ee_60, R.drawable.ee_61, R.drawable.ee_62, R.drawable.ee_63, R.drawable.ee_64,
			R.drawable.ee_65, R.drawable.ee_66, R.drawable.ee_67, R.drawable.ee_68, R.drawable.ee_69, R.drawable.ee_70, R.drawable.ee_71, R.drawable.ee_72,
			R.drawable.ee_73, R.drawable.ee_74, R.drawable.ee_75, R.drawable.ee_76, R.drawable.ee_77, R.drawable.ee_78, R.drawable.ee_79, R.drawable.ee_80,
			R.drawable.ee_81, R.drawable.ee_82, R.drawable.ee_83, R.drawable.ee_84, R.drawable.ee_85, R.drawable.ee_86, R.drawable.ee_87, R.drawable.ee_88,
			R.drawable.ee_89, R.drawable.ee_90, R.drawable.ee_91, R.drawable.ee_92, R.drawable.ee_93, R.drawable.ee_94, R.drawable.ee_95, R.drawable.ee_96,
			R.drawable.ee_97, R.drawable.ee_98, R.drawable.ee_99, R.drawable.ee_100, R.drawable.ee_101, R.drawable.ee_102, R.drawable.ee_103, R.drawable.ee_104
	};

	/**
	 * Group 1 captures N. At most three digits, so parseInt below cannot overflow.
	 */
	private static final Pattern CODE = Pattern.compile("\\[ee_(\\d{1,3})\\]");

	static String getCode(int index) {
		// Index 0 gives "[ee_1]", and index 103 gives "[ee_104]".
		return "[ee_" + (index + 1) + "]";
	}

	public static Spannable getSmiledText(Context context, String text) {
		// A null text becomes an empty Spannable with no spans.
		Spannable span = new SpannableString(text == null ? "" : text);
		Matcher m = CODE.matcher(span);
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			// Codes out of range, such as "[ee_0]" or "[ee_200]", stay plain text.
			if (n >= 1 && n <= ICONS.length) {
				// With EXCLUSIVE_EXCLUSIVE, text typed at either edge of the code is not pulled
				// into its image span.
				span.setSpan(new ImageSpan(context, ICONS[n - 1]), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
