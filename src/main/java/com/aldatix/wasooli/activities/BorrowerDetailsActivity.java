/*
 * Shows one borrower's loan record from the signed-in user's Firebase Realtime Database tree and
 * lets the user edit its dates and reminder settings. onCreate takes the borrower from the
 * launching Intent and binds the views. Each onResume reads the borrower node and then the loan
 * totals node, rebuilds person from both and fills the views; it also attaches a child listener on
 * the ledger, which onPause detaches. Each edit writes single fields back under
 * users/<uid>/borrowers or borrower_total_wasooli and updates the in-memory person, then
 * updateReminder recomputes the stored reminder date. The action buttons dial a contact, share a
 * payment reminder, export the loaded ledger, or open the transaction and profile-edit screens,
 * and some of them also show an interstitial ad.
 */
package com.aldatix.wasooli.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.aldatix.wasooli.GlideApp;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.adapters.BorrowerTransactionAdapter;
import com.aldatix.wasooli.csv.FileUtils;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.aldatix.wasooli.utils.Utility;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BorrowerDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to ActivityCompat.requestPermissions when storage access is asked for in
     * checkforpermission.
     */
    private final static int RECORD_REQUEST_CODE = 111;
    ImageView profile_image;
    TextView name, total_amt, paid_amt, pending_amt, no_of_days, due_date_text;
    TextView loan_date_text;
    TextView due_date;
    ToggleButton tb_autoReminder;
    TextView loan_date;
    private LinearLayout ll_call, ll_reminder, ll_download, ll_share, ll_transaction;
    LinearLayout ll_transactions;
    /**
     * Starts as the object from the launching Intent. getLoanData replaces it with a fresh one
     * built from the two database reads, and every later read and write for this borrower goes
     * through it.
     */
    private BorrowerCompleteDetails person;
    private String loanDate;
    /**
     * Holds the due date as setData loaded it, in dd/MM/yyyy form. selectDate changes only
     * person's copy, so updateReminder can compare the two and detect a newly picked due date.
     */
    private String dueDate;
    private double totalPaid;
    private double totalLoan;
    private String interestRate;
    private String userId;
    private InterstitialAd mInterstitialAd;
    private BorrowerTransactionAdapter borrowerTransactionAdapter;

    private RecyclerView rv_borrowerTransactionList;
    /**
     * The adapter is given this same list object, so clearing or adding here and then calling
     * notifyDataSetChanged is how the RecyclerView is refreshed.
     */
    private List<WasooliDetails> wasooliDetailsList;
    private ImageView iv_edit;

    /**
     * Today's date, used only to preselect the day in both date pickers.
     */
    private int mYear, mMonth, mDay;

    private UserData appData;
    private TextView interest_rate;
    /**
     * Values the reminder dialog works on. showReminderDialog seeds them from the stored settings,
     * the dropdown picks overwrite them, and updateReminderOrderType writes them out.
     */
    private String reminderOrder = "";
    private String reminderType = "";
    private ChildEventListener childEventListener;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrower_details);
        userId = getUid();
        mDatabase = getmDatabase();

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        // Precondition: the Intent must carry a BorrowerCompleteDetails under this key, because
        // onResume reads the borrower id from it before any database data has arrived.
        person = (BorrowerCompleteDetails) getIntent().getSerializableExtra("borrower_complete_details");
        wasooliDetailsList = new ArrayList<>();
        // init must run here, before the first onResume, because getTransactionData uses the
        // adapter and the ll_transactions view that it sets up.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume shows the changes made in ProfileEditActivity or
        // TransactionActivity when the user returns. Only the borrower id is taken from the
        // current person.
        getBorrowerData(person.getBorrowerDetails().getBorrowerId());
        // The listener is attached in onResume and detached in onPause, so childEventListener is
        // always set when onPause runs.
        getTransactionData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ledger listener is added again, on an emptied list, by the next resume.
        mDatabase.child("users").child(userId).child("wasooli").child(person.getBorrowerDetails().getBorrowerId()).removeEventListener(childEventListener);
    }

    private void showVideoAd() {
        // Shows the ad only if the load started in onCreate has finished. Otherwise the tap just
        // logs, and the action it came with runs normally.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void setData() {
        // Copies the loan fields out of the freshly built person. Because dueDate is set here from
        // the stored value, a later updateReminder treats that value as the unchanged baseline.
        totalLoan = person.getWasooliDetails().getLoanAmount();
        interestRate = person.getWasooliDetails().getInterestPer();
        totalPaid = person.getWasooliDetails().getTotalPaid();
        loanDate = person.getWasooliDetails().getLoanDate();
        dueDate = person.getWasooliDetails().getDueDate();
        setView();
    }

    public void init() {
        profile_image = findViewById(R.id.profile_image);
        iv_edit = findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(this);
        name = findViewById(R.id.name);
        total_amt = findViewById(R.id.total_amt);
        paid_amt = findViewById(R.id.paid_amt);
        interest_rate = findViewById(R.id.interest_rate);
        pending_amt = findViewById(R.id.pending_amt);
        no_of_days = findViewById(R.id.no_of_days);
        loan_date_text = findViewById(R.id.loan_date_text);
        loan_date = findViewById(R.id.loan_date);
        loan_date.setOnClickListener(this);
        due_date_text = findViewById(R.id.due_date_text);
        due_date = findViewById(R.id.due_date);
        due_date.setOnClickListener(this);

        ll_call = findViewById(R.id.ll_call);
        ll_call.setOnClickListener(this);
        ll_reminder = findViewById(R.id.ll_reminder);
        ll_reminder.setOnClickListener(this);
        ll_download = findViewById(R.id.ll_download);
        ll_download.setOnClickListener(this);

        ll_share = findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        ll_transaction = findViewById(R.id.ll_transaction);
        ll_transaction.setOnClickListener(this);

        tb_autoReminder = findViewById(R.id.tb_autoReminder);

        ll_transactions = findViewById(R.id.ll_transactions);
        // Stays hidden until the ledger listener delivers at least one entry.
        ll_transactions.setVisibility(View.GONE);
        rv_borrowerTransactionList = findViewById(R.id.rv_borrowerTransactionList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_borrowerTransactionList.setLayoutManager(layoutManager);

        borrowerTransactionAdapter = new BorrowerTransactionAdapter(wasooliDetailsList, this);
        rv_borrowerTransactionList.setAdapter(borrowerTransactionAdapter);
    }

    public void setView() {
        name.setText(person.getBorrowerDetails().getBorrowerName());
        // Amounts are doubles, so they show with a decimal, for example 5000 shows as 5000.0.
        total_amt.setText(getResources().getString(R.string.loan_amount) + " : " + totalLoan);
        paid_amt.setText(getResources().getString(R.string.paid) + " : " + totalPaid);
        interest_rate.setText(getString(R.string.interest_rate, interestRate, "%"));
        // set profile pic
        GlideApp
                .with(this)
                .load(person.getBorrowerDetails().borrowerProfileImage)
                .override(200, 200)
                .placeholder(R.drawable.avatar_icon)
                .error(R.drawable.avatar_icon)
                .circleCrop()
                .into(profile_image);

        // Stored dates use dd/MM/yyyy and are shown as dd MMM,yyyy. A value that fails to parse
        // shows as an empty label.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM,yyyy");
        String date = "";
        try {
            date = format.format(new SimpleDateFormat("dd/MM/yyyy").parse(loanDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loan_date.setText(date);
        try {
            // The date variable still holds the loan date at this point, so the catch below must
            // reset it to "". Otherwise an unparseable due date would show the loan date in its
            // place.
            date = format.format(new SimpleDateFormat("dd/MM/yyyy").parse(dueDate));
        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }
        due_date.setText(date);

        // Pending is loan minus paid, for example 5000.0 - 1200.0 gives 3800.0. No lower bound is
        // applied, so overpayment shows a negative value.
        double pend_amt = totalLoan - totalPaid;
        pending_amt.setText(getResources().getString(R.string.pending_loan) + " : " + pend_amt);

        // The count comes from Utility.dateDiff on the stored due date. The colour below depends
        // only on Utility.beforeDate: true gives the green style, anything else the red one.
        String noOfDays = "" + Utility.dateDiff(dueDate);
        if (Utility.beforeDate(dueDate)) {
            no_of_days.setTextColor(Color.GREEN);
            no_of_days.setBackground(getResources().getDrawable(R.drawable.round_border_green));
        } else {
            no_of_days.setTextColor(Color.RED);
            no_of_days.setBackground(getResources().getDrawable(R.drawable.round_border));
        }
        // Only a count of exactly 1 takes the singular, so 0 shows "0 days" and 1 shows "1 day".
        if (Integer.valueOf(noOfDays) == 1) {
            no_of_days.setText(noOfDays + " day");
        } else {
            no_of_days.setText(noOfDays + " days");
        }

        loan_date_text.setText(getResources().getString(R.string.loan_date));
        due_date_text.setText(getResources().getString(R.string.due_date));
        // The switch state comes from the loaded borrower node, so it reflects the database value
        // after each resume.
        tb_autoReminder.setChecked(person.getBorrowerDetails().isBorrowerReminder());

        // A change writes borrowerReminder to the database and also to the local copy, which the
        // ll_reminder click checks. Turning it on opens the dialog right away so the reminder can
        // be set up.
        tb_autoReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mDatabase.child("users").child(userId)
                    .child("borrowers").child(person.getBorrowerDetails().getBorrowerId())
                    .child("borrowerReminder").setValue(tb_autoReminder.isChecked());

            person.getBorrowerDetails().setBorrowerReminder(isChecked);
            if (isChecked) {
                showReminderDialog();
            }
        });
    }


    private void getTransactionData() {
        // A newly attached ChildEventListener gets onChildAdded for every existing child before
        // any new ones. Emptying the list first keeps a resume from showing every entry twice.
        wasooliDetailsList.clear();
        borrowerTransactionAdapter.notifyDataSetChanged();
        ll_transactions.setVisibility(View.GONE);
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    Log.d("OrderList", "onChildAdded: " + dataSnapshot.getKey());
                    if (dataSnapshot.exists()) {
                        WasooliDetails wasooliDetails = dataSnapshot.getValue(WasooliDetails.class);
                        if (wasooliDetails != null) {
                            ll_transactions.setVisibility(View.VISIBLE);
                            wasooliDetailsList.add(wasooliDetails);
                            // The list is re-sorted after every add, so the adapter always shows
                            // the entries in the order of the dates they hold. The item is added
                            // before sorting, so if the sort throws (an unparseable date), the item
                            // stays in the list without a refresh.
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                            // Compares the parsed transaction dates in ascending order, so the
                            // earliest entry comes first. ParseException is wrapped because a
                            // Comparator can't throw a checked exception, and the outer catch logs
                            // it.
                            Collections.sort(wasooliDetailsList, (o1, o2) -> {
                                try {
                                    return format.parse(o1.getTransactionDate()).compareTo(format.parse(o2.getTransactionDate()));
                                } catch (ParseException e) {
                                    throw new IllegalArgumentException(e);
                                }
                            });
                            borrowerTransactionAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Log.d("OrderList", "onChildAdded: " + e);
                }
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
        };
        // Ledger entries for this borrower live under users/<uid>/wasooli/<borrowerId>, one child
        // per transaction.
        mDatabase.child("users").child(userId).child("wasooli").child(person.getBorrowerDetails().getBorrowerId()).addChildEventListener(childEventListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loan_date:
                // The ad is requested as soon as the picker opens, not after a date is chosen.
                selectLoanDate();
                showVideoAd();
                break;

            case R.id.due_date:
                selectDate();
                showVideoAd();
                break;

            case R.id.iv_edit:
                editProfile();
                showVideoAd();
                break;


            case R.id.ll_reminder:
                // Reads the local reminder flag, which the toggle listener keeps in step with the
                // switch. With reminders off, the user gets a toast and the dialog stays closed.
                if (person.getBorrowerDetails().isBorrowerReminder()) {
                    showReminderDialog();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.enable_reminder), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_call:
                showCallDialog();
                break;

            case R.id.ll_download:
                checkforpermission();
                break;
            case R.id.ll_share:
                appData = UserData.getInstance(BorrowerDetailsActivity.this, "APP_INFO");
                // The amount is loan minus paid, taken from person, so it matches the values from
                // the last completed read. The currency symbol is read from the APP_INFO
                // preferences each time.
                shareText("Manual Reminder", "Hello " + person.getBorrowerDetails().getBorrowerName()
                        + ", Please pay the outstanding loan amount of " + appData.getString("default_currency_symbol")
                        + " " + (person.getWasooliDetails().getLoanAmount() - person.getWasooliDetails().getTotalPaid())
                        + "\n"
                        + "Alert sent from Wasooli - Loan Tracker https://loan-tracker.example/app ");
                showVideoAd();
                break;
            case R.id.ll_transaction:
                Intent intent = new Intent(this, TransactionActivity.class);
                // Passes the current person, which after the resume reads is the rebuilt object
                // rather than the one from the launching Intent.
                intent.putExtra("borrower_complete_details", person);
                startActivity(intent);
                break;
        }
    }

    private void selectDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);



        // The picker opens on today's date, whatever the stored due date is.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM,yyyy");
                    // The month from the picker is zero-based, hence the +1. No zero padding is
                    // added, so day 5 of month index 2 becomes "5/3/" plus the year, which
                    // dd/MM/yyyy parsing still reads back.
                    String newDueDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    // The due date is stored on the loan totals node, not on the borrower node.
                    mDatabase.child("users").child(userId)
                            .child("borrower_total_wasooli").child(person.getBorrowerDetails().getBorrowerId()).child("dueDate").setValue(newDueDate);
                    person.getWasooliDetails().setDueDate(newDueDate);
                    // updateReminder reads the due date from person, so setDueDate must run before
                    // it or the reminder date is computed from the old due date. The dueDate field
                    // keeps the loaded due date, so updateReminder sees that it changed.
                    updateReminder();

                    SimpleDateFormat storedFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String displayDate = "";
                    try {
                        displayDate = displayFormat.format(storedFormat.parse(newDueDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    due_date.setText(displayDate);
                }, mYear, mMonth, mDay);
        Calendar calendar = Calendar.getInstance();
        // The range starts one day from now, so today and earlier days can't be picked as a due
        // date.
        calendar.add(Calendar.DATE, 1);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // allow due dates up to about five years ahead
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis() + 157784760000L);
        datePickerDialog.show();
    }


    private void selectLoanDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);



        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM,yyyy");
                    // Unlike selectDate, this assigns the loanDate field directly, so the field
                    // and person's copy stay equal.
                    loanDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    mDatabase.child("users").child(userId)
                            .child("borrower_total_wasooli").child(person.getBorrowerDetails().getBorrowerId()).child("loanDate").setValue(loanDate);
                    person.getWasooliDetails().setLoanDate(loanDate);
                    // The reminder date depends only on the due date, so this call writes the
                    // unchanged reminder date and days again. It sets the SMS flag only if a due
                    // date was picked earlier on this screen.
                    updateReminder();
                    SimpleDateFormat storedFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String displayDate = "";
                    try {
                        displayDate = displayFormat.format(storedFormat.parse(loanDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    loan_date.setText(displayDate);
                }, mYear, mMonth, mDay);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        // The latest selectable loan date is one day from now.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // allow loan dates up to about five years back
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 157784760000L);
        datePickerDialog.show();
    }


    // share reminder using share button
    public void shareText(String subject, String body) {
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Opens the system chooser so the user picks which app sends the subject and body.
        startActivity(Intent.createChooser(txtIntent, "Manual Reminder"));
    }

    /**
     * Adds the permission to permissionsList when it isn't granted. Returns false only when it
     * isn't granted and the system reports no rationale to show. It returns true when granted, or
     * when not granted but a rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    void checkforpermission() {
        // permissionsList collects every storage permission not yet granted. permissionsNeeded
        // names those for which addPermission returned false.
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ_EXTERNAL_STORAGE");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
        // The export runs from here only when both storage permissions are already granted. In
        // every other case the method ends after showing a dialog or asking for permissions.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    // Need Rationale
                    String message = "You need to grant Read and Write access to External Storage.";
                    showMessageOKCancel(message,
                            (dialog, which) -> ActivityCompat.requestPermissions(BorrowerDetailsActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                                    RECORD_REQUEST_CODE));
                }
                return;
            }
            // Reached when some permissions are missing and addPermission returned true for each
            // of them. The request covers everything in permissionsList.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    RECORD_REQUEST_CODE);
            return;
        } else {
            exportWasooli();
        }
    }

    private void editProfile() {
        Intent intent = new Intent(this, ProfileEditActivity.class);
        // Passes person so the edit screen starts from the current values. This screen reloads
        // them from the database on return.
        intent.putExtra("borrower_complete_details", person);
        startActivity(intent);
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(BorrowerDetailsActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    public void showReminderDialog() {
        final Dialog dialog = new Dialog(BorrowerDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_dialog_layout);
        // Stretches the dialog to the full screen width, since a titleless Dialog otherwise wraps
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button bt_submit = dialog.findViewById(R.id.bt_submit);
        MaterialEditText et_days = dialog.findViewById(R.id.et_days);
        MaterialBetterSpinner et_reminderOrder = dialog.findViewById(R.id.spinner);
        MaterialBetterSpinner s_reminderType = dialog.findViewById(R.id.s_reminderType);

        // The stored day count is shown as text, so 0 shows as "0" and must be changed before
        // submit passes.
        et_days.setText(person.getBorrowerDetails().getBorrowerReminderDays() + "");

        // With no stored order the order field can't be tapped until a reminder type is chosen,
        // and its dropdown starts with the empty list set up below.
        if (!person.getBorrowerDetails().getBorrowerReminderOrder().isEmpty()) {
            et_reminderOrder.setText(person.getBorrowerDetails().getBorrowerReminderOrder(), false);
        } else et_reminderOrder.setClickable(false);

        s_reminderType.setText(person.getBorrowerDetails().getBorrowerReminderType(), false);
        // Submitting without a new pick keeps the stored type and order.
        reminderType = person.getBorrowerDetails().getBorrowerReminderType();
        reminderOrder = person.getBorrowerDetails().getBorrowerReminderOrder();

        // The type dropdown offers the reminder_type array. The order dropdown is filled only
        // after a type is picked.
        String[] reminderTypes = getResources().getStringArray(R.array.reminder_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BorrowerDetailsActivity.this,
                android.R.layout.simple_spinner_item, reminderTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_reminderType.setAdapter(adapter);

        String[] reminder = {};

        ArrayAdapter<String> ReminderOrder = new ArrayAdapter<String>(BorrowerDetailsActivity.this,
                android.R.layout.simple_spinner_item, reminder);
        ReminderOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        et_reminderOrder.setAdapter(ReminderOrder);


        s_reminderType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                reminderType = adapter.getItemAtPosition(position).toString();
                String[] reminder = {};
                // "Only" and "Every" each load their own order list. Any other type leaves the
                // order dropdown empty. Picking "Every" also clears the order text, so a fresh
                // order must be chosen before submit.
                switch (reminderType) {
                    case "Only":
                        reminder = getResources().getStringArray(R.array.reminder_order_only);
                        break;
                    case "Every":
                        et_reminderOrder.setText("");
                        reminder = getResources().getStringArray(R.array.reminder_order_every);
                        break;
                }

                ArrayAdapter<String> ReminderOrder = new ArrayAdapter<>(BorrowerDetailsActivity.this,
                        android.R.layout.simple_spinner_item, reminder);
                ReminderOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                et_reminderOrder.setAdapter(ReminderOrder);
                et_reminderOrder.setClickable(true);
                // The order pick listener is installed only here, so an order can be picked only
                // after a type has been chosen in this dialog.
                et_reminderOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        reminderOrder = adapter.getItemAtPosition(position).toString();
                    }
                });
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit checks the type text, then the order text, then the day count. The day
                // count must be present and above zero, and the first failing check shows a toast
                // and keeps the dialog open.
                if (TextUtils.isEmpty(s_reminderType.getText())) {
                    Toast.makeText(BorrowerDetailsActivity.this, "Please select reminder type.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_reminderOrder.getText())) {
                    Toast.makeText(BorrowerDetailsActivity.this, "Please select reminder order.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_days.getText())) {
                    Toast.makeText(BorrowerDetailsActivity.this, "Please enter days.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Integer.valueOf(et_days.getText().toString()) <= 0) {
                    Toast.makeText(BorrowerDetailsActivity.this, "Enter vaild reminder days", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The days are set on person before updateReminderOrderType because updateReminder
                // reads the day count from person when it computes and writes the reminder date.
                person.getBorrowerDetails().setBorrowerReminderDays(Integer.parseInt(et_days.getText().toString()));
                // The order and type written come from the reminderOrder and reminderType fields:
                // the stored values, or the dropdown picks made in this dialog.
                updateReminderOrderType();

                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void updateReminderOrderType() {
        // The order must be set on person before updateReminder runs, because that method picks
        // After or Before from person's stored order.
        person.getBorrowerDetails().setBorrowerReminderOrder(reminderOrder);
        // Each setting is a separate field write under users/<uid>/borrowers/<borrowerId>, so
        // these writes don't happen as one atomic update.
        mDatabase.child("users").child(userId)
                .child("borrowers").child(person.getBorrowerDetails().getBorrowerId()).child("borrowerReminderOrder").setValue(person.getBorrowerDetails().getBorrowerReminderOrder());

        person.getBorrowerDetails().setBorrowerReminderType(reminderType);
        mDatabase.child("users").child(userId)
                .child("borrowers").child(person.getBorrowerDetails().getBorrowerId()).child("borrowerReminderType").setValue(person.getBorrowerDetails().getBorrowerReminderType());
        // update reminder date value
        updateReminder();
    }

    /**
     * The reminder date stays "" unless the reminder order is "After" or "Before", compared
     * ignoring case; "Before" counts the days back from the due date. The date and the days are
     * written either way.
     */
    private void updateReminder() {
        // If the due date fails to parse, date stays null and is still passed to Utility.getDate
        // in the After and Before branches.
        Date date = null;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(person.getWasooliDetails().getDueDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String reminderDate = "";
        // The day count is passed unchanged for After and negated for Before. For example, 3 days
        // gives Utility.getDate(date, 3) or Utility.getDate(date, -3), and the result is formatted
        // back to dd/MM/yyyy.
        if (person.getBorrowerDetails().getBorrowerReminderOrder().equalsIgnoreCase("After")) {
            reminderDate = new SimpleDateFormat("dd/MM/yyyy").format(Utility.getDate(date, person.getBorrowerDetails().getBorrowerReminderDays()));

        } else if (person.getBorrowerDetails().getBorrowerReminderOrder().equalsIgnoreCase("Before")) {
            reminderDate = new SimpleDateFormat("dd/MM/yyyy").format(Utility.getDate(date, -person.getBorrowerDetails().getBorrowerReminderDays()));
        }
        person.getBorrowerDetails().setBorrowerReminderDate(reminderDate);
        // The date is written even when it is "", so an order other than After or Before clears
        // any earlier reminder date in the database.
        mDatabase.child("users").child(userId).child("borrowers")
                .child(person.getBorrowerDetails().getBorrowerId()).child("borrowerReminderDate").setValue(person.getBorrowerDetails().getBorrowerReminderDate());

        mDatabase.child("users").child(userId).child("borrowers")
                .child(person.getBorrowerDetails().getBorrowerId()).child("borrowerReminderDays").setValue(person.getBorrowerDetails().getBorrowerReminderDays());

        // borrowerSmsSendStatus is set to true only when the due date loaded into the dueDate field
        // differs from the due date held in person, that is after a new due date is picked.
        if (!dueDate.equalsIgnoreCase(person.getWasooliDetails().getDueDate())) {
            // The flag is only ever set to true here. Nothing on this screen writes it back to
            // false.
            mDatabase.child("users").child(userId).child("borrowers")
                    .child(person.getBorrowerDetails().getBorrowerId()).child("borrowerSmsSendStatus").setValue(true);
        }
    }

    public void showCallDialog() {
        final Dialog dialog = new Dialog(BorrowerDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_dialog_layout);

        // Each entry of the borrower's contact list becomes one row, shown with the
        // contact_list_item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.contact_list_item, person.getBorrowerDetails().getBorrowerContact());
        ListView listView = dialog.findViewById(R.id.lv_contactList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DIAL opens the dialer with the number filled in but doesn't place the
                // call. The dialog stays open behind it.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + person.getBorrowerDetails().getBorrowerContact().get(position)));
                startActivity(callIntent);
            }
        });

        dialog.show();
    }

    private void getBorrowerData(String borrowerId) {
        // Both reads use single-value listeners, so they fire once per resume and need no removal
        // in onPause.
        ValueEventListener borrowerValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        BorrowerDetails borrowerDetails = dataSnapshot.getValue(BorrowerDetails.class);
                        // A missing or unmappable borrower node stops the chain here, and the
                        // screen keeps whatever it showed before.
                        if (borrowerDetails != null) {
                            getLoanData(borrowerDetails);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BorrowerDetails", "onDataChange: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabase.child("users").child(userId)
                .child("borrowers").child(borrowerId)
                .addListenerForSingleValueEvent(borrowerValueEventListener);
    }

    /**
     * Second step of the resume chain. It runs only after the borrower node has arrived, so both
     * halves of person come from the same resume.
     */
    private void getLoanData(BorrowerDetails borrowerDetails) {
        ValueEventListener loanValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = dataSnapshot.getValue(BorrowerTotalWasooliDetails.class);
                        if (borrowerTotalWasooliDetails != null) {
                            // Replacing person here is what refreshes every later action on this
                            // screen with the latest stored values.
                            person = new BorrowerCompleteDetails(borrowerDetails, borrowerTotalWasooliDetails);
                            // setData also sets up the switch again. Any read error is caught
                            // below and only logged, leaving the old values on screen.
                            setData();
                        }
                    }
                } catch (Exception e) {
                    Log.d("BorrowerDetails", "onDataChange: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mDatabase.child("users").child(userId)
                .child("borrower_total_wasooli").child(borrowerDetails.getBorrowerId())
                .addListenerForSingleValueEvent(loanValueEventListener);
    }

    private void exportWasooli() {
        // The name is the borrower name plus Date.toString(), which includes spaces and colons,
        // for example "Name_Mon Jan 01 10:00:00 GMT …".
        String fileName = person.getBorrowerDetails().getBorrowerName() + "_" + new Date();
        // Exports whatever ledger entries the child listener has delivered so far, in their sorted
        // order. The success or failure toast follows the boolean FileUtils returns.
        boolean isSuccess = FileUtils.exportWasooli(this, wasooliDetailsList, fileName);
        if (isSuccess) {
            showToast(R.string.export_succeeded);
        } else {
            showToast(R.string.export_failed);
        }
    }

    private void showToast(int messageID) {
        // Takes a string resource id, which Toast resolves to its text itself.
        Toast.makeText(this, messageID, Toast.LENGTH_SHORT).show();
    }
}
