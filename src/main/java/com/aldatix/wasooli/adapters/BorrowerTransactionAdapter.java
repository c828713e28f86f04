/*
 * Lists a borrower's transactions, one row per WasooliDetails, using the same row layout as the
 * import list. Each bind reformats the transaction date from slash-separated day/month/year to
 * day, short month name and year, and falls back to N/A when the text does not parse. The amount
 * and comment fill the other two views.
 */
package com.aldatix.wasooli.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.WasooliDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BorrowerTransactionAdapter extends RecyclerView.Adapter<BorrowerTransactionAdapter.ViewHolder> {
    private List<WasooliDetails> wasooliDetailsList;

    Context context;

    public BorrowerTransactionAdapter(List<WasooliDetails> wasooliDetailsList,Context context) {
        this.wasooliDetailsList = wasooliDetailsList;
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
        final WasooliDetails wasooliDetails = wasooliDetailsList.get(position);

        // The display pattern takes the month name from the default locale, e.g. a date stored as
        // 07/04/yyyy shows as 07 Apr yyyy in an English locale.
        SimpleDateFormat simpleDateFormatDisplay = new SimpleDateFormat("dd MMM yyyy");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        String transaction_date = " N/A ";
        try {
            date = simpleDateFormat.parse(wasooliDetails.getTransactionDate());
            transaction_date = simpleDateFormatDisplay.format(date);
            holder.tv_date.setText(transaction_date);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_date.setText("N/A");
        }



        // The amount is concatenated to text so setText treats it as characters, not as a resource
        // id.
        holder.tv_amount.setText(""+wasooliDetails.getLoanAmount());
        holder.tv_comment.setText(wasooliDetails.getComment());
    }

    @Override
    public int getItemCount() {
        return wasooliDetailsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date,tv_comment,tv_amount;


        public ViewHolder(View view) {
            super(view);
            tv_date=(TextView) view.findViewById(R.id.tv_date);
            // The comment goes into the view with id tv_name, the slot the import list uses for
            // names.
            tv_comment=(TextView) view.findViewById(R.id.tv_name);
            tv_amount=(TextView) view.findViewById(R.id.tv_amount);


        }
    }
}
