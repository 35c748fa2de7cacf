/*
 * Makes ClickableSpan links in a TextView respond only to quick taps. A press on a span selects
 * its text, and a release fires the span's onClick only if it comes less than 200 ms after the
 * last press. The press time lives in one instance field, so every view using the shared instance
 * shares that timestamp.
 */
package app.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickLinkMovement extends LinkMovementMethod {
	private long lastClickTime;
	/**
	 * Created lazily on first getInstance call with no locking; callers get the same object
	 * afterwards.
	 */
	private static ClickLinkMovement instance;
	public static ClickLinkMovement getInstance(){
		if(instance == null){
			instance = new ClickLinkMovement();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts the touch point into layout coordinates: subtract padding, then add scroll.
			// For example, a touch at x=120 with left padding 20 and scrollX 0 gives x=100.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			// The press time is stored before checking for a span, so a press outside any link
			// still resets the timer used by the next release.
			if (action == MotionEvent.ACTION_DOWN) {
				lastClickTime  = System.currentTimeMillis();
			}
			if (link.length != 0)
			{
				// For example, a press at 1000 ms and a release at 1150 ms fires onClick, while a
				// release at 1250 ms is consumed without a click.
				if (action == MotionEvent.ACTION_UP) {
					// only a short tap counts as a click on the span
					if (System.currentTimeMillis() - lastClickTime < 200)
					{
						AppLog.logVerbose("TTTTT","响应了spanclick事件");
						link[0].onClick(widget);
					}
				}
				else
				{
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				return true;
			}
			else
			{
				// Touches away from any span clear the selection and return false, as do all
				// actions other than down and up.
				Selection.removeSelection(buffer);
			}
		}
		return false;
	}

}
