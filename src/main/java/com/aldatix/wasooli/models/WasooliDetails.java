/*
 * Represents one loan ledger entry, which InterestJob writes under
 * users/<uid>/wasooli/<borrowerId>/<wasooliId> when it adds interest. The public fields and
 * getter/setter pairs let Firebase map it in both directions.
 */
package com.aldatix.wasooli.models;

import java.io.Serializable;

public class WasooliDetails implements Serializable {

    public String wasooliId;
    /**
     * Loan total at the time of the entry. InterestJob stores the loan plus the previously stored
     * interest here.
     */
    public double loanAmount;
    /**
     * interestPer is kept as text and parsed as a number only when interest is computed. The date
     * fields hold dd/MM/yyyy text.
     */
    public String interestPer, comment, transactionDate, dueDate;
    public double interestAmount;

    public WasooliDetails() {
    }

    /**
     * Parameter order differs from field order: interestAmount comes before dueDate, and comment
     * before transactionDate, so positional calls must follow this signature.
     */
    public WasooliDetails(String wasooliId, double loanAmount, String interestPer, double interestAmount,
                          String dueDate, String comment, String transactionDate) {
        this.wasooliId = wasooliId;
        this.loanAmount = loanAmount;
        this.interestPer = interestPer;
        this.interestAmount = interestAmount;
        this.dueDate = dueDate;
        this.comment = comment;
        this.transactionDate = transactionDate;
    }

    public String getWasooliId() {
        return wasooliId;
    }

    public void setWasooliId(String wasooliId) {
        this.wasooliId = wasooliId;
    }

    public double getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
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

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }
}
