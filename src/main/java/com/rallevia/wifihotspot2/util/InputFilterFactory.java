package com.rallevia.wifihotspot2.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框的过滤器
 */
public class InputFilterFactory {

	/** 只能输入 digits 中的字符 */
	public static InputFilter digitsFilter(final String digits) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (digits.indexOf(source.charAt(i)) >= 0) {
						kept.append(source.charAt(i));
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		};
	}

	/** 数字: 最多 maxLen 个字符, 小数点后最多 decimals 位 */
	public static InputFilter numberFilter(final int maxLen, final int decimals) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				String pattern = decimals > 0 ? "\\d*(\\.\\d{0," + decimals + "})?" : "\\d*";
				return result.length() <= maxLen && result.matches(pattern) ? null : "";
			}
		};
	}

	public static InputFilter lengthFilter(int maxLen) {
		return new InputFilter.LengthFilter(maxLen);
	}
}
