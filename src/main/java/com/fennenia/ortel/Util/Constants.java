package com.fennenia.ortel.Util;

/**
 * Values handed between screens: the amount to pay, the chosen plans, the Paytm reference and the
 * fragment that opened the plan list.
 */
public class Constants {
    public static double amount_to_pay;
    public static String bbplan_id, bbplan_name, dgplan_id, PRN;
    public static String page_status = "";
}
