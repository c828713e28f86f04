/*
 * Shows the signed-in user's borrowers by joining two database branches. Each child of borrowers
 * is read as a BorrowerDetails. Its totals are then fetched once from borrower_total_wasooli under
 * the same key, and the pair is appended to the list the adapter shows. Text typed in the search
 * box goes to the adapter's filter. delete removes a borrower's three branches. The list on screen
 * only grows while the activity lives, because the change, removal and move callbacks do nothing.
 */
package com.aldatix.wasooli.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.adapters.BorrowerListAdapter;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Every borrower of the signed-in user with totals, searchable by name or first number.
 */
public class BorrowerListActivity extends BaseNavigationViewActivity {

    private static final String TAG = "BorrowerListActivity";
    private EditText et_search;
    private BorrowerListAdapter borrowerListAdapter;
    /**
     * This list is handed to the adapter in onCreate, and rows are added to it only in the totals
     * callback.
     */
    private ArrayList<BorrowerCompleteDetails> borrowerList;
    /**
     * Read once in onCreate; every database path below is built from it.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Borrowers");
        mDatabase = getmDatabase();
        userId = getUid();

        borrowerList = new ArrayList<>();
        borrowerListAdapter = new BorrowerListAdapter(this, borrowerList);
        RecyclerView recyclerView = findViewById(R.id.rv_borrowerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(borrowerListAdapter);

        et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed on each change. The empty string that resetAll
                // sets therefore filters with no query.
                borrowerListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called after the adapter is attached, so rows added by the callbacks reach the view.
        getData();
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_borrower_list;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_borrower_list;
    }

    /**
     * Each borrower is listed once its totals have been read.
     */
    private void getData() {
        // onChildAdded fires once for each borrower already stored, then for each one added later
        // while the listener stays attached. Nothing here removes the listener.
        mDatabase.child("users").child(userId).child("borrowers").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final BorrowerDetails borrowerDetails = dataSnapshot.getValue(BorrowerDetails.class);
                // A single read, so totals that change after it are not reflected in this row.
                mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(dataSnapshot.getKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot totals) {
                                // A borrower whose totals key is missing is skipped, so a profile
                                // without totals never appears.
                                if (totals.exists()) {
                                    // Rows are appended in the order the totals reads return, with
                                    // no sorting.
                                    borrowerList.add(new BorrowerCompleteDetails(borrowerDetails, totals.getValue(BorrowerTotalWasooliDetails.class)));
                                    borrowerListAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                            }
                        });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Setting empty text fires the watcher's onTextChanged, which runs the filter again with no
     * query.
     */
    public void resetAll() {
        et_search.setText("");
    }

    /**
     * Removes the borrower's profile, ledger and totals.
     */
    public void delete(String borrowerId) {
        // Three separate removals that do not wait for one another. The row already in
        // borrowerList stays, because onChildRemoved does nothing.
        mDatabase.child("users").child(userId).child("borrowers").child(borrowerId).removeValue();
        mDatabase.child("users").child(userId).child("wasooli").child(borrowerId).removeValue();
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(borrowerId).removeValue();
    }
}
