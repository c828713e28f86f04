package com.aldatix.wasooli.utils;

import android.util.Patterns;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, input and database helpers. Stored dates are dd/MM/yyyy text.
 */
public class Utility {

    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when the dd/MM/yyyy date is today; false for any other or unparseable date.
     */
    public static boolean todayDate(String date) {
        return parse(date) != null && dateDiff(date) == 0;
    }

    /**
     * Removes a child listener added at ref once the children stored there have reached it: they
     * arrive before this single read does.
     */
    public static void removeAfterStoredChildren(final DatabaseReference ref, final ChildEventListener listener) {
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ref.removeEventListener(listener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static Date getNextMonthDate(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static Date getDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Whole days from today to the dd/MM/yyyy due date: positive ahead, negative past, 0 today
     * or when the date does not parse.
     */
    public static int dateDiff(String dueDate) {
        Date due = parse(dueDate);
        if (due == null) {
            return 0;
        }
        Date today = parse(new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date()));
        return (int) Math.round((due.getTime() - today.getTime()) / (double) DAY_MILLIS);
    }

    /**
     * True while the due date is not yet past (today counts).
     */
    public static boolean beforeDate(String dueDate) {
        return dateDiff(dueDate) >= 0;
    }

    public static boolean isValidMobile(String phone) {
        return phone.matches("\\+?[0-9]{10,13}");
    }

    public static boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
