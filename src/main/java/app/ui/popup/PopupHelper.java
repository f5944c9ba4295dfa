package app.ui.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {
	public View anchor;
	public PopupWindow popup;
	public boolean touchable;

	public PopupHelper(View anchor) {
		this.touchable = true;
		this.anchor = anchor;
	}

	public void dismiss() {
		if (this.popup.isShowing()) {
			this.popup.dismiss();
		}
	}

	// 0: wrap-content width, 1: full width
	public void createPopup(int n) {
		if (n == 0) {
			// -2 and -1 are WRAP_CONTENT and MATCH_PARENT; height always wraps.
			this.popup = new PopupWindow(this.anchor, -2, -2);
		} else if (n == 1) {
			this.popup = new PopupWindow(this.anchor, -1, -2);
		}
		// Colour 0 is transparent; a set background lets outside touches dismiss the popup.
		this.popup.setBackgroundDrawable(new ColorDrawable(0));
		if (this.touchable) {
			this.popup.setOutsideTouchable(true);
			this.popup.setFocusable(true);
		}else {
			this.popup.setOutsideTouchable(false);
			this.popup.setFocusable(false);
		}
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void showFromBottom(View view) {
		// Rebuilt on every call, so the current touchable flag applies; a popup still showing is
		// dismissed first.
		if (this.popup != null) this.dismiss();
		this.createPopup(1);
		this.popup.setAnimationStyle(PopupStyles.AnimationFromButtom);
		// 83 = Gravity.BOTTOM | Gravity.START
		this.popup.showAtLocation(view, 83, 0, 0);
	}
}
