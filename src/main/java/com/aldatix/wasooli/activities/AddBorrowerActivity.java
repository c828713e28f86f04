/*
 * Collects a new borrower's personal details, up to three phone numbers, a loan and optional
 * reminder settings, then saves them to a Firebase Realtime Database under the signed-in user's
 * node. Text watchers and date pickers keep three read-only fields in step: monthly interest from
 * amount and rate, tenure in months from the two dates, and total due from all three. On submit,
 * submitPost reads every field, validates in a fixed order and stops at the first failure. It then
 * checks whether the primary number already exists as a borrower key before storeData writes three
 * records keyed by that number. Contact, storage and camera permissions are requested at runtime,
 * and picked contacts and images come back through onActivityResult, which fills the form or the
 * avatar.
 */
package com.aldatix.wasooli.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.aldatix.wasooli.GlideApp;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.utils.SelectImage;
import com.aldatix.wasooli.utils.Utility;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AddBorrowerActivity extends BaseNavigationViewActivity implements View.OnClickListener {
    private static final String TAG = "AddBorrowerActivity";
    /**
     * Error text set on a field that is left empty.
     */
    private static final String REQUIRED = "Required";
    MaterialEditText et_days;
    TextView badge;
    MaterialBetterSpinner s_reminderType, s_reminderOrder;
    private int mYear, mMonth, mDay;
    List<String> contactList;
    ToggleButton tb_autoReminder;
    String dayName;
    ImageView iv_addMoreContact, iv_closeContact1, iv_closeContact2;
    ImageView profile_image;
    TextView personal_details, loan_details, auto_reminder, sms_send_text;
    EditText borrower_name, contact_no, contact_no1, contact_no2;
    EditText address, loan_amt, intrest_per, intrest_month;
    EditText loan_given_date, due_date, due_total, tenure, comments, email_id;
    TextView days_text, duedate_text;
    /**
     * Loan and due dates as the pickers build them, day/month/year with no zero padding (for
     * example 5/3/2024); these, not the displayed text, are parsed for tenure and comparisons and
     * are what storeData saves.
     */
    String var_loan_given_date, var_due_date;
    Button create, reset;
    LinearLayout ll_addMore;
    RelativeLayout rl_contact_layout1, rl_contact_layout2;
    public DatabaseReference mDatabase;
    private String userId;
    private String borrowerName;
    private String contactNo;
    private String borrowerAddress;
    private String loanAmt;
    private String intrestRate;
    private String intrestAmt;
    private String loanGivenDate;
    private String dueDate;
    private String dueTotal;
    private String Tenure;
    private String comment;
    private String emailId;
    /**
     * Set to 1 when the existence check finds the primary number already stored as a borrower.
     */
    private int count = 0;
    /**
     * Today's date moved on by one month via Utility.getNextMonthDate, formatted dd/MM/yyyy in
     * onCreate and saved with the borrower's totals.
     */
    private String interestDate;
    private ChildEventListener childEventListener;
    private String currentDate;
    /**
     * Parsed forms of the two date strings, refreshed by monthsBetweenLoanDates and again by
     * submitPost before the due-after-loan check.
     */
    private Date dueDt, loanGiveDt;

    /**
     * Chosen spinner values; an empty string means nothing is chosen and fails the reminder checks
     * in submitPost.
     */
    private String reminderType = "", reminderOrder = "";
    boolean autoReminder;
    private LinearLayout ll_reminder;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Reminder day count as typed; forced to "0" when auto reminder is off so storeData can parse
     * it.
     */
    private String days;
    /**
     * Computed in submitPost from the due date and day count, or reset to empty when reminders are
     * off.
     */
    private String reminderDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        interestDate = dateFormat.format(Utility.getNextMonthDate(today, 1));
        // Database root and user id come from inherited helpers and are reused for every read and
        // write path below.
        mDatabase = getmDatabase();
        userId = getUid();
        setTitle("Add Borrower");
        // The interstitial starts loading here so it can be ready by the time storeData calls
        // showVideoAd; until it loads, isLoaded stays false and no ad is shown.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // init must run before the SelectImage below and before setView, since it looks up
        // profile_image and the labels those use.
        init();
        // Set here as well, so a camera or gallery result that reaches a recreated screen finds it.
        selectImage = new SelectImage(this, this, profile_image);
        setView();
    }

    /**
     * Gallery paths whose trimmed length is this many characters or fewer are refused in
     * onActivityResult.
     */
    public static final int IMG_LENTH_CHECK = 10;
    public static final int REQUEST_CODE_CAMERA = 101;
    /**
     * Request code for the storage and camera permission request made by checkforpermission.
     */
    public static final int RECORD_REQUEST_CODE = 111;
    File fileImage = null;
    /**
     * Path of the chosen or captured avatar; stays empty when no image is picked and is saved as
     * it stands.
     */
    private String imagepath = "";

    @Override
    public void onBackPressed() {
        // Restarts the dashboard in a fresh task, with no animation, so back from here never
        // returns to screens stacked before this one.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }


    /**
     * Request codes for the contact picker result and the contacts permission result; both are 1
     * but arrive through different callbacks, so they do not collide.
     */
    private static final int RESULT_PICK_CONTACT = 1;
    private static final int PERMISSION_REQUEST_CONTACT = 1;

    /**
     * Opens the contact picker, first securing READ_CONTACTS on API 23 and above; below that,
     * permissions are granted at install so the picker opens at once.
     */
    public void askForContactPermission(View view) {
        if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                // When the user has denied once before, a dialog explains the need and the request
                // is made only after it is dismissed, by OK or otherwise.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    // First request, or "don't ask again" already set: the request goes out
                    // directly, and in the latter case the system answers with a denial without
                    // showing anything.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_CONTACT);
                }

            } else {
                get_contact();
            }
        } else {
            get_contact();
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only the contacts request code is acted on; a grant opens the picker so the user need
        // not tap again, while a denial or an empty result from a cancelled request shows a toast.
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We can now safely use the API we requested access to
                    get_contact();
                } else {
                    // Permission was denied, so tell the user that the feature is unavailable
                    Toast.makeText(this, "No Permissions ", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Picks a phone-number row rather than a whole contact, so the returned URI points at one
     * number together with its contact's display name.
     */
    public void get_contact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, RESULT_PICK_CONTACT);
    }


    /**
     * Reads the first row of the picked phone entry and fills the name and primary number; any
     * failure, such as a null URI or cursor, is caught and printed, leaving both fields as they
     * were.
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            // All whitespace is stripped from the number, so "12 34 56" becomes "123456" before it
            // reaches the field and later validation.
            String phoneNumber = cursor.getString(phoneIndex).replaceAll("\\s", "");
            String name = cursor.getString(nameIndex);
            cursor.close();
            borrower_name.setText(name);
            contact_no.setText(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a date picker for the due date, opening on today and limited from tomorrow up to about
     * five years ahead.
     */
    private void selectDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        @SuppressLint("SimpleDateFormat") DateFormat targetFormat = new SimpleDateFormat("dd MMM,yyyy E", Locale.US);
                        String formattedDate = "";
                        // Builds d/M/yyyy without padding, with the month taken from the
                        // zero-based picker value plus one, so March 5 gives 5/3/2024; the
                        // dd/MM/yyyy parser accepts single digits, and the date is shown as, for
                        // example, 05 Mar,2024 Tue.
                        var_due_date = dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year;
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                        try {
                            Date date = inFormat.parse(var_due_date);

                            formattedDate = targetFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // If parsing failed, the field gets an empty string, which submitPost
                        // treats as a missing due date.
                        due_date.setText(formattedDate);
                        // Tenure and total due are recomputed at once; they stay at zero months
                        // and the bare principal until both dates are set.
                        calculateTenure();

                    }
                }, mYear, mMonth, mDay);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        long minDate = mCalendar.getTimeInMillis();
        // 157784760000 ms is 1826.2125 days, five years of 365.2425 days, added to tomorrow at the
        // current time to get the latest selectable date.
        long maxDate = minDate + 157784760000L; //5 year in milliseconds approx
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }


    /**
     * Same picker for the loan date, mirrored: the latest choice is tomorrow and the earliest
     * about five years before that.
     */
    private void selectLoanDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        @SuppressLint("SimpleDateFormat") DateFormat targetFormat = new SimpleDateFormat("dd MMM,yyyy E", Locale.US);
                        String formattedDate = "";
                        // Kept in the same unpadded d/M/yyyy form as the due date, so both parse
                        // the same way.
                        var_loan_given_date = dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year;
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        try {
                            Date date = inFormat.parse(var_loan_given_date);
                            formattedDate = targetFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        loan_given_date.setText(formattedDate);
                        calculateTenure();
                    }
                }, mYear, mMonth, mDay);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DAY_OF_MONTH, 1); // Adding 1 day
        long maxDate = mCalendar.getTimeInMillis();
        long minDate = maxDate - 157784760000L; //5 year in milliseconds approx
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.show();
    }


    /**
     * Binds every view, wires clicks and text watchers, and sets the starting state: extra number
     * rows hidden, derived fields unfocusable, reminder spinners reset.
     */
    public void init() {
        final Window window = getWindow();
        // Keeps the keyboard from opening on its own when the screen appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        create = (Button) findViewById(R.id.create);
        create.setOnClickListener(this);
        reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(this);

        profile_image = (ImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);
        personal_details = (TextView) findViewById(R.id.personal_details);
        loan_details = (TextView) findViewById(R.id.loan_details);
        auto_reminder = (TextView) findViewById(R.id.auto_reminder);
        sms_send_text = (TextView) findViewById(R.id.sms_send_text);
        borrower_name = (EditText) findViewById(R.id.borrower_name);
        contact_no = (EditText) findViewById(R.id.contact_no);
        iv_addMoreContact = (ImageView) findViewById(R.id.iv_addMoreContact);
        iv_addMoreContact.setOnClickListener(this);
        contact_no1 = (EditText) findViewById(R.id.contact_no1);
        iv_closeContact1 = (ImageView) findViewById(R.id.iv_closeContact1);
        iv_closeContact1.setOnClickListener(this);
        rl_contact_layout1 = (RelativeLayout) findViewById(R.id.rl_contact_layout1);
        // Both extra number rows start hidden; addView reveals them one at a time.
        rl_contact_layout1.setVisibility(View.GONE);
        contact_no2 = (EditText) findViewById(R.id.contact_no2);
        iv_closeContact2 = (ImageView) findViewById(R.id.iv_closeContact2);
        iv_closeContact2.setOnClickListener(this);
        rl_contact_layout2 = (RelativeLayout) findViewById(R.id.rl_contact_layout2);
        rl_contact_layout2.setVisibility(View.GONE);
        email_id = (EditText) findViewById(R.id.email_id);
        address = (EditText) findViewById(R.id.address);
        loan_amt = (EditText) findViewById(R.id.loan_amt);
        // Each edit of the amount recomputes interest first and then the total, since
        // calculateTotalLoanAmount reads the interest field that calculateInterestAmount has just
        // written.
        loan_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateInterestAmount();
                calculateTotalLoanAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        intrest_per = (EditText) findViewById(R.id.intrest_per);
        // The rate watcher works the same way; when calculateInterestAmount clears a rate over 60,
        // that setText fires this watcher again with an empty rate, which blanks the interest and
        // resets the total to the principal.
        intrest_per.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateInterestAmount();
                calculateTotalLoanAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        intrest_month = (EditText) findViewById(R.id.intrest_month);
        // Interest, total and tenure are filled only by the calculations, so they are made
        // unfocusable to keep users from typing into them.
        intrest_month.setFocusable(false);
        loan_given_date = (EditText) findViewById(R.id.loan_given_date);
        loan_given_date.setOnClickListener(this);
        due_date = (EditText) findViewById(R.id.due_date);
        due_date.setOnClickListener(this);
        due_total = (EditText) findViewById(R.id.due_total);
        due_total.setFocusable(false);
        tenure = (EditText) findViewById(R.id.tenure);
        tenure.setFocusable(false);
        comments = (EditText) findViewById(R.id.comments);

        s_reminderType = (MaterialBetterSpinner) findViewById(R.id.s_reminderType);
        et_days = (MaterialEditText) findViewById(R.id.et_days);
        s_reminderOrder = (MaterialBetterSpinner) findViewById(R.id.s_reminderOrder);
        // The order spinner stays unfocusable until a reminder type is chosen, because its list
        // depends on the type.
        s_reminderOrder.setFocusable(false);

        tb_autoReminder = (ToggleButton) findViewById(R.id.tb_autoReminder);
        ll_reminder = (LinearLayout) findViewById(R.id.ll_reminder);
        // Turning the toggle on only reveals the reminder section; turning it off hides the
        // section and calls autoReminder to wipe any type, order and days entered.
        tb_autoReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isOn) {
                    ll_reminder.setVisibility(View.VISIBLE);

                } else {
                    ll_reminder.setVisibility(View.GONE);
                    autoReminder();
                }
            }
        });
        // Sets up the spinners and empty values once at start-up, whatever the toggle's state.
        autoReminder();
    }


    /*
    * Auto Reminder function
    * */
    private void autoReminder() {


        /*
        * set empty values
        * */
        reminderType = "";
        // Both the fields and the spinner texts are cleared: submitPost checks the fields, and the
        // spinners would otherwise still show the old choices.
        reminderOrder = "";
        et_days.setText("");
        s_reminderType.setText("");
        s_reminderOrder.setText("");
        /*
        * set spinner for reminder type
        * */

        final String[] reminderTypes = getResources().getStringArray(R.array.reminder_type);
        // Type choices come from the reminder_type array; the order spinner starts with an empty
        // list, so nothing can be chosen there before a type.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reminderTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_reminderType.setAdapter(typeAdapter);

        final String[] reminderOrders = {};
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reminderOrders);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_reminderOrder.setAdapter(orderAdapter);
        // Picking a type rebuilds the order spinner: "Only" and "Every" each load their own order
        // array, and any other value leaves the list empty.
        s_reminderType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                reminderType = adapterView.getItemAtPosition(position).toString();
                // A new type needs its own order, so an order picked for the previous one is dropped.
                reminderOrder = "";
                s_reminderOrder.setText("");
                s_reminderOrder.setFocusable(true);
                String[] reminderOrders = {};
                switch (reminderType) {
                    case "Only":
                        reminderOrders = getResources().getStringArray(R.array.reminder_order_only);
                        break;
                    case "Every":
                        reminderOrders = getResources().getStringArray(R.array.reminder_order_every);
                        break;
                }
                ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(AddBorrowerActivity.this, android.R.layout.simple_spinner_item, reminderOrders);
                orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s_reminderOrder.setAdapter(orderAdapter);
                // Only the order's text is kept; submitPost compares it with After and Before,
                // ignoring case, to derive the reminder date.
                s_reminderOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        reminderOrder = parent.getItemAtPosition(position).toString();
                    }
                });
            }
        });
    }

    /**
     * Monthly interest is the amount times the percentage over 100, rounded to a whole number:
     * 10000 at 2.5 gives 250, and 1234 at 1.5 gives 18.51, shown as 19.
     */
    private void calculateInterestAmount() {
        loanAmt = loan_amt.getText().toString();
        intrestRate = intrest_per.getText().toString();
        // A lone "." (the start of ".5") is no number yet, so it counts as empty.
        if (TextUtils.isEmpty(loanAmt) || TextUtils.isEmpty(intrestRate) || intrestRate.equals(".")) {
            intrest_month.setText("");
        } else {
            // Rates above 60 are refused with a toast, and both the rate and the interest are
            // cleared; 60 itself is still accepted.
            if (Float.valueOf(intrestRate) <= 60) {
                intrestAmt = String.valueOf(Math.round(((Double.valueOf(loanAmt) * Float.valueOf(intrestRate)) / 100)));
                intrest_month.setText(intrestAmt);
            } else {
                Toast.makeText(this, getResources().getString(R.string.interest_rate_not_valid), Toast.LENGTH_SHORT).show();
                intrest_per.setText("");
                intrest_month.setText("");
            }
        }
    }

    /**
     * Counts months from loan date to due date, returning 0 while either date string is empty.
     * When the due day of month is on or after the loan day, the result is the calendar month
     * difference plus one: 10/1/2024 to 10/3/2024 gives 1 + 2 = 3. When it is earlier, the extra
     * month is dropped: 31/1/2024 to 15/3/2024 gives 15 + 31 − 31 = 15 > 0, so 0 + 2 = 2.
     */
    public int monthsBetweenLoanDates() {
        int returnNumber = 0;
        if (TextUtils.isEmpty(var_loan_given_date) || TextUtils.isEmpty(var_due_date)) {
        } else {
            Calendar loanCalendar = new GregorianCalendar();
            try {
                // The parsed dates are also kept in loanGiveDt and dueDt as a side effect.
                loanGiveDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_loan_given_date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            loanCalendar.setTime(loanGiveDt);
            Calendar dueCalendar = new GregorianCalendar();
            try {
                dueDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_due_date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            dueCalendar.setTime(dueDt);
            int monthDiff = 1;
            if (dueCalendar.get(Calendar.DAY_OF_MONTH) - loanCalendar.get(Calendar.DAY_OF_MONTH) < 0) {
                // The −1 branch applies only when the due day plus the due month's length does not
                // exceed the loan day, as with 31/1/2023 to 1/2/2023: 1 + 28 − 31 = −2, so −1 + 1
                // = 0 months.
                monthDiff = (dueCalendar.get(Calendar.DAY_OF_MONTH) + dueCalendar.getActualMaximum(Calendar.DATE) - loanCalendar.get(Calendar.DAY_OF_MONTH)) > 0 ? 0 : -1;
            }
            // Each year of difference counts as twelve months, so 15/11/2024 to 20/2/2025 gives 1
            // + (1 − 10) + 12 = 4.
            monthDiff += (dueCalendar.get(Calendar.MONTH) - loanCalendar.get(Calendar.MONTH)) + 12 * (dueCalendar.get(Calendar.YEAR) - loanCalendar.get(Calendar.YEAR));
            returnNumber = monthDiff;
        }
        return returnNumber;
    }

    /**
     * Total due is the principal plus monthly interest times the month count, rounded: 10000 with
     * 250 a month over 3 months gives 10750. With no interest, zero interest or fewer than one
     * month, the total is just the principal text, which may be empty.
     */
    private void calculateTotalLoanAmount() {
        loanAmt = loan_amt.getText().toString();
        intrestAmt = intrest_month.getText().toString();
        // Runs before the checks, so both dates are parsed again on every keystroke in the amount
        // or rate fields.
        int numberOfMonths = monthsBetweenLoanDates();
        if (TextUtils.isEmpty(loanAmt) || TextUtils.isEmpty(intrestAmt) || !(Float.valueOf(intrestAmt) > 0) || !(numberOfMonths > 0)) {
            dueTotal = loanAmt;
            due_total.setText(loanAmt);
        } else {
            dueTotal = String.valueOf(Math.round(Double.valueOf(loanAmt) + Float.valueOf(intrestAmt) * numberOfMonths));
            due_total.setText(dueTotal);
        }
    }

    /**
     * Runs after either date is picked: tenure shows the month count, 0 before both dates exist,
     * and the total is refreshed with it.
     */
    private void calculateTenure() {
        tenure.setText(String.valueOf(monthsBetweenLoanDates()));
        calculateTotalLoanAmount();
    }


    /**
     * Inflates a contact_field row, keeps its number field in contact_no1, and inserts the row
     * just before the last child of ll_addMore so that last child stays at the end.
     */
    public void onAddField() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.contact_field, null);
        contact_no1 = (EditText) rowView.findViewById(R.id.contact_no1);
        ll_addMore.addView(rowView, ll_addMore.getChildCount() - 1);
    }

    public void onDelete(View v) {
        // Removes the tapped view's direct parent, the row that holds it, from ll_addMore.
        ll_addMore.removeView((View) v.getParent());
    }


    /**
     * Fills section headings and button captions from string resources, so they follow the device
     * language.
     */
    public void setView() {
        personal_details.setText(getResources().getString(R.string.personal_detail));
        loan_details.setText(getResources().getString(R.string.loan_detail));
        auto_reminder.setText(getResources().getString(R.string.auto_reminder));
        sms_send_text.setText(getResources().getString(R.string.sent_sms_to_borrower));

        create.setText(getResources().getString(R.string.create));
        reset.setText(getResources().getString(R.string.reset));

    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise the ad is skipped for this
     * save and only a debug line is logged.
     */
    private void showVideoAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps for the avatar, both date fields, the two buttons, and the add and close
        // icons of the extra number rows.
        switch (v.getId()) {
            case R.id.profile_image:
                checkforpermission();
                break;
            case R.id.loan_given_date:
                selectLoanDate();
                break;
            case R.id.due_date:
                selectDate();
                break;
            case R.id.create:
                submitPost();
                break;
            case R.id.reset:
                reset();
                break;
            case R.id.iv_addMoreContact:
                addView();
                break;
            case R.id.iv_closeContact1:
                // Closing the first extra row while the second is shown moves the second number up
                // and hides row two instead, so visible rows stay in order: with 111 in row one
                // and 222 in row two, closing row one leaves 222 in row one and row two hidden.
                if (rl_contact_layout2.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(contact_no2.getText())) {
                        contact_no1.setText(contact_no2.getText().toString());
                        contact_no2.setText("");
                    } else {
                        contact_no1.setText("");
                    }
                    rl_contact_layout2.setVisibility(View.GONE);
                } else {
                    rl_contact_layout1.setVisibility(View.GONE);
                    contact_no1.setText("");
                }
                break;
            case R.id.iv_closeContact2:
                rl_contact_layout2.setVisibility(View.GONE);
                contact_no2.setText("");
                break;
        }
    }

    /**
     * Reveals the first hidden extra row, row one before row two; once both are visible further
     * taps do nothing, so addView offers at most two extra numbers.
     */
    public void addView() {
        if (rl_contact_layout1.getVisibility() != View.VISIBLE) {
            rl_contact_layout1.setVisibility(View.VISIBLE);
        } else if (rl_contact_layout2.getVisibility() != View.VISIBLE) {
            rl_contact_layout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Snapshots every field, then validates in screen order, returning at the first failure with a
     * field error or a toast; only when all checks pass does it start the existence lookup.
     */
    private void submitPost() {
        borrowerName = borrower_name.getText().toString();
        contactNo = contact_no.getText().toString();
        emailId = email_id.getText().toString();
        borrowerAddress = address.getText().toString();
        loanAmt = loan_amt.getText().toString();
        intrestRate = intrest_per.getText().toString();
        intrestAmt = intrest_month.getText().toString();
        loanGivenDate = loan_given_date.getText().toString();
        dueDate = due_date.getText().toString();
        comment = comments.getText().toString();
        autoReminder = tb_autoReminder.isChecked();
        days = et_days.getText().toString();


        // A fresh list for each attempt, so numbers from an earlier failed attempt are not carried
        // over; the primary number goes in first, then any visible extra numbers.
        contactList = new ArrayList<>();
        // Name is required
        if (TextUtils.isEmpty(borrowerName)) {
            borrower_name.setError(REQUIRED);
            borrower_name.requestFocus();
            return;
        }

        // Name may contain only letters and spaces
        if (!borrowerName.matches("[a-zA-Z ]*")) {
            borrower_name.setError(getString(R.string.not_valid));
            return;
        }

        // Contact number is required
        if (TextUtils.isEmpty(contactNo)) {
            contact_no.setError(REQUIRED);
            contact_no.requestFocus();
            return;
        } else {
            // Number format is judged by Utility.isValidMobile; only a passing primary number
            // enters contactList.
            if (Utility.isValidMobile(contactNo)) {
                contactList.add(contactNo);
            } else {
                contact_no.setError(getString(R.string.not_valid));
                contact_no.requestFocus();
                return;
            }
        }

        if (TextUtils.isEmpty(loanAmt)) {
            loan_amt.setError(REQUIRED);
            loan_amt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(intrestRate)) {
            intrest_per.setError(REQUIRED);
            intrest_per.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(intrestAmt)) {
            intrest_month.setError(REQUIRED);
            intrest_month.requestFocus();
            return;
        }
        // Only the displayed text is checked for emptiness; the value parsed is the unpadded
        // var_loan_given_date kept by the picker.
        if (TextUtils.isEmpty(loanGivenDate)) {
            loan_given_date.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.loan_date_missing), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                loanGiveDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_loan_given_date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(dueDate)) {
            due_date.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.due_date_missing), Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                dueDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_due_date);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With reminders on, days must be a positive whole number, then a type and an order must
        // both be chosen.
        if (autoReminder) {
            if (TextUtils.isEmpty(days)) {
                Toast.makeText(this, "Enter reminder days", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // A day count of 0 or less is refused.
                if (Integer.valueOf(days) <= 0) {
                    Toast.makeText(this, "Enter vaild reminder days", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if ((reminderType == null) || reminderType.equalsIgnoreCase("")) {
                Toast.makeText(this, getResources().getString(R.string.select_reminder_type), Toast.LENGTH_SHORT).show();
                return;
            }
            if ((reminderOrder == null) || reminderOrder.equalsIgnoreCase("")) {
                Toast.makeText(this, getResources().getString(R.string.select_reminder_order), Toast.LENGTH_SHORT).show();
                return;
            } else if (reminderOrder.equalsIgnoreCase("After")) {
                // An After order passes the due date and the positive day count to
                // Utility.getDate, and the result is formatted dd/MM/yyyy.
                reminderDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Utility.getDate(dueDt, Integer.parseInt(days)));
            } else if (reminderOrder.equalsIgnoreCase("Before")) {
                // Prefixing a minus sign turns days "3" into −3, which is passed to
                // Utility.getDate in place of 3.
                reminderDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Utility.getDate(dueDt, Integer.parseInt("-" + days)));
            }
        } else {
            // Reminders off: the stored values are reset so a type, order or day count chosen
            // before the toggle was turned off is not saved, and days is a parseable 0.
            days = "0";
            reminderType = "";
            reminderOrder = "";
            reminderDate = "";
        }
        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }
        // Both dates are parsed again so the comparison below uses the current picker strings.
        try {
            dueDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_due_date);
            loanGiveDt = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(var_loan_given_date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // The due date must be strictly later than the loan date; the same day is refused.
        if (dueDt.before(loanGiveDt) || dueDt.equals(loanGiveDt)) {
            loan_given_date.requestFocus();
            due_date.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.old_due_date), Toast.LENGTH_SHORT).show();
            return;
        }

        // onActivityResult can set imagepath to null from the gallery path lookup, so it is turned
        // into an empty string before saving.
        if (imagepath == null) {
            imagepath = "";
        }

        // Extra numbers are checked only when their row is visible; a shown but empty row is an
        // error, not skipped.
        if (rl_contact_layout1.getVisibility() == View.VISIBLE) {
            String contactNo1 = contact_no1.getText().toString();
            if (TextUtils.isEmpty(contactNo1)) {
                contact_no1.setError(REQUIRED);
                contact_no1.requestFocus();
                return;
            } else {
                if (Utility.isValidMobile(contactNo1)) {
                    contactList.add(contactNo1);
                } else {
                    contact_no1.setError(getString(R.string.not_valid));
                    contact_no1.requestFocus();
                    return;
                }
            }
        }
        if (rl_contact_layout2.getVisibility() == View.VISIBLE) {
            String contactNo2 = contact_no2.getText().toString();
            if (TextUtils.isEmpty(contactNo2)) {
                contact_no2.setError(REQUIRED);
                contact_no2.requestFocus();
                return;
            } else {
                if (Utility.isValidMobile(contactNo2)) {
                    contactList.add(contactNo2);
                } else {
                    contact_no2.setError(getString(R.string.not_valid));
                    contact_no2.requestFocus();
                    return;
                }
            }
        }
        // The primary number is the borrower's key: if a record already exists under it, a toast
        // reports the duplicate and nothing is written; otherwise storeData saves everything. Any
        // exception in this callback is caught without action, and a cancelled read does nothing.
        ValueEventListener checkData = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        count = 1;
                        Toast.makeText(AddBorrowerActivity.this, getResources().getString(R.string.borrower_exist), Toast.LENGTH_SHORT).show();
                    } else
                        storeData();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // A single read of users/<uid>/borrowers/<number>; the listener is removed after it fires
        // once.
        mDatabase.child("users").child(userId).child("borrowers").child(contactNo).addListenerForSingleValueEvent(checkData);
    }

    /**
     * Writes three records keyed by the primary number: the borrower profile under borrowers, one
     * loan entry under wasooli with a push-generated id, and a summary under
     * borrower_total_wasooli that carries 0.0 in the slot after the total.
     */
    public void storeData() {

        // Integer.valueOf(days) depends on submitPost having left days as a positive count or as
        // "0".
        BorrowerDetails borrowerDetails = new BorrowerDetails(contactNo, borrowerName, contactList, emailId, borrowerAddress, autoReminder, true, reminderType, Integer.valueOf(days), reminderOrder, reminderDate, imagepath);
        // The writes are started without waiting on their completion listeners; the success dialog
        // below is built straight after they are issued.
        mDatabase.child("users").child(userId).child("borrowers").child(contactNo).setValue(borrowerDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
            }
        });
        // push().getKey() generates a unique, time-ordered id locally; the entry is written under
        // it by the next call.
        String disbursementId = mDatabase.child("users").child(userId).child("wasooli").child(contactNo).push().getKey();
        // Saves the unpadded date strings and the last computed total; Integer.valueOf works on
        // the interest text because calculateInterestAmount writes a rounded whole number.
        WasooliDetails wasooliDetails = new WasooliDetails(disbursementId, Double.valueOf(dueTotal), intrestRate, Integer.valueOf(intrestAmt), var_due_date, comment, var_loan_given_date);
        mDatabase.child("users").child(userId).child("wasooli").child(contactNo).child(disbursementId).setValue(wasooliDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
            }
        });
        // The same loan figures go into the summary record together with interestDate, one month
        // after the screen was created.
        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = new BorrowerTotalWasooliDetails(contactNo, Double.valueOf(dueTotal), 0.0, intrestRate, Integer.valueOf(intrestAmt), interestDate, var_due_date, comment, var_loan_given_date);
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(contactNo).setValue(borrowerTotalWasooliDetails, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.add_success));
        alertDialogBuilder.setIcon(R.drawable.ic_logo);
        // OK opens the dashboard and closes this screen; the interstitial, if loaded, is shown
        // right after the dialog appears.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(AddBorrowerActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialogBuilder.show();
        showVideoAd();
    }


    /**
     * Adds a missing permission to the request list and returns false only when it is missing and
     * the system says no rationale should be shown, as on a first request or after "don't ask
     * again"; a granted permission, or a missing one with a rationale, returns true.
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

    /*
     * It is to check for storage and required permissions.
     * */
    void checkforpermission() {
        // Collects storage and camera permissions still missing. If addPermission flagged any, an
        // OK/Cancel dialog names them, for example "You need to grant access to
        // READ_EXTERNAL_STORAGE, CAMERA", and OK sends the request; otherwise the request goes out
        // at once. Only when nothing is missing does the image chooser open; after a grant, a
        // further tap on the avatar is needed to reach it.
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ_EXTERNAL_STORAGE");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(AddBorrowerActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                                        RECORD_REQUEST_CODE);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    RECORD_REQUEST_CODE);
            return;
        }
        selectImages();
    }

    /*
     * It is to show the alert message.
     * */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel just dismisses, so no permission request is made.
        new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    private SelectImage selectImage;

    /*
     * It is to show the select images activity
     * */
    private void selectImages() {
        // A new SelectImage is created for each pick, replacing the one made in onCreate.
        selectImage = new SelectImage(this, this, profile_image);
        selectImage.selectImage();
    }

    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are routed by request code, and only on RESULT_OK; any cancelled or failed
        // result, for images as well as contacts, logs the same line.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    //used when camera activity calls OnActivityResult
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The bitmap is saved through SelectImage to obtain a path, then displayed as
                    // a 200 by 200 circle with the avatar icon as placeholder.
                    imagepath = selectImage.SaveImageAndReturnPath(photo);

                    GlideApp.with(this).load(photo).override(200, 200).placeholder(R.drawable.add_avatar_icon).circleCrop().into(profile_image);
                    break;
                case SELECT_FILE:
                    Uri selectedImageUri = intent.getData();
                    // The gallery URI is turned into a file path; a null path or one of 10
                    // characters or fewer after trimming is refused with a toast, imagepath keeps
                    // that value, and submitPost turns a null into empty.
                    imagepath = selectImage.getRealPathFromURI(selectedImageUri);
                    fileImage = null;
                    if (imagepath == null || imagepath.trim().length() <= IMG_LENTH_CHECK) {
                        Toast.makeText(getApplicationContext(), getText(R.string.img_not_valid), Toast.LENGTH_SHORT).show();
                    } else {
                        fileImage = new File(imagepath);
                        GlideApp.with(this).load(fileImage).override(200, 200).placeholder(R.drawable.add_avatar_icon).circleCrop().into(profile_image);
                    }
                    break;
                // RESULT_PICK_CONTACT is 1, distinct from REQUEST_CAMERA (0) and SELECT_FILE
                // (1010), so the three cases never clash.
                case RESULT_PICK_CONTACT:
                    contactPicked(intent);

                    break;
            }
        } else {
            Log.e(TAG, "Failed to pick contact");
        }
    }

    @Override
    int getContentViewId() {
        // Override that supplies activity_add_borrower as this screen's layout id.
        return R.layout.activity_add_borrower;
    }

    @Override
    int getNavigationMenuItemId() {
        // Override that supplies navigation_add_borrower as this screen's navigation menu item id.
        return R.id.navigation_add_borrower;
    }
}
