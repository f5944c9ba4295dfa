package app.ui.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import fes.org.in.agri_mis.R;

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
	public void createPopup(int widthMode) {
		if (widthMode == 0) {
			// Height always wraps.
			this.popup = new PopupWindow(this.anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (widthMode == 1) {
			this.popup = new PopupWindow(this.anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A set background lets outside touches dismiss the popup.
		this.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
		this.popup.setAnimationStyle(R.style.AnimationFromButtom);
		this.popup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}
}
