/*
 * Holds a customer's account, reference, email, balance, id, visit count, two address lines and
 * terminal number. A minimal constructor fills only account, reference and addresses, and a full
 * constructor sets every field. Visit, id, addresses and terminal number can be changed later
 * through setters. toString prints all fields.
 */
package com.ats.fnb.pos.ats_bill.Model;

public class Customer {
    /**
     * Account, Ref, emailid and balamt start as null explicitly. The address and terminal fields
     * also default to null.
     */
    String Account=null,Ref=null,
            emailid=null,balamt=null,address1,address2,terminalno;
    int id;
    int visit;


    /**
     * Also sets emailid to an empty string and balamt to the string "0" instead of leaving them
     * null. id, visit and terminalno keep their defaults of 0, 0 and null.
     */
    public Customer(String account, String ref,String add1, String add2){//minimum customer instance
        Account=account;
        Ref=ref;
        address1=add1;
        address2=add2;
        emailid="";
        balamt="0";


    }

    /**
     * The visits and transactionterminal arguments are stored in the fields visit and terminalno.
     */
    public Customer(String Account, String Ref,String emailid,String balamt,int id,String add1,String add2,int visits,String transactionterminal) {
        this.Account = Account;
        this.Ref = Ref;
        this.emailid = emailid;
        this.balamt = balamt;
        this.id=id;
        this.address1=add1;
        this.address2=add2;
        this.visit=visits;
        this.terminalno=transactionterminal;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public String getAccount() {
        return Account;
    }

    public String getRef() {
        return Ref;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getBalamt() {
        return balamt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getTerminalno() {
        return terminalno;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    /**
     * Strings are wrapped in single quotes, while id and visit are not. A null field prints as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "Customer{" +
                "Account='" + Account + '\'' +
                ", Ref='" + Ref + '\'' +
                ", emailid='" + emailid + '\'' +
                ", balamt='" + balamt + '\'' +
                ", id=" + id +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", visit=" + visit +
                ", terminalno='" + terminalno + '\'' +
                '}';
    }
}
