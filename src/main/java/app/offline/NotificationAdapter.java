/*
 * Shows each string in items as HTML-rendered text in a RecyclerView row, with links that respond
 * to taps. Only the labels list is kept; the activity, context and subtitles passed to the
 * constructor are not stored.
 */
package app.offline;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fes.org.in.agri_mis.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    public List<String> items;


    public NotificationAdapter(Activity activity,
                               Context context,
                               List<String> labels,
                               List<String> subtitles) {
        // items refers to the caller's labels list, so the row count follows that list.
        this.items = labels;

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_view_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {


        String item= items.get(position);


            // Set the data to the views here

            TextView textView;
            Spanned spanned;
            // API 24 and later take a flags argument; FROM_HTML_MODE_LEGACY matches the block
            // spacing of the older one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView = holder.textView;
                spanned = Html.fromHtml(item, Html.FROM_HTML_MODE_LEGACY);
            } else {
                textView = holder.textView;
                spanned = Html.fromHtml(item);
            }
            textView.setText(spanned, TextView.BufferType.SPANNABLE);

            holder.textView.setClickable(true);
            // LinkMovementMethod makes taps on URL spans open their links; without it the links
            // would render but not respond.
            holder.textView.setMovementMethod(LinkMovementMethod.getInstance());



    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;


        public NotificationViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.firstLine);

        }
    }


}
