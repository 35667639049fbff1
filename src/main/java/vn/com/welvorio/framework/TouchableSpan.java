/*
 * Base for text spans that react to touches: subclasses supply the touch handling and how the
 * span's text is drawn.
 */
package vn.com.welvorio.framework;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

/**
 * Text có khả năng click được.
 *
 */
public abstract class TouchableSpan extends CharacterStyle implements UpdateAppearance
{
	public abstract boolean onTouch(View widget, MotionEvent event);	
	
	
	public abstract void updateDrawState(TextPaint ds);
}
