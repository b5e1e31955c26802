package com.fenlero.campus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenlero.campus.R;

/** TextView that shows only the first trimLength characters followed by "..." and toggles the full text on tap. */
public class ExpandableTextView extends TextView {

	private static final int DEFAULT_TRIM_LENGTH = 100;
	private static final String ELLIPSIS = "...";

	private CharSequence originalText;
	private BufferType bufferType;
	private boolean trim = true;
	private int trimLength;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
		typedArray.recycle();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trim = !trim;
				showText();
			}
		});
		showText();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text;
		bufferType = type;
		trim = true;
		showText();
	}

	private void showText() {
		CharSequence text = originalText;
		if (trim && trimLength > 0 && text != null && text.length() > trimLength) {
			text = new SpannableStringBuilder(text, 0, trimLength).append(ELLIPSIS);
		}
		super.setText(text, bufferType);
	}
}
