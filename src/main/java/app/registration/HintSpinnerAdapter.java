package app.registration;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a SpinnerAdapter and shows a hint at position 0. Position p here maps to p - 1 in the
 * wrapped adapter.
 */
public class HintSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /** The wrapped Spinner adapter. */
    public SpinnerAdapter wrappedAdapter;
    public Context context;
    /** The hint layout resource ID. */
    public int hintResource;
    /** The drop down hint layout resource ID. */
    public int dropDownHintResource;
    /** LayoutInflater instance. */
    public LayoutInflater inflater;

    /**
     * Constructor.
     *
     * @param spinnerAdapter
     *            Spinner adapter to wrap
     * @param hintResource
     *            The hint layout resource ID
     * @param dropDownHintResource
     *            The drop down hint layout resource ID, or -1. If -1, an
     *            empty view is used
     * @param activityContext
     *            ActivityContext
     */
    public HintSpinnerAdapter(final SpinnerAdapter spinnerAdapter,
                       final int hintResource, final int dropDownHintResource,
                       final Context activityContext) {
        wrappedAdapter = spinnerAdapter;
        context = activityContext;

        this.hintResource = hintResource;
        this.dropDownHintResource = dropDownHintResource;
        inflater = LayoutInflater.from(activityContext);
    }

    /**
     * Constructor.
     *
     * @param spinnerAdapter
     *            Spinner adapter to wrap
     * @param hintResource
     *            The hint layout resource ID
     * @param activityContext
     *            ActivityContext
     */
    public HintSpinnerAdapter(final SpinnerAdapter spinnerAdapter,
                       final int hintResource, final Context activityContext) {
        this(spinnerAdapter, hintResource, -1, activityContext);
    }

    /**
     * Inflates the hint view for the spinner's drop down list.
     *
     * @param viewGroup
     *            ViewGroup to use as root for the new view
     * @return Hint view
     */
    public View inflateDropDownHint(final ViewGroup viewGroup) {
        // Only called when dropDownHintResource is not -1, since -1 cannot be inflated.
        return inflater.inflate(dropDownHintResource, viewGroup, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the hint row at position 0 is disabled, so the list has to ask isEnabled
        // per row.
        return false;
    }

    /**
     * Inflates the hint view for the spinner.
     *
     * @param viewGroup
     *            ViewGroup to use as root for the new view
     * @return Hint view
     */
    public View inflateHintView(final ViewGroup viewGroup) {
        return inflater.inflate(hintResource, viewGroup, false);
    }

    @Override
    public int getCount() {
        final int count = wrappedAdapter.getCount();
        // An empty wrapped adapter gives 0 rather than a lone hint row; 3 items give 4.
        return (count == 0) ? 0 : count + 1;
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
                                final ViewGroup parent) {
        if (position == 0) {
            // Hint resource cannot be inflated (-1)
            if (dropDownHintResource == -1) {
                // Use empty view with zero height and width
                return new View(context);
            } else {
                return inflateDropDownHint(parent);
            }
        } else {
            // convertView is dropped because all rows share one view type, so a recycled view
            // could be the hint layout.
            return wrappedAdapter
                    .getDropDownView(position - 1, null, parent);
        }
    }

    @Override
    public Object getItem(final int position) {
        return (position == 0) ? null : wrappedAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        // The hint row reports id -1.
        return (position >= 1) ? wrappedAdapter.getItemId(position - 1)
                : position - 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // The hint and the items report the same type; see the null convertView passed on in
        // getView and getDropDownView.
        return 0;
    }

    @Override
    public final View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        return (position == 0) ? inflateHintView(parent) : wrappedAdapter
                .getView(position - 1, null, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Follows the wrapped adapter, matching getCount returning 0 when it is empty.
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Keeps the hint from being picked in the drop-down.
        return (position != 0);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        // Observers attach to the wrapped adapter, so its data changes reach the spinner directly.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

}
