/*
 * Reads device, carrier and app-version details from the telephony service, the build constants
 * and the package manager. The telephony manager is fetched once in the constructor and reused,
 * while getTelephonyInfo fetches its own. Calls that read phone numbers, device ids or subscriber
 * ids need the phone-state permission. Without it the platform throws a security exception, which
 * only getProvidersName catches.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

    private Context cxt;
    /**
     * Holds the subscriber id from the latest getProvidersName call.
     */
    private String IMSI;
    private TelephonyManager telephonyManager;

    /**
     * c must not be null; its telephony service is looked up once here.
     */
    public TelephonyUtil(Context c) {
        cxt = c;
        telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // get native phone number
    public String getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    // get telecom providers
    public String getProvidersName() {
        // Maps the subscriber id by its leading digits, and an unmatched prefix keeps "N/A". A
        // null id or a missing permission lands in the catch and also returns "N/A".
        String ProvidersName = "N/A";
        try {
            IMSI = telephonyManager.getSubscriberId();
            // IMSI=46000 ye dong, IMSI=46002 ye dong, IMSI=46001 wang tong, IMSI=46003 dian xin.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ProvidersName;
    }

    // get IMEI of the cellphone
    public String getIme() {
        return telephonyManager.getDeviceId();
    }

    // get the Manufacturer of cellphone
    public String getMMN() {
        // Build fields need no permission and come straight from the system image.
        return Build.MANUFACTURER;
    }

    // get the phone type --> type code
    public String getMPN() {
        return Build.MODEL;
    }

    // get app's version name
    public String getVName() {
        // Falls back to "" if the package lookup fails; getVCode likewise falls back to 0.
        String vName = "";
        try {
            vName = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vName;
    }

    // get app's version code
    public int getVCode() {
        int vCode = 0;
        try {
            vCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vCode;
    }

    public String platformVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Each item starts with "\n", so the result begins with a line break, and a null value appears
     * as the text "null". For example, an absent line number adds "\nLine1Number = null".
     */
    public String getTelephonyInfo() {
        TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = "\nDeviceId(IMEI) = " + tm.getDeviceId();
        String softwareVersion = "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
        String line1Number = "\nLine1Number = " + tm.getLine1Number();
        String networkCountryIso = "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
        String networkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
        String networkOperatorName = "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
        String networkType = "\nNetworkType = " + tm.getNetworkType();
        String phoneType = "\nPhoneType = " + tm.getPhoneType();
        String simCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
        String simOperator = "\nSimOperator = " + tm.getSimOperator();
        String simOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
        String simSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
        String simState = "\nSimState = " + tm.getSimState();
        String subscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
        String voiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();

        return imei + softwareVersion + line1Number + networkCountryIso + networkOperator + networkOperatorName
                + networkType + phoneType + simCountryIso + simOperator + simOperatorName + simSerialNumber + simState
                + subscriberId + voiceMailNumber;
    }

}
