// Stand-in for the GuideView showcase library (not served here). It dims the screen, shows the
// title and text over the target view, and on a tap (outside or anywhere) or on the target
// (targetView) removes itself and calls the listener's onDismiss with the target.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.PointerType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final View target;
    private final DismissType dismissType;
    private final GuideListener listener;

    private GuideView(Context context, String title, String text, View target, DismissType dismissType, GuideListener listener) {
        super(context);
        this.target = target;
        this.dismissType = dismissType;
        this.listener = listener;
        setBackgroundColor(0xB3000000);
        TextView message = new TextView(context);
        message.setText(title + "\n" + text);
        message.setTextColor(Color.BLACK);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(24, 24, 24, 24);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int[] place = new int[2];
        if (target != null) {
            target.getLocationInWindow(place);
            params.topMargin = place[1] + target.getHeight();
        }
        addView(message, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the library, where outside dismisses only on a tap outside the message
                // box, outside and anywhere act alike here: a tap on the overlay or on the message
                // dismisses.
                if (GuideView.this.dismissType != DismissType.targetView) {
                    dismiss();
                }
            }
        });
    }

    public void show() {
        ViewGroup root = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (dismissType == DismissType.targetView && target != null) {
            target.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, android.view.MotionEvent event) {
                    target.setOnTouchListener(null);
                    dismiss();
                    return false;
                }
            });
        }
    }

    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onDismiss(target);
        }
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String text = "";
        private View target;
        private DismissType dismissType = DismissType.outside;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String text) {
            this.text = text;
            return this;
        }

        /**
         * The pointer type is ignored and no pointer is drawn, unlike the library, which draws a
         * pointer of the chosen kind.
         */
        public Builder setPointerType(PointerType pointerType) {
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, title, text, target, dismissType, listener);
        }
    }
}
