/*
 * Caps the length of an EditText's text. After every change, text beyond maxLength is cut off and
 * the cursor is moved to the end, so typed or pasted overflow is trimmed rather than blocked.
 */
package com.renberel.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入字数
 */
public class MyTextWatcherUtil implements TextWatcher {
	private int maxLength;
	private EditText editText;

	public MyTextWatcherUtil(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With maxLength 11, pasting 13 digits deletes the last 2.
		if (s.length() > maxLength) {
			// 截掉多出的字，光标放到末尾（会再次触发本方法，此时已不超长）
			s.delete(maxLength, s.length());
			editText.setSelection(s.length());
		}
	}
}
