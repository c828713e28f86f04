/*
 * Shows a list of borrower records as rows. Each row has the loan date, the borrower's name and
 * the loan amount, taken from the record at that position in the list given to the constructor.
 * The list is held by reference and read on every bind and count, so whoever owns it must call the
 * notify methods after changing it.
 */
package com.aldatix.wasooli.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;

import java.util.List;

public class BorrowerImportListAdapter extends RecyclerView.Adapter<BorrowerImportListAdapter.ViewHolder> {
    private List<BorrowerCompleteDetails> personList;
    private static final String TAG = "BorrowerIListAdapter";

    Context context;

    public BorrowerImportListAdapter(List<BorrowerCompleteDetails> personList,Context context) {
        this.personList = personList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_borrower_details, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind logs both nested detail objects through toString at debug level, so both must
        // be non-null for every row.
        final BorrowerCompleteDetails person = personList.get(position);

        Log.d(TAG, "onBindViewHolder: " + person.getBorrowerDetails().toString() + "  "+person.getWasooliDetails().toString());

        holder.tv_date.setText(""+person.getWasooliDetails().getLoanDate());
        holder.tv_name.setText(person.getBorrowerDetails().getBorrowerName());
        // The amount is concatenated to an empty string so setText gets characters; a bare int
        // given to setText would be looked up as a string resource id.
        holder.tv_amount.setText(""+person.getWasooliDetails().getLoanAmount());
    }

    @Override
    public int getItemCount() {
        return personList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_name,tv_amount;


        public ViewHolder(View view) {
            super(view);
            // The three text views are looked up once per inflated row, and later binds reuse
            // them.
            tv_date=(TextView) view.findViewById(R.id.tv_date);
            tv_name=(TextView) view.findViewById(R.id.tv_name);
            tv_amount=(TextView) view.findViewById(R.id.tv_amount);


        }
    }
}
