/*
 * Drives the main borrower list. Each row shows the name, the first contact number, the pending
 * amount, a day count with a green or red badge, a comment and a currency label that can be
 * tapped. Two lists are kept: persionList is the full set and mFilteredList holds the rows on
 * screen. They start as the same object, and the Filter replaces mFilteredList with either the
 * full list or a new matching subset. Row taps, the currency label and the overflow menu open
 * other screens or delete a borrower, and every path except delete first calls resetAll on the
 * host activity.
 */
package com.aldatix.wasooli.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.wasooli.GlideApp;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.activities.BorrowerDetailsActivity;
import com.aldatix.wasooli.activities.BorrowerListActivity;
import com.aldatix.wasooli.activities.ProfileEditActivity;
import com.aldatix.wasooli.activities.TransactionActivity;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.aldatix.wasooli.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handlers cast mContext to BorrowerListActivity, so the adapter must be constructed with
 * that activity as its context or a tap throws ClassCastException.
 */
public class BorrowerListAdapter extends RecyclerView.Adapter<BorrowerListAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    /**
     * persionList is what the filter searches and what delete removes from; positions and the item
     * count refer only to mFilteredList.
     */
    private List<BorrowerCompleteDetails> persionList, mFilteredList;
    private final UserData appData;
    private final String default_currency_symbol;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, tv_phoneNumber, total_amt, no_of_days, comments, rupees;
        public ImageView profile_image, overflow;
        private RelativeLayout rl_borrower_list_item;

        public MyViewHolder(View view) {
            super(view);
            rl_borrower_list_item = (RelativeLayout) view.findViewById(R.id.rl_borrower_list_item);
            name = (TextView) view.findViewById(R.id.name);
            tv_phoneNumber = (TextView) view.findViewById(R.id.tv_phoneNumber);
            total_amt = (TextView) view.findViewById(R.id.total_amt);
            no_of_days = (TextView) view.findViewById(R.id.no_of_days);
            comments = (TextView) view.findViewById(R.id.comments);
            rupees = (TextView) view.findViewById(R.id.rupees);
            profile_image = (ImageView) view.findViewById(R.id.profile_image);
            overflow = (ImageView) view.findViewById(R.id.overflow);
        }
    }


    public BorrowerListAdapter(Context mContext, List<BorrowerCompleteDetails> persionList) {
        this.mContext = mContext;
        this.persionList = persionList;
        this.mFilteredList = persionList;

        // The currency symbol is read once at construction from the APP_INFO store, defaulting to
        // empty, so a changed setting appears only after a new adapter is built.
        appData = UserData.getInstance(mContext, "APP_INFO");
        default_currency_symbol = appData.getString("default_currency_symbol", "");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_layout, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final BorrowerCompleteDetails person = mFilteredList.get(position);
        holder.name.setText(person.getBorrowerDetails().getBorrowerName());
        // Only the first contact is shown and searched, so each borrower needs at least one
        // contact or get(0) throws.
        holder.tv_phoneNumber.setText(mContext.getResources().getString(R.string.mobile_number) + " : " + person.getBorrowerDetails().getBorrowerContact().get(0));
        // Pending amount is the loan amount minus the total paid, e.g. 5000 lent with 1500 paid
        // shows 3500.
        holder.total_amt.setText(mContext.getResources().getString(R.string.pending_loan) + " : " + (person.getWasooliDetails().getLoanAmount() - person.getWasooliDetails().getTotalPaid()));

        // Glide crops the profile image into a 200 by 200 circle and shows the avatar icon while
        // loading and on failure.
        GlideApp.with(mContext)
                .load(person.getBorrowerDetails().borrowerProfileImage)
                .override(200, 200)
                .placeholder(R.drawable.avatar_icon)
                .error(R.drawable.avatar_icon)
                .circleCrop()
                .into(holder.profile_image);
        // days is kept as text so it can be parsed back for the singular or plural check below.
        String days = "" + Utility.dateDiff(person.getWasooliDetails().getDueDate());

        // Green styling applies when Utility.beforeDate holds for the due date and red otherwise;
        // the number shown comes from Utility.dateDiff in both cases.
        if (Utility.beforeDate(person.getWasooliDetails().getDueDate())) {
            holder.no_of_days.setTextColor(Color.GREEN);
            holder.no_of_days.setBackground(mContext.getResources().getDrawable(R.drawable.round_border_green));

        } else {
            holder.no_of_days.setTextColor(Color.RED);
            holder.no_of_days.setBackground(mContext.getResources().getDrawable(R.drawable.round_border));

        }

        // Only exactly 1 is singular: 1 gives "1 day", 3 gives "3 days" and 0 gives "0 days".
        if (Integer.valueOf(days) == 1)
            holder.no_of_days.setText(days + " day");
        else
            holder.no_of_days.setText(days + " days");


        // A comment that is empty or only whitespace is shown as N/A.
        if (!person.getWasooliDetails().getComment().trim().equalsIgnoreCase(""))
            holder.comments.setText(person.getWasooliDetails().getComment());
        else
            holder.comments.setText("N/A");


        // The symbol label also acts as the button that opens this borrower's transaction screen.
        holder.rupees.setText(default_currency_symbol + " ");

        // Each listener captures this row's person, so rebinding a recycled holder replaces the
        // listeners with ones for the new record.
        holder.rupees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BorrowerListActivity) mContext).resetAll();
                Intent intent = new Intent(mContext, TransactionActivity.class);
                intent.putExtra("borrower_complete_details", person);
                mContext.startActivity(intent);
            }
        });


        // A tap anywhere on the row opens the details screen. The whole record goes as an extra
        // under borrower_complete_details, the same key the other screens receive.
        holder.rl_borrower_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BorrowerListActivity) mContext).resetAll();
                Intent intent = new Intent(mContext, BorrowerDetailsActivity.class);
                intent.putExtra("borrower_complete_details", person);
                mContext.startActivity(intent);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing holder.overflow anchors the popup to the tapped three-dot icon.
                showPopupMenu(holder.overflow, person);
            }
        });

    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, final BorrowerCompleteDetails person) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_persion, popup.getMenu());
        // A new listener is made for each popup and carries the person whose menu was opened.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(person));
        popup.show();
    }

    /**
     * The count is the filtered rows, not the full list.
     */
    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Each call builds a fresh Filter. The name is matched case-insensitively as a substring, and
     * the first contact is matched case-sensitively as a substring.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the rows on screen change only in publishResults.
                List<BorrowerCompleteDetails> result;
                // An empty query returns the full list object itself, not a copy, so mFilteredList
                // and persionList become the same object again.
                if (charString.isEmpty()) {
                    result = persionList;
                } else {
                    List<BorrowerCompleteDetails> filteredList = new ArrayList<>();
                    for (BorrowerCompleteDetails row : persionList) {
                        // For example, query "ra" matches any name containing "RA" in any case
                        // after both sides are lowercased, and query "98" matches a first contact
                        // containing those digits.
                        if (row.getBorrowerDetails().getBorrowerName().toLowerCase().contains(charString.toLowerCase()) || row.getBorrowerDetails().getBorrowerContact().get(0).contains(charString)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The new list replaces the reference, and notifyDataSetChanged then redraws every
                // row.
                mFilteredList = (ArrayList<BorrowerCompleteDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Handles the edit and delete entries of a row's overflow menu for the person it was built
     * with.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        BorrowerCompleteDetails person;

        public MyMenuItemClickListener(BorrowerCompleteDetails person) {
            this.person = person;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Edit clears the list screen through resetAll and then opens the profile editor
                // with the record.
                case R.id.action_edit:
                    ((BorrowerListActivity) mContext).resetAll();
                    Intent intent = new Intent(mContext, ProfileEditActivity.class);
                    intent.putExtra("borrower_complete_details", person);
                    mContext.startActivity(intent);
                    return true;

                // Delete asks for confirmation first; cancel does nothing and keeps the record.
                case R.id.action_delete:
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.want_to_delete_borrower));
                    alertDialogBuilder.setIcon(R.drawable.ic_logo);
                    alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by borrower id through the activity, then drops the row from
                            // the full list and from the filtered rows on screen, and redraws.
                            Toast.makeText(mContext, "Borrower Deleted", Toast.LENGTH_SHORT).show();
                            ((BorrowerListActivity) mContext).delete(person.getBorrowerDetails().getBorrowerId());
                            // With no filter active both fields hold the same list, so this remove
                            // already takes the row out and the next finds nothing.
                            // List.remove(Object) locates the row through the model's equals.
                            persionList.remove(person);
                            mFilteredList.remove(person);
                            notifyDataSetChanged();

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    return true;
                // Menu ids other than edit and delete are left unhandled and report false.
                default:
            }
            return false;
        }
    }
}
