/*
 * Holds one borrower's profile and SMS reminder settings as mapped to and from the Firebase
 * Realtime Database. @IgnoreExtraProperties makes the mapper skip stored keys that have no
 * matching field instead of warning. MessagingJob reads a borrower from users/<uid>/borrowers and
 * texts only when borrowerReminder and borrowerSmsSendStatus are both true. It then either moves
 * borrowerReminderDate forward or clears borrowerSmsSendStatus, depending on borrowerReminderType.
 */
package com.aldatix.wasooli.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.List;

@IgnoreExtraProperties
public class BorrowerDetails implements Serializable {

    public String borrowerId;
    public String borrowerName;
    /**
     * Contact numbers. MessagingJob texts only the first entry, and an empty or null list makes
     * that send throw, which its catch logs.
     */
    public List<String> borrowerContact;
    public String borrowerEmail;
    public String borrowerAddress;
    /**
     * Master reminder switch. MessagingJob also requires borrowerSmsSendStatus to be true before
     * texting.
     */
    public boolean borrowerReminder;
    /**
     * MessagingJob sets this to false in the database after sending a reminder whose type is not
     * Every, so a one-time reminder goes out once.
     */
    public boolean borrowerSmsSendStatus;
    /**
     * Compared case-insensitively with Every. The empty default gives that comparison a non-null
     * receiver when the no-argument constructor built the object and the stored data has no such
     * key.
     */
    public String borrowerReminderType = "";
    /**
     * Day count handed to Utility.getDate when MessagingJob moves a repeating reminder to its next
     * date.
     */
    public int borrowerReminderDays;
    /**
     * Compared case-insensitively with After and Before. Any other value, including this empty
     * default, makes the next reminder date empty.
     */
    public String borrowerReminderOrder = "";
    /**
     * Date text in dd/MM/yyyy form, the pattern MessagingJob parses and writes back.
     */
    public String borrowerReminderDate;
    public String borrowerProfileImage;

    /**
     * Firebase's getValue needs a no-argument constructor to build the object before it fills the
     * fields.
     */
    public BorrowerDetails() {
    }

    /**
     * Arguments are assigned in declaration order. Passing null for the reminder type or order
     * here replaces the empty defaults.
     */
    public BorrowerDetails(String borrowerId, String borrowerName, List<String> borrowerContact, String borrowerEmail, String borrowerAddress, boolean borrowerReminder, boolean borrowerSmsSendStatus, String borrowerReminderType, int borrowerReminderDays, String borrowerReminderOrder, String borrowerReminderDate, String borrowerProfileImage) {
        this.borrowerId = borrowerId;
        this.borrowerName = borrowerName;
        this.borrowerContact = borrowerContact;
        this.borrowerEmail = borrowerEmail;
        this.borrowerAddress = borrowerAddress;
        this.borrowerReminder = borrowerReminder;
        this.borrowerSmsSendStatus = borrowerSmsSendStatus;
        this.borrowerReminderType = borrowerReminderType;
        this.borrowerReminderDays = borrowerReminderDays;
        this.borrowerReminderOrder = borrowerReminderOrder;
        this.borrowerReminderDate = borrowerReminderDate;
        this.borrowerProfileImage = borrowerProfileImage;
    }

    public String getBorrowerId() {
        return borrowerId;
    }

    public void setBorrowerId(String borrowerId) {
        this.borrowerId = borrowerId;
    }

    public String getBorrowerName() {
        return borrowerName;
    }

    public void setBorrowerName(String borrowerName) {
        this.borrowerName = borrowerName;
    }

    public List<String> getBorrowerContact() {
        return borrowerContact;
    }

    public void setBorrowerContact(List<String> borrowerContact) {
        this.borrowerContact = borrowerContact;
    }

    public String getBorrowerEmail() {
        return borrowerEmail;
    }

    public void setBorrowerEmail(String borrowerEmail) {
        this.borrowerEmail = borrowerEmail;
    }

    public String getBorrowerAddress() {
        return borrowerAddress;
    }

    public void setBorrowerAddress(String borrowerAddress) {
        this.borrowerAddress = borrowerAddress;
    }

    public boolean isBorrowerReminder() {
        return borrowerReminder;
    }

    public void setBorrowerReminder(boolean borrowerReminder) {
        this.borrowerReminder = borrowerReminder;
    }

    public boolean isBorrowerSmsSendStatus() {
        return borrowerSmsSendStatus;
    }

    public void setBorrowerSmsSendStatus(boolean borrowerSmsSendStatus) {
        this.borrowerSmsSendStatus = borrowerSmsSendStatus;
    }

    public String getBorrowerReminderType() {
        return borrowerReminderType;
    }

    public void setBorrowerReminderType(String borrowerReminderType) {
        this.borrowerReminderType = borrowerReminderType;
    }

    public int getBorrowerReminderDays() {
        return borrowerReminderDays;
    }

    public void setBorrowerReminderDays(int borrowerReminderDays) {
        this.borrowerReminderDays = borrowerReminderDays;
    }

    public String getBorrowerReminderOrder() {
        return borrowerReminderOrder;
    }

    public void setBorrowerReminderOrder(String borrowerReminderOrder) {
        this.borrowerReminderOrder = borrowerReminderOrder;
    }

    public String getBorrowerReminderDate() {
        return borrowerReminderDate;
    }

    public void setBorrowerReminderDate(String borrowerReminderDate) {
        this.borrowerReminderDate = borrowerReminderDate;
    }

    public String getBorrowerProfileImage() {
        return borrowerProfileImage;
    }

    public void setBorrowerProfileImage(String borrowerProfileImage) {
        this.borrowerProfileImage = borrowerProfileImage;
    }

    @Override
    public String toString() {
        return "BorrowerDetails{" +
                "borrowerId='" + borrowerId + '\'' +
                ", borrowerName='" + borrowerName + '\'' +
                ", borrowerContact=" + borrowerContact +
                ", borrowerEmail='" + borrowerEmail + '\'' +
                ", borrowerAddress='" + borrowerAddress + '\'' +
                ", borrowerReminder=" + borrowerReminder +
                ", borrowerSmsSendStatus=" + borrowerSmsSendStatus +
                ", borrowerReminderType='" + borrowerReminderType + '\'' +
                ", borrowerReminderDays=" + borrowerReminderDays +
                ", borrowerReminderOrder='" + borrowerReminderOrder + '\'' +
                ", borrowerReminderDate='" + borrowerReminderDate + '\'' +
                ", borrowerProfileImage='" + borrowerProfileImage + '\'' +
                '}';
    }
}
