/*
 * Shows a list of BillingRow items in a RecyclerView, one billing_row_item layout per row showing
 * its type and date. A tap on a row is passed to the hosting BillingActivity with the row's
 * adapter position.
 */
package com.sb.app.application.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.app.application.BillingActivity;

import java.util.List;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.BillingViewHolder>{

    private LayoutInflater inflater;
    private List<BillingRow> items;
    private Context context;

    /**
     * The list is kept as given and read on every bind and count, so changes to it appear only
     * after the adapter is notified.
     */
    public BillingAdapter(Context context, List<BillingRow> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Binds by position on each call, so a recycled holder is always overwritten with the current
     * row's type and date.
     */
    @Override
    public void onBindViewHolder(@NonNull final BillingViewHolder holder, final int position) {

        TextView typeView = holder.typeView;
        TextView dateView = holder.dateView;

        typeView.setText(items.get(position).getType());
        dateView.setText(items.get(position).getDate());
    }

    @NonNull
    @Override
    public BillingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.billing_row_item, parent, false);
        return new BillingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The click handler casts the context to BillingActivity, so the adapter must be built with
     * that activity as its context.
     */
    public class BillingViewHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView dateView;
        LinearLayout layout;

        public BillingViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.type);
            dateView = itemView.findViewById(R.id.date);
            layout = itemView.findViewById(R.id.billing_layout);
            layout.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BillingActivity) context).onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
