package hr.pelsarix.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.pelsarix.kommob.R;

/**
 * Button with image.
 * 
 */
public class FlatImageButton extends LinearLayout {

	private CharSequence text;
	private Drawable icon;
	private Drawable background;

	private TextView textView;
	private ImageView imageView;

	// Used to desaturate the image when disabled.
	private ColorMatrixColorFilter cmcf;

	/**
	 * Used when instantiated in Java.
	 */
	public FlatImageButton(final Context context) {
		super(context);
		init(context, null, 0);
		// No inflater calls onFinishInflate here, so the children are looked up now.
		onFinishInflate();
	}

	/**
	 * Used when instantiated from xml, receives parameters as AttributeSet.
	 */
	public FlatImageButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	/**
	 * Used when instantiated from xml with style.
	 */
	public FlatImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
		init(context, attrs, defStyle);
	}

	private void init(final Context context, final AttributeSet attrs, final int defStyle) {
		// Each attribute is read from its own TypedArray, which is recycled right after its value
		// is taken.
		TypedArray textArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text },
				defStyle, 0);
		text = textArray.getString(0);
		textArray.recycle();

		// Load icon.
		TypedArray image = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src }, defStyle, 0);
		icon = image.getDrawable(0);
		image.recycle();

		TypedArray backgroundArray = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.background }, defStyle, 0);
		background = backgroundArray.getDrawable(0);

		// Without a background given in xml, the list selector is used.
		if (background == null)
			background = context.getResources().getDrawable(android.R.drawable.list_selector_background);
		setBackgroundDrawable(background);
		backgroundArray.recycle();

		// The layout's children are attached to this view. They are looked up in onFinishInflate.
		LayoutInflater.from(context).inflate(R.layout.widget_flat_button, this);

		// Grayscale filter for the disabled state.
		final ColorMatrix cm = new ColorMatrix();
		// A saturation of 0 turns the image grayscale for the disabled state.
		cm.setSaturation(0);
		cmcf = new ColorMatrixColorFilter(cm);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.widget_flat_image);
		// The child views may not be present, so a null lookup is skipped.
		if (imageView != null) {
			imageView.setImageDrawable(icon);
		}

		textView = (TextView) findViewById(R.id.widget_flat_text);
		if (textView != null) {
			textView.setText(text);
		}

		// This reapplies the current state now that the children exist, so the filter and
		// background match it.
		setEnabled(isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Handle widgets enabled/disabled status
		super.setEnabled(enabled);

		// Enabling restores the background chosen in init. Disabling removes it.
		setBackgroundDrawable(enabled ? background : null);
		if (imageView != null) {
			imageView.setEnabled(enabled);
			imageView.setColorFilter(enabled ? null : cmcf);
			textView.setEnabled(enabled);
		}
	}
}
