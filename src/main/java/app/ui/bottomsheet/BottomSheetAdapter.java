/*
 * Defines an adapter contract in which subclasses report an expanded state and bind sheet holders;
 * the non-static listener needs an enclosing adapter instance.
 */
package app.ui.bottomsheet;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BottomSheetAdapter
extends RecyclerView.Adapter<SheetViewHolder> {
    public abstract boolean isExpanded();

    public abstract void bind(SheetViewHolder holder);

    public abstract class OnToggleListener
    {
    	public abstract void onToggle(boolean toggled);
    }
    
}
