/*
 * Shows borrowers as items in a horizontal row, each with a name and loan amount, and opens the
 * details screen for the tapped borrower. The list is held by reference and indexed directly, so
 * the owner must call a notify method after changing it.
 */
package com.aldatix.wasooli.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.activities.BorrowerDetailsActivity;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;

import java.util.List;

public class TodayDueAdapter extends RecyclerView.Adapter<TodayDueAdapter.ViewHolder> {
    private List<BorrowerCompleteDetails> personList;

    Context context;

    public TodayDueAdapter(List<BorrowerCompleteDetails> personList,Context context) {
        this.personList = personList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_person_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BorrowerCompleteDetails person = personList.get(position);
        holder.name.setText(person.getBorrowerDetails().getBorrowerName());
        // This is the full loan amount, not the remaining balance the main list computes.
        holder.total_amt.setText("" + person.getWasooliDetails().getLoanAmount());

        // Every item shows the same bundled avatar icon; the borrower's own profile image is not
        // loaded here.
        Glide.with(context).load(R.drawable.avatar_icon).into(holder.profile_image);

        holder.ll_todayDueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BorrowerDetailsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the stored context is not
                // an Activity, such as an application context, which Android otherwise rejects.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The record is passed under borrower_complete_details, the same key the main list
                // uses when opening the details screen.
                intent.putExtra("borrower_complete_details", person);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return personList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, total_amt;
        ImageView profile_image;
        LinearLayout ll_todayDueItem;


        public ViewHolder(View view) {
            super(view);
            // Views are found once per inflated item, and the whole LinearLayout serves as the
            // click target.
            ll_todayDueItem = (LinearLayout) view.findViewById(R.id.ll_todayDueItem);
            profile_image = (ImageView) view.findViewById(R.id.profile_image);
            name = (TextView) view.findViewById(R.id.name);
            total_amt = (TextView) view.findViewById(R.id.total_amt);

        }
    }
}
