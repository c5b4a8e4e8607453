/*
 * Response bean for a user record, made up mostly of public strings. The first and last name are
 * private and are reached only through getName, and isSubHauler turns the issubhauler flag into a
 * boolean.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import com.solnofen.dddispatch.utilities.DDUtility;

/**
 * Response Bean class for DDUser
 */
public class DDUser {
    public String pduserid;
    public String empid;
    public String empnum;
    public String emailaccount;
    public String googleaccount;
    public String contactph;
    public String enrollstatus;
    public String status;
    public String hasagrmt;
    public String driverimg;
    public String phone;
    public String cellphone;
    public String nss;
    public String notes;
    public String donotdispatch;
    private String firstname;
    private String lastname;
    public String address;
    public String carrier;
    public String city;
    public String state;
    public String zip;

    public String issubhauler;
    public String islocserenabled;
    public String trailer1;
    public String trailer2;
    public String tractor;
    public String dispatchaddr;

    /**
     * Joins firstname and lastname with a single space, dropping null parts, then passes the
     * result to DDUtility.camelCase. For example, "A" and "B" give "A B" before camelCase, a null
     * lastname gives just "A", and a null firstname leaves a leading space, " B".
     */
    public String getName() {
        StringBuilder builder= new StringBuilder();
        builder.append(firstname == null? "" : firstname)
                .append(lastname == null? "" : " " + lastname);
        return DDUtility.camelCase((builder.toString()));
    }

    /**
     * True only for "Y" in any case; null or any other value gives false.
     */
    public boolean isSubHauler() {
        return issubhauler != null && issubhauler.equalsIgnoreCase("Y");
    }
}
