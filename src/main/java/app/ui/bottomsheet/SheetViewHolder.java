/*
 * Base RecyclerView holder for sheet rows; each subclass must supply a FrameLayout container, and
 * construction only passes the item view upward.
 */
package app.ui.bottomsheet;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SheetViewHolder
extends RecyclerView.ViewHolder {
	public abstract FrameLayout getContainer();

    protected SheetViewHolder(View itemView) {
        super(itemView);
    }

}
