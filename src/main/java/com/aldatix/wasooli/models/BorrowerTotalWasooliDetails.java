/*
 * Holds one borrower's running loan figures in the shape the database maps field by field, for
 * getValue and setValue. Amounts are doubles, while the interest rate and every date are text. In
 * the tests' sample, a borrower has interestPer "2", interestAmount 100, an interest date 30 days
 * ahead and a loan date 30 days back. Renaming a public field changes the key it is stored under.
 */
package com.aldatix.wasooli.models;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * A borrower's running totals, stored under users/<uid>/borrower_total_wasooli/<borrowerId>.
 * InterestJob writes loanAmount, interestAmount and interestDate by these field names.
 */
@IgnoreExtraProperties
public class BorrowerTotalWasooliDetails implements Serializable {

    /**
     * The tests set this to the borrower's first number, which is also the key the totals are
     * stored under.
     */
    public String borrowerId;
    public double loanAmount;
    /**
     * Kept apart from loanAmount; nothing in this class subtracts one from the other.
     */
    public double totalPaid;
    /**
     * A rate stored as text, so any arithmetic on it must parse it first.
     */
    public String interestPer;
    public double interestAmount;
    /**
     * Dates are dd/MM/yyyy strings, the form Utility parses. For example,
     * Utility.dateDiff(dueDate) gives the days left until the due date.
     */
    public String interestDate, dueDate, comment, loanDate;

    /**
     * The database mapper needs this empty constructor: it builds the object this way, then fills
     * the fields by name.
     */
    public BorrowerTotalWasooliDetails() {
    }

    public BorrowerTotalWasooliDetails(String borrowerId, double loanAmount, double totalPaid, String interestPer,
                                       double interestAmount, String interestDate, String dueDate, String comment,
                                       String loanDate) {
        this.borrowerId = borrowerId;
        this.loanAmount = loanAmount;
        this.totalPaid = totalPaid;
        this.interestPer = interestPer;
        this.interestAmount = interestAmount;
        this.interestDate = interestDate;
        this.dueDate = dueDate;
        this.comment = comment;
        this.loanDate = loanDate;
    }

    public String getBorrowerId() {
        return borrowerId;
    }

    public void setBorrowerId(String borrowerId) {
        this.borrowerId = borrowerId;
    }

    public double getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public String getInterestPer() {
        return interestPer;
    }

    public void setInterestPer(String interestPer) {
        this.interestPer = interestPer;
    }

    public double getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(double interestAmount) {
        this.interestAmount = interestAmount;
    }

    public String getInterestDate() {
        return interestDate;
    }

    public void setInterestDate(String interestDate) {
        this.interestDate = interestDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    @Override
    public String toString() {
        return "BorrowerTotalWasooliDetails{" +
                "borrowerId='" + borrowerId + '\'' +
                ", loanAmount=" + loanAmount +
                ", totalPaid=" + totalPaid +
                ", interestPer='" + interestPer + '\'' +
                ", interestAmount=" + interestAmount +
                ", interestDate='" + interestDate + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", comment='" + comment + '\'' +
                ", loanDate='" + loanDate + '\'' +
                '}';
    }
}
