/*
 * Provides the static helpers that the gate, estimate and inspection screens share. They read
 * lookup rows and settings from the local SQLite database, keep session values in the default
 * SharedPreferences, and validate equipment IDs with a check digit. They also delete stored
 * pictures and tables, fix and stamp photos, and build the plain text tickets, EIR printouts and
 * HTML summaries. Most database helpers use an open SQLiteDatabase from the caller and close only
 * their own cursors; loadClientInfo is the one that opens and closes its own helper. Many queries
 * filter by the client, facility, depot and bill-to values held in preferences, so those values
 * must be set before the lookups can match their rows. The photo helpers all work in the app's
 * external Pictures directory, where the file name prefix decides which clear method deletes a
 * file.
 */
package com.valnelio.dmsv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dms.DmsDatabaseHelper;
import app.api.MechanicItem;
import app.sync.receiver.ClientInfo;
import records.EquipmentEntry;
import app.data.ReportSection;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.ObjectModels.InGateV3Submit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Declared abstract and holding only static members, so it is used through the class and never
 * instantiated.
 */
public abstract class AppUtils {

    /**
     * Every accessor reassigns this field from PreferenceManager.getDefaultSharedPreferences, so
     * no method relies on an earlier call having set it.
     */
    private static SharedPreferences prefs;
    /**
     * Indexed by equipment type code: 1 Chassis, 2 Container, 3 Reefer, 4 Genset and 15 Trailer.
     * Indices 5 to 14 are empty strings so that 15 lands on Trailer.
     */
    public static final String[] equipmentTypes = {"NONE", "Chassis", "Container", "Reefer", "Genset", "", "", "", "", "", "", "", "", "", "", "Trailer"};

    // Check digit tables for 11 character equipment IDs
    static char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Parallel to letters, so letterValues[i] belongs to letters[i]: A is 10 and Z is 38. The
     * sequence skips 11, 22 and 33, so no letter's value is a multiple of 11.
     */
    static int[] letterValues = {10,12,13,14,15,16,17,18,19,20,21,23,24,25,26,27,28,29,30,31,32,34,35,36,37,38};
    /**
     * Weight for each of the first ten ID positions, doubling from 1. checkDigitError multiplies
     * position ix by positionWeights[ix], so indices 0 to 3 weight the letter values and 4 to 9
     * weight the digits.
     */
    static int[] positionWeights = {1,2,4,8,16,32,64,128,256,512};

    /**
     * Floors the input and keeps only its top set bit, giving the largest power of two not above
     * it: 5.0 gives 4 and 15.0 gives 8. Anything below 1.0 floors to 0, whose highest bit is 0, so
     * 1 is returned to keep the decoder's sample size valid.
     */
    private static int highestPowerOfTwo(double no) {
        if (Integer.highestOneBit((int) Math.floor(no)) == 0) {
            return 1;
        } else {
            return Integer.highestOneBit((int) Math.floor(no));
        }
    }

    /**
     * Load a reduced sized image. If the original image isn't very large
     * then it's okay to decode the image as a bitmap, but if you have
     * a large image you typically would use some compression
     *
     * @param imageUri URI of the image being loaded
     * @param context   Context performing the load
     * @return The reduced size bitmap
     * @throws IOException Rethrown from openInputStream
     */
    public static Bitmap loadScaledBitmap(Uri imageUri, Context context)
            throws IOException {
        // The stream is opened twice, here for the bounds pass and again below for the real
        // decode, because the first decode reads this stream through.
        InputStream is = context.getContentResolver().openInputStream(imageUri);

        // Setting inJustDecodeBounds to true makes the decoder read only
        // the header, saving us memory but allowing us to read the image
        // property fields (width and height).We set this to true and use
        // the values to work out the smallest sample size whose value is
        // a power of two than allows us to display the pixels and provide
        // a small amount of error handling if the image size is -1
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inDither = true;     //Enable dithering
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;  //Set to the ARGB_8888 image format
        // With inJustDecodeBounds set, this call returns no bitmap; it only fills o.outWidth and
        // o.outHeight, and leaves them at -1 when the header cannot be read.
        BitmapFactory.decodeStream(is, null, o);
        if (is != null) {
            is.close();
        }
        // Unreadable bounds lead to the null return below, so callers must handle a null bitmap as
        // well as an IOException from the resolver.
        if (o.outWidth != -1 && o.outHeight != -1) {
            // Work out the difference between the value of the largest
            // dimension and our maximum allowed dimension, this value
            // should not be smaller than one
            // 200 is maximum weight and hight of this image.
            int originalSize = (o.outHeight > o.outWidth) ? o.outHeight
                    : o.outWidth;
            // originalSize / 200 is integer division widened to double. A 3000 by 1000 image gives
            // 3000 / 200 = 15, so scale is 15.0; a 250 pixel image gives 1; anything at or under
            // 200 uses 1.0.
            double scale = originalSize > 200 ? originalSize / 200
                    : 1.0;     //Do not compute scale unless it is larger than 200

            // reload the image stream and set the sample size to the largest power of two
            // not greater than the scale (e.g. a value of two for a scale of three, value
            // of four from a scale of five)
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Continuing the example, highestPowerOfTwo(15.0) is 8, so the decoder keeps every
            // eighth pixel in each direction and returns about 375 by 125 pixels.
            o2.inSampleSize = highestPowerOfTwo(scale);
            o2.inDither = true;     //Enable dithering
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;  //Set to the ARGB_8888 image format
            is = context.getContentResolver().openInputStream(imageUri);
            Bitmap b = BitmapFactory.decodeStream(is, null, o2);    // return resize bitmap
            if (is != null) {
                is.close();
            }
            return b;
        } else {
            return null;
        }
    }

    /**
     * (String) This function returns the description of a equipment size based on its code.
     *
     * @param sizeCode
     */

    private static String getEquipSizeDescription(SQLiteDatabase db, String sizeCode) {
        String returnValue = null, query;
        Cursor cursor;

        // Returns the description of the first equipsize row whose sizetype matches, or null when
        // none does. The code is bound as a query argument rather than concatenated.
        query = "SELECT description FROM equipsize WHERE sizetype = ?;";
        cursor = db.rawQuery(query, new String[]{String.valueOf(sizeCode)});
        if (cursor.moveToFirst()) {
            returnValue = cursor.getString(0);
        }
        cursor.close();

        return returnValue;
    }

    /**
     * (String) This function returns the description of a gate equipment status based on its ID.
     *
     * @param gateStatusId
     */

    public static String getGateStatusDescription(SQLiteDatabase db, String gateStatusId) {
        String returnValue = null, query;
        Cursor cursor;

        // Same pattern as getEquipSizeDescription against gate_equipment_status: the first
        // matching description, or null when the ID has no row.
        query = "SELECT description FROM gate_equipment_status WHERE gate_status_id = ?;";
        cursor = db.rawQuery(query, new String[]{String.valueOf(gateStatusId)});
        if (cursor.moveToFirst()) {
            returnValue = cursor.getString(0);
        }
        cursor.close();

        return returnValue;
    }

    /**
     * Builds a mirror matrix: x negates the horizontal scale and y the vertical one, so (true,
     * false) mirrors left to right. createBitmap with filtering then returns a new bitmap of the
     * same width and height.
     */
    private static Bitmap flipBitmap(Bitmap source, boolean x, boolean y) {
        Matrix matrix = new Matrix();
        matrix.preScale(x ? -1 : 1, y ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * (int[]) This function returns the downstream and upstream bandwidth in Kbps of the active
     * network, or -2 for both if it is unavailable.
     *
     * @param context
     */

    public static int[] getLinkBandwidthKbps(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());

        if (capabilities != null) {
            // Index 0 holds the downstream figure and index 1 the upstream one. Both are the
            // platform's reported link estimates, not speeds measured here.
            return new int[]{capabilities.getLinkDownstreamBandwidthKbps(), capabilities.getLinkUpstreamBandwidthKbps()};
        }
        return new int[]{-2, -2};
    }

    /**
     * (int) This function returns the wifi signal level.
     *
     * @param context
     */

    public static int getWifiSignalLevel(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int level = -1;

        // Level stays -1 when the service is missing or Wi-Fi is off, so callers can tell that
        // case apart from the weakest real reading, which is 0.
        if (wifi != null && wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            int rssi = wifiInfo.getRssi();
            int levels = 10;
            // With 10 levels, calculateSignalLevel maps the RSSI onto 0 to 9, where 9 is the
            // strongest signal.
            level = WifiManager.calculateSignalLevel(rssi, levels);
        }

        return level;
    }

    /**
     * (int) This function returns the cell signal strength in dBm.
     *
     * @param context
     */

    public static int getCellSignalDbm(Context context) {
        TelephonyManager telMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int dBm = 0;

        try {
            // Without fine location permission the method returns 0 at once. That is the same
            // value it gives after any exception, so 0 means no reading rather than a real
            // strength.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return dBm;
            }
            // Only the first cell in the list is read. An empty list throws inside the try, which
            // is logged and leaves the result at 0.
            CellInfo cellInfo = telMngr.getAllCellInfo().get(0);
            if (cellInfo instanceof CellInfoLte) {
                dBm = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
            } else { // assume gsm if not lte
                // Any cell that is not LTE is cast to GSM. A cell of another kind throws
                // ClassCastException, which the catch below turns into the 0 result.
                dBm = ((CellInfoGsm) telMngr.getAllCellInfo().get(0)).getCellSignalStrength().getDbm();
            }

        } catch (Exception e) {
            Log.d("TAG", "Exception trying to read cell signal level.");
            Log.d("TAG", e.getMessage());
            Log.d("TAG", e.getStackTrace().toString());
        }

        return dBm;
    }

    /**
     * (String) This function returns the name of a location based on its ID.
     *
     * @param locationID
     */

    public static String getLocationName(SQLiteDatabase db, int locationID) {
        String query, returnValue = "";
        Cursor cursor;

        // Returns the first distinct LocationName for the ID, or an empty string, not null, when
        // no row matches.
        query = "SELECT DISTINCT LocationName FROM user_locations WHERE LocationID = " + locationID;
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            returnValue = cursor.getString(0);
        }
        cursor.close();

        return returnValue;
    }

    /**
     * (List<MechanicItem>) This function returns the list of mechanics.
     *
     * @param db
     */

    public static List<MechanicItem> getMechanics(SQLiteDatabase db) {
        List<MechanicItem> mechanictList = new ArrayList<>();
        String query = "SELECT DISTINCT description,mechanic_id,mechanic_user_id FROM mechanic ORDER BY description";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // The placeholder with ID "0" is added only when the table has at least one mechanic,
            // so an empty table yields an empty list rather than a lone placeholder. When present
            // it always sits at index 0, ahead of the rows sorted by description.
            mechanictList.add(new MechanicItem("<select mechanic>", "0", ""));
            do {
                mechanictList.add(new MechanicItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mechanictList;
    }

    /**
     * (List<String>) This function returns the list of equipment prefixes that match the passed
     * in ApplicationID.
     *
     * @param db
     */

    public static List<String> getPrefixesByApplication(int applicationID, SQLiteDatabase db) {
        List<String> prefixList = new ArrayList<>();
        // DISTINCT collapses duplicate descriptions, so a prefix appears once even if several rows
        // share it. No ORDER BY is given, so the order is whatever SQLite returns.
        String query = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + applicationID + ";";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                prefixList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return prefixList;
    }

    /**
     * (List<String>) This function returns the list of equipment prefixes that match either of
     * the two passed in application IDs.
     *
     * @param db
     */

    public static List<String> getEquipmentPrefixes(int applicationID, int secondApplicationID, SQLiteDatabase db) {
        List<String> prefixList = new ArrayList<>();
        // Rows for either application ID are merged and de-duplicated, so a prefix shared by both
        // appears once. Passing the same ID twice behaves like getPrefixesByApplication.
        String query = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + applicationID + " OR application_id = " + secondApplicationID + ";";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                prefixList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return prefixList;
    }

    /**
     * Returns 0 when the ID passes, 3 when it is shorter than 5 characters, 1 when any of the
     * first four characters fails the letter test, and 2 when fewer than six digits follow. The
     * checks run in that order and the first failure decides the code.
     */
    public static int checkPrefixFormat(String prefix) {
        int prefixErr = 0;
        int alpha = 0;

        if (prefix.length() < 5) {
            prefixErr = 3;
        } else {
            for (int ix = 0; ix < 4; ix++) {
                // Code 39, the apostrophe, is rejected. Letters and space characters both count,
                // so "AB D123456" still scores four here.
                if ((prefix.charAt(ix) != 39) && (Character.isLetter(prefix.charAt(ix)) || Character.isSpaceChar(prefix.charAt(ix)))) {
                    alpha++;
                }
            }
            if (alpha < 4) {
                prefixErr = 1;
            } else {
                int number = 0;
                // Digits are counted anywhere from index 4 to the end and need not be contiguous.
                // "ABCD12X3456" has six and returns 0, while "ABCD12345" has five and returns 2.
                for (int ix = 4; ix < (prefix.length()); ix++) {
                    if (Character.isDigit(prefix.charAt(ix))) {
                        number++;
                    }
                }
                if (number < 6) {
                    prefixErr = 2;
                }
            }
        }

        return prefixErr;
    }

    /**
     * (String) This function validates an equipment ID for the given equipment type and returns
     * an error message, or an empty string if the ID is valid.
     */
    public static String validateEquipmentId(String equipmentId, int equipType) {
        // The defaults fit chassis, gensets and unknown types: at least 10 characters with a 6
        // digit suffix. Types 2 and 3 raise this to 11 and 7, and only they get the check digit
        // test at the end.
        int minLength = 10;
        int suffixDigits = 6;
        String typeName;

        switch (equipType) {
            case 1:
                typeName = "Chassis";
                break;
            case 2:
                typeName = "Unit";
                minLength = 11;
                suffixDigits = 7;
                break;
            case 3:
                typeName = "Reefer";
                minLength = 11;
                suffixDigits = 7;
                break;
            case 4:
                typeName = "Genset";
                break;
            default:
                // Unknown type codes, including 15, keep the 10 and 6 rules and put an empty type
                // name into the messages.
                typeName = "";
        }

        // The length failure and the prefix failure return the same message; "ABC123" as a chassis
        // fails here before its prefix is examined.
        if (equipmentId.length() < minLength) {
            return String.format("Invalid %s ID. Enter a 4 letter prefix with %s number suffix", typeName, suffixDigits);
        }
        int alpha = 0;
        for (int ix = 0; ix < 4; ix++) {
            // Same prefix rule as checkPrefixFormat: each of the first four characters must be a
            // letter or space character and not code 39.
            if ((equipmentId.charAt(ix) != 39) && (Character.isLetter(equipmentId.charAt(ix)) || Character.isSpaceChar(equipmentId.charAt(ix)))) {
                alpha++;
            }
        }
        if (alpha < 4) {
            return String.format("Invalid %s ID. Enter a 4 letter prefix with %s number suffix", typeName, suffixDigits);
        }
        int number = 0;
        for (int ix = 4; ix < equipmentId.length(); ix++) {
            if (Character.isDigit(equipmentId.charAt(ix))) {
                number++;
            }
        }
        // Worked case for a container: "ABCD123456X" has 11 characters but only 6 digits after the
        // prefix, so it fails here with the 7 digit message.
        if (number < suffixDigits) {
            return String.format("Enter a %s ID that contains a %s number suffix. Use leading 0 if the suffix is less than %s numbers",
                    typeName, suffixDigits, suffixDigits);
        }
        // Only types 2 and 3 reach this test. Whatever message checkDigitError returns, including
        // one about an earlier position, is replaced by the single position 11 message.
        if (minLength == 11 && checkDigitError(equipmentId) != null) {
            return "Invalid check digit character found in position 11";
        }
        return "";
    }

    /**
     * (String) This function checks the characters and check digit of an 11 character equipment
     * ID and returns an error message, or null if the ID is valid or not 11 characters long.
     */
    public static String checkDigitError(String equipmentId) {
        // Runs three passes: the character classes, then the weighted sum over the first ten
        // positions, then a comparison with the digit in position 11. The first failing pass
        // returns its message; a length other than 11 returns null at once.
        int[] prefixValues = new int[4];

        if (equipmentId.length() != 11) {
            return null;
        }
        // Upper-casing with a fixed locale lets lower-case prefixes match the letters table
        // without locale-specific case rules.
        String upperId = equipmentId.toUpperCase(Locale.ENGLISH);
        String firstTen = upperId.substring(0, 10);
        for (int ix = 0; ix < 4; ix++) {
            // Positions in the messages are 1-based, so a digit at index 2 is reported as position
            // 3.
            if (!Character.isLetter(firstTen.charAt(ix))) {
                return "Invalid character in 11 digit equipment ID position " + (ix + 1) + ": \"" + firstTen.charAt(ix) + "\"";
            }
        }
        // This loop also covers index 10, so a non-digit check character is caught here with its
        // own message before any sum is taken.
        for (int ix = 4; ix < 11; ix++) {
            if (!Character.isDigit(upperId.charAt(ix))) {
                return "Invalid character in 11 digit equipment ID position " + (ix + 1) + ": \"" + upperId.charAt(ix) + "\"";
            }
        }
        // Finds each prefix letter's value by scanning the letters table. prefixValues keeps 0 for
        // a letter that is not in the table.
        for (int ix = 0; ix < 4; ix++) {
            for (int letter = 0; letter < 26; letter++) {
                if (firstTen.charAt(ix) == letters[letter]) {
                    prefixValues[ix] = letterValues[letter];
                    break;
                }
            }
        }
        // Worked example for "ABCD1234560": the letters give 10*1 + 12*2 + 13*4 + 14*8 = 198, and
        // the digits give 1*16 + 2*32 + 3*64 + 4*128 + 5*256 + 6*512 = 5136, so sum is 5334.
        int sum = 0;
        for (int ix = 0; ix < 4; ix++) {
            sum += prefixValues[ix] * positionWeights[ix];
        }
        for (int ix = 4; ix < 10; ix++) {
            sum += (firstTen.charAt(ix) - '0') * positionWeights[ix];
        }
        // A remainder of 10 is written as check digit 0
        int remainder = sum % 11;
        // Continuing, 5334 % 11 = 10, so the expected digit is 0. "ABCD1234560" passes, while
        // "ABCD1234567" fails here with the position 11 message.
        if ((remainder != 10 ? remainder : 0) != upperId.charAt(10) - '0') {
            return "Invalid character in 11 digit equipment ID position 11: \"" + upperId.charAt(10) + "\"";
        }
        return null;
    }

    /**
     * True when any of the first one to three entries has code "3", "83" or "84". An empty array
     * or one longer than three gives false. Each code examined must be non-null, because equals is
     * called on it.
     */
    public static Boolean hasMatchingEquipmentCode(EquipmentEntry[] units) {
        if (units.length == 1) {
            return (units[0].code.equals("3") || units[0].code.equals("83") || units[0].code.equals("84"));
        } else if (units.length == 2) {
            return (units[0].code.equals("3") || units[0].code.equals("83") || units[0].code.equals("84")) ||
                    (units[1].code.equals("3") || units[1].code.equals("83") || units[1].code.equals("84"));
        } else {
            return units.length == 3 && ((units[0].code.equals("3") || units[0].code.equals("83") || units[0].code.equals("84")) ||
                    (units[1].code.equals("3") || units[1].code.equals("83") || units[1].code.equals("84")) ||
                    (units[2].code.equals("3") || units[2].code.equals("83") || units[2].code.equals("84")));
        }
    }
    /**
     * True when any of one to three sections is in condition "DM" and is not damage-exempt. An
     * empty array or one longer than three gives false.
     */
    public static Boolean hasDamagedCondition(ReportSection[] sections) {
        if (sections.length == 1) {
            return (sections[0].condition.equals("DM") && !sections[0].damageExempt);
        } else if (sections.length == 2) {
            return (sections[0].condition.equals("DM") && !sections[0].damageExempt) ||
                    (sections[1].condition.equals("DM") && !sections[1].damageExempt);
        } else {
            return sections.length == 3 && ((sections[0].condition.equals("DM") && !sections[0].damageExempt) ||
                    (sections[1].condition.equals("DM") && !sections[1].damageExempt) ||
                    (sections[2].condition.equals("DM") && !sections[2].damageExempt));
        }
    }
    /**
     * Builds the lookup afresh on each call and returns null for codes outside 1 to 4 and 15. Code
     * 2 reads "Container" here, while validateEquipmentId names it "Unit".
     */
    public static String getEquipmentTypeName(int eType) {
        SparseArray<String> equipTypeArray;

        equipTypeArray = new SparseArray<String>();
        equipTypeArray.append(1, "Chassis");
        equipTypeArray.append(2, "Container");
        equipTypeArray.append(3, "Reefer");
        equipTypeArray.append(4, "Genset");
        equipTypeArray.append(15, "Trailer");

        return equipTypeArray.get(eType, null);
    }

    /**
     * Formats latitude and longitude as degrees, minutes and seconds with two-decimal seconds and
     * a hemisphere letter. The arithmetic works on absolute values, so the sign only picks the
     * letter.
     */
    private static String formatLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String returnValue = "";

        // Example: latitude -33.8675 gives 33 degrees. The fraction 0.8675 times 60 is 52.05, so
        // minutes are 52. The remaining 0.05 times 60 gives 3.00 seconds, and the negative sign
        // adds S, for 33°52'3.00"S.
        returnValue += Integer.toString(Math.abs((int) Math.floor(Math.abs(latitude)))) + (char) 0x00B0;  // 0x00B0 is the degrees symbol
        returnValue += Integer.toString((int) Math.floor((Math.abs(latitude) - Math.floor(Math.abs(latitude))) * 60)) + (char) 0x0027;  // 0x0027 is the minutes symbol
        double latSec = (((Math.abs(latitude) - Math.floor(Math.abs(latitude))) *
                60) - Math.floor(((Math.abs(latitude) - Math.floor(Math.abs(latitude))) * 60))) * 60;
        // Locale.US fixes the decimal point, so seconds print as 3.00 rather than with a comma on
        // devices set to other locales.
        returnValue += String.format(Locale.US, "%.2f", latSec) + (char) 0x0022;  // 0x0022 is the seconds symbol
        if (latitude < 0) {
            returnValue += "S";
        } else {
            returnValue += "N";
        }

        returnValue += " ";

        // Longitude repeats the same steps. A value of exactly 0.0 takes the non-negative branch
        // and prints 0°0'0.00"E.
        returnValue += Integer.toString(Math.abs((int) Math.floor(Math.abs(longitude)))) + (char) 0x00B0;    // 0x00B0 is the degrees symbol
        returnValue += Integer.toString((int) Math.floor((Math.abs(longitude) - Math.floor(Math.abs(longitude))) * 60)) + (char) 0x0027;  // 0x0027 is the minutes symbol
        double lonSec = (((Math.abs(longitude) - Math.floor(Math.abs(longitude))) *
                60) - Math.floor(((Math.abs(longitude) - Math.floor(Math.abs(longitude))) * 60))) * 60;
        returnValue += String.format(Locale.US, "%.2f", lonSec) + (char) 0x0022;  // 0x0022 is the seconds symbol
        if (longitude < 0) {
            returnValue += "W";
        } else {
            returnValue += "E";
        }

        return returnValue;
    }

    /**
     * Returns a random version 4 UUID from the JDK, so each call gives a new value.
     */
    public static UUID generateUuid() {
        return UUID.randomUUID();
    }

    /**
     * Returns the number of rows in ingate. loadIngateRecords needs at least this many
     * ReportSection slots to hold them.
     */
    public static int getIngateCount(SQLiteDatabase db) {
        int returnValue = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM ingate;", null);

        if (cursor.moveToFirst()) {
            returnValue = cursor.getInt(0);
        }
        cursor.close();

        return returnValue;
    }

    /**
     * Sets every tariff_version row to 0 when the table has rows. An empty table stays empty
     * rather than gaining a row.
     */
    public static void resetTariffVersion(SQLiteDatabase db) {
        if (!isTableEmpty("tariff_version", db)) {
            db.execSQL("UPDATE tariff_version SET tariff_version = 0;");
        }
    }

    /**
     * Unlike the other database helpers, this one opens its own DmsDatabaseHelper and closes the
     * cursor, database and helper before returning. Only the first distinct ClientID and
     * UserCompanyName pair is stored, and nothing is written when user_locations is empty.
     */
    public static void loadClientInfo(Context context) {
        SQLiteOpenHelper helper = new DmsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT ClientID,UserCompanyName FROM user_locations", null);

        if (cursor.moveToFirst()) {
            // Writes through the setters, so getClientID's next read finds the stored value
            // instead of coming back here.
            setClientID(context, cursor.getString(0));
            setClientName(context, cursor.getString(1));
        }
        cursor.close();
        db.close();
        helper.close();
    }

    /**
     * Each preference getter re-reads the default SharedPreferences and returns the stored value,
     * or the fallback given in its call when the key was never written; for DbVersion that
     * fallback is 0.
     */
    public static int getDbVersion(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("DbVersion", 0);
    }
    /**
     * Each setter writes one key with commit(), which saves to disk before returning. Its boolean
     * success result is not read here.
     */
    public static void setDbVersion(Context context, int dbVersion) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("DbVersion", dbVersion);
        editor.commit();
    }

    /**
     * Returns the stored gate name, or an empty string when none was set.
     */
    public static String getGateName(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("GateName", "");
    }
    public static void setGateName(Context context, String gateName) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GateName", gateName);
        editor.commit();
    }

    /**
     * GateNameID is kept under its own key, separate from the GateName text, and defaults to 0.
     */
    public static int getGateNameID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("GateNameID", 0);
    }
    public static void setGateNameID(Context context, int gateNameID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("GateNameID", gateNameID);
        editor.commit();
    }

    /**
     * Returns the stored EIR value, or an empty string before setActiveEIR has run.
     */
    public static String getActiveEIR(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("ActiveEIR", "");
    }
    public static void setActiveEIR(Context context, String activeEIR) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ActiveEIR", activeEIR);
        editor.commit();
    }

    /**
     * The parameter is named tariffID, but it is stored under CurrentEstimateLine and read back by
     * getCurrentEstimateLine, not by getTariffID.
     */
    public static void setCurrentEstimateLine(Context context, int tariffID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurrentEstimateLine", tariffID);
        editor.commit();
    }
    public static int getCurrentEstimateLine(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("CurrentEstimateLine", 0);
    }

    /**
     * Returns the estimate SCAC kept under EST_SCAC, or an empty string.
     */
    public static String getEstScac(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("EST_SCAC", "");
    }
    public static void setEstScac(Context context, String estScac) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("EST_SCAC", estScac);
        editor.commit();
    }

    /**
     * Together with DepotID and BillToClientID, FacilityID selects rows in the user_locations,
     * gate_settings and ccm_repair_default queries below. With the 0 default, those queries filter
     * on 0.
     */
    public static int getFacilityID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("FacilityID", 0);
    }
    public static void setFacilityID(Context context, int FacilityID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FacilityID", FacilityID);
        editor.commit();
    }

    /**
     * The facility name is printed beside getFacilityID in buildLabeledValuesHtml.
     */
    public static String getFacilityName(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("FacilityName", "");
    }
    public static void setFacilityName(Context context, String facilityName) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FacilityName", facilityName);
        editor.commit();
    }

    /**
     * DepotID is used as LocationID in the gate_settings, user_locations and ccm_repair_default
     * filters. It is also printed beside the depot name in both HTML summaries.
     */
    public static int getDepotID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("DepotID", 0);
    }
    public static void setDepotID(Context context, int DepotID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("DepotID", DepotID);
        editor.commit();
    }

    public static String getDepotName(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("DepotName", "");
    }
    public static void setDepotName(Context context, String depotName) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DepotName", depotName);
        editor.commit();
    }

    /**
     * TariffID and InspectionTariffID are separate keys, so setting one leaves the other
     * unchanged.
     */
    public static int getTariffID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("TariffID", 0);
    }
    public static void setTariffID(Context context, int tariffID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TariffID", tariffID);
        editor.commit();
    }

    /**
     * Defaults to 0 when no unsubmitted estimate ID has been stored.
     */
    public static int getUnsubmittedEstimateID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("UnsubmittedEstimateID", 0);
    }
    public static void setUnsubmittedEstimateID(Context context, int UnsubmittedEstimateID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UnsubmittedEstimateID", UnsubmittedEstimateID);
        editor.commit();
    }

    /**
     * Stored as an int, not a boolean, with 0 as the default.
     */
    public static int getIsNewEstimate(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("IsNewEstimate", 0);
    }
    public static void setIsNewEstimate(Context context, int isNewEstimate) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("IsNewEstimate", isNewEstimate);
        editor.commit();
    }

    /**
     * Stored as an int, not a boolean, with 0 as the default.
     */
    public static int getAuditRequired(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("AuditRequired", 0);
    }
    public static void setAuditRequired(Context context, int AuditRequired) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AuditRequired", AuditRequired);
        editor.commit();
    }

    /**
     * Fills the ID lazily. An empty stored value triggers loadClientInfo, which also sets
     * ClientName, and the key is read again afterwards. If user_locations has no row the result
     * stays empty, and each later call opens the database again.
     */
    public static String getClientID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("ClientID","").length() < 1) {
            loadClientInfo(context);
        }
        return prefs.getString("ClientID", "");
    }
    public static void setClientID(Context context, String clientID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ClientID", clientID);
        editor.commit();
    }

    /**
     * ClientName is filled only by setClientName or as a side effect of loadClientInfo, so it can
     * be empty until getClientID has triggered a load.
     */
    public static String getClientName(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("ClientName", "");
    }
    public static void setClientName(Context context, String clientName) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ClientName", clientName);
        editor.commit();
    }

    /**
     * BillToClientID filters isManager and getDefaultRepairCode, where it is matched against
     * BillToCID. The HTML summaries print only the name from getBillToClientName.
     */
    public static int getBillToClientID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("BillToClientID", 0);
    }
    public static void setBillToClientID(Context context, int billToClientID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BillToClientID", billToClientID);
        editor.commit();
    }

    public static String getBillToClientName(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("BillToClientName", "");
    }
    public static void setBillToClientName(Context context, String billToClientName) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BillToClientName", billToClientName);
        editor.commit();
    }

    /**
     * IssuedByID is printed as the issuing user on first-print EIR headers and in both HTML
     * summaries. Reprints take the user from the request instead.
     */
    public static String getIssuedByID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("IssuedByID", "");
    }
    public static void setIssuedByID(Context context, String issuedByID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IssuedByID", issuedByID);
        editor.commit();
    }

    /**
     * Kept apart from TariffID under its own key, defaulting to 0.
     */
    public static int getInspectionTariffID(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("InspectionTariffID", 0);
    }
    public static void setInspectionTariffID(Context context, int tariffID) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("InspectionTariffID", tariffID);
        editor.commit();
    }

    /**
     * Off by default until setShowTireData stores true.
     */
    public static boolean getShowTireData(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("ShowTireData", false);
    }
    public static void setShowTireData(Context context, boolean showTireData) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowTireData", showTireData);
        editor.commit();
    }

    /**
     * Reads the ShowChassisStack flag from the gate_settings row for the current client, facility
     * and depot. It is false when the table is empty, no row matches, or the column holds anything
     * but 1. The context is used only to read those three preference values.
     */
    public static boolean getShowChassisStack(Context context, SQLiteDatabase db) {
        String query;
        Cursor cursor;
        boolean showChassisStack = false;

        if (!isTableEmpty("gate_settings", db)) {
            // When several rows match, only the first one is read.
            query = "SELECT ShowChassisStack FROM gate_settings WHERE ClientID = "
                    + AppUtils.getClientID(context) + " AND FacilityID = "
                    + AppUtils.getFacilityID(context) + " AND LocationID = "
                    + AppUtils.getDepotID(context) + ";";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                showChassisStack = (cursor.getInt(0) == 1);
            }
            cursor.close();
        }

        return showChassisStack;
    }

    /**
     * This flag is a plain preference, unlike ShowChassisStack and ShowAcceptance, which come from
     * gate_settings.
     */
    public static boolean getShowFMCSAAuth(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("ShowFMCSAAuth", false);
    }
    public static void setShowFMCSAAuth(Context context, boolean showFMCSAAuth) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowFMCSAAuth", showFMCSAAuth);
        editor.commit();
    }

    /**
     * Same gate_settings lookup as getShowChassisStack, reading the ShowAcceptance column. Any
     * value other than 1 leaves the result false.
     */
    public static boolean getShowAcceptance(Context context, SQLiteDatabase db) {
        String query;
        Cursor cursor;
        boolean showAcceptance = false;

        if (!isTableEmpty("gate_settings", db)) {
            query = "SELECT ShowAcceptance FROM gate_settings WHERE ClientID = "
                    + AppUtils.getClientID(context) + " AND FacilityID = "
                    + AppUtils.getFacilityID(context) + " AND LocationID = "
                    + AppUtils.getDepotID(context) + ";";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) == 1) {
                    showAcceptance = true;
                }
            }
            cursor.close();
        }

        return showAcceptance;
    }

    public static boolean getShowLaborRate(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("ShowLaborRate", false);
    }
    public static void setShowLaborRate(Context context, boolean showLaborRate) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowLaborRate", showLaborRate);
        editor.commit();
    }

    public static boolean getShowVesselVoyage(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("ShowVesselVoyage", false);
    }
    public static void setShowVesselVoyage(Context context, boolean showVesselVoyage) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowVesselVoyage", showVesselVoyage);
        editor.commit();
    }

    /**
     * Read by timestampImage. When true, the stamp gets a formatted location, or NO LOCATION
     * AVAILABLE, provided a LocationTracker is passed.
     */
    public static boolean getGPSPhotos(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("GPSPhotos", false);
    }
    public static void setGPSPhotos(Context context, boolean GPSPhotos) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GPSPhotos", GPSPhotos);
        editor.commit();
    }

    /**
     * Read by timestampImage. When true, the stamp begins with the current time in MM-dd-yyyy
     * HH:mm:ss form.
     */
    public static boolean getTimestampPhotos(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("TimestampPhotos", false);
    }
    public static void setTimestampPhotos(Context context, boolean TimestampPhotos) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TimestampPhotos", TimestampPhotos);
        editor.commit();
    }

    /**
     * Defaults to false, so photos are not required until the preference is stored as true.
     */
    public static boolean getPhotosRequired(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("PhotosRequired", false);
    }
    public static void setPhotosRequired(Context context, boolean PhotosRequired) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PhotosRequired", PhotosRequired);
        editor.commit();
    }

    /** Whether repairs 120001 and 120015 keep their extra fields; off unless the preference is set. */
    public static boolean isExtraOptionsEnabled(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("ExtraOptions", false);
    }

    /**
     * Defaults to false when the PictureReSized key was never written.
     */
    public static boolean getPictureReSized(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("PictureReSized", false);
    }
    public static void setPictureReSized(Context context, boolean PictureReSized) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PictureReSized", PictureReSized);
        editor.commit();
    }

    public static void setShowDVIR(Context context, boolean showDVIR) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ShowDVIR", showDVIR);
        editor.commit();
    }

    /**
     * Same gate_settings lookup as getShowChassisStack for the InGateSignature column. Any value
     * but 1, an empty table or a missing row gives false.
     */
    public static boolean isInGateSignatureEnabled(Context context, SQLiteDatabase db) {
        String query;
        Cursor cursor;
        boolean inGateSignature = false;

        if (!isTableEmpty("gate_settings", db)) {
            query = "SELECT InGateSignature FROM gate_settings WHERE ClientID = " + AppUtils.getClientID(context) + " AND FacilityID = " + AppUtils.getFacilityID(context) + " AND LocationID = " + AppUtils.getDepotID(context) + ";";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                inGateSignature = (cursor.getInt(0) == 1);
            }
            cursor.close();
        }

        return inGateSignature;
    }

    /**
     * Mirrors isInGateSignatureEnabled for the OutGateSignature column, under the same client,
     * facility and depot filter.
     */
    public static boolean isOutGateSignatureEnabled(Context context, SQLiteDatabase db) {
        String query;
        Cursor cursor;
        boolean outGateSignature = false;

        if (!isTableEmpty("gate_settings", db)) {
            query = "SELECT OutGateSignature FROM gate_settings WHERE ClientID = " + AppUtils.getClientID(context) + " AND FacilityID = " + AppUtils.getFacilityID(context) + " AND LocationID = " + AppUtils.getDepotID(context) + ";";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                outGateSignature = (cursor.getInt(0) == 1);
            }
            cursor.close();
        }

        return outGateSignature;
    }

    /**
     * Looks up the isManager flag for the current facility, depot and bill-to client in
     * user_locations. Any exception during the query or the read is logged and reported as not a
     * manager.
     */
    public static boolean isManager(Context context, SQLiteDatabase db) {
        String query;
        Cursor cursor;
        boolean isManager = false;

        try {
            query = "SELECT isManager FROM user_locations WHERE FacilityID = " + AppUtils.getFacilityID(context) + " AND LocationID = " + AppUtils.getDepotID(context) + " AND BillToClientID = " + AppUtils.getBillToClientID(context) + ";";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // The column is found by name, and when several rows match only the first one
                // decides.
                isManager = (cursor.getInt(cursor.getColumnIndex("isManager")) == 1);
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("isManager", "isManager: exception (probably no value)");
        }

        return isManager;
    }

    /**
     * Returns crdCode from the first ccm_repair_default row flagged crdDefault = 1 for the current
     * facility, depot and bill-to client. It returns null when the table is empty or nothing
     * matches.
     */
    public static String getDefaultRepairCode(Context context, SQLiteDatabase db) {
        String query, returnValue = null;
        Cursor cursor;

        if (!isTableEmpty("ccm_repair_default", db)) {
            query = "SELECT * FROM ccm_repair_default WHERE FacilityID = " + AppUtils.getFacilityID(context)
                    + " AND LocationID = " + AppUtils.getDepotID(context)
                    + " AND BillToCID = " + AppUtils.getBillToClientID(context)
                    + " AND crdDefault = 1;";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                returnValue = cursor.getString(cursor.getColumnIndex("crdCode"));
            }
            cursor.close();
        }
        return returnValue;
    }

    /**
     * Filters by the stored client ID and by the passed facility, location and bill-to IDs, each
     * written as a quoted literal. The first name in alphabetical order is returned, or an empty
     * string when nothing matches.
     */
    public static String lookupBillToClientName(Context context, SQLiteDatabase db, int userID, int facilityID, int locationID, int billToClientID) {
        String query, returnValue = "";
        Cursor cursor;


        query = "SELECT DISTINCT BillToClientName FROM user_locations WHERE ClientID = '" + AppUtils.getClientID(context) + "' AND FacilityID = '" + facilityID + "' AND LocationID = '" + locationID + "' AND BillToClientID = '" + billToClientID + "' ORDER BY BillToClientName";
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            returnValue = cursor.getString(0);
        }
        cursor.close();

        return returnValue;
    }

    /**
     * Photo removal is optional, but the two inspection tables are always emptied, even when
     * clearPhotos is false. db must be open, as it is used without the isOpen check that
     * clearEstimateInfo makes.
     */
    public static void clearInspectionInfo(Activity activity, SQLiteDatabase db, boolean clearPhotos) {
        if (clearPhotos) {
            File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if (filesDir != null) {
                File[] files = filesDir.listFiles(new FilenameFilter() {
                    // listFiles files in root directory
                    @Override
                    public boolean accept(File photoDir, String name) {
                        // String.matches needs the whole name to fit, so only names starting with
                        // 3_ and ending in lower-case .jpg are taken. The match is case-sensitive,
                        // so a .JPG file is kept.
                        return name.matches("3_.*\\.jpg"); // Filter files starting with 3_
                    }
                });
                // A file that cannot be deleted is logged and skipped, and the loop carries on
                // with the rest.
                for (File photo : files) {
                    if (!photo.delete()) {
                        Log.d("Utilities", "ClearInspectionInfo: Error deleting " + photo.getName());
                    }
                }
            }
        }
        // A null where clause removes every row; the header table is cleared before the detail
        // table.
        db.delete("inspection_header", null, null);
        db.delete("inspection_detail", null, null);
    }

    /**
     * Removes only picture files; no database table is touched.
     */
    public static void clearRGServiceInfo(Activity activity) {

        File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (filesDir != null) {
            File[] files = filesDir.listFiles(new FilenameFilter() {
                // listFiles files in root directory
                @Override
                public boolean accept(File photoDir, String name) {
                    // (?i) makes the whole alternation case-insensitive, so RG_1.JPG and
                    // Signature.jpg are both removed. Because the match covers the full name, a
                    // file must start with rg, not merely contain it.
                    return name.matches("(?i)rg.*\\.jpg|signature\\.jpg"); // Filter files starting with rg, and the signature
                }
            });
            for (File photo : files) {
                if (!photo.delete()) {
                    Log.d("Utilities", "ClearRGServiceInfo: Error deleting " + photo.getName());
                }
            }
        }
    }

    public static void clearEstimateInfo(Activity activity, SQLiteDatabase db, boolean clearPhotos) {
        if (clearPhotos) {
            File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (filesDir != null) {
                File[] files = filesDir.listFiles(new FilenameFilter() {
                    // listFiles files in root directory
                    @Override
                    public boolean accept(File photoDir, String name) {
                        // Same filter shape as clearInspectionInfo, but for names starting with
                        // 1_. That includes the 1_detail_ photos that hasDetailPhotos looks for.
                        return name.matches("1_.*\\.jpg"); // Filter files starting with 1_
                    }
                });
                for (File photo : files) {
                    if (!photo.delete()) {
                        Log.d("Utilities", "ClearInspectionInfo: Error deleting " + photo.getName());
                    }
                }
            }
        }
        // Tables are emptied only while db is still open, so a closed database has its photos
        // cleared and its tables left alone. All five estimate tables lose every row.
        if (db.isOpen()) {
            db.delete("estimate_photo", null, null);
            db.delete("estimate_additional_equipment", null, null);
            db.delete("estimate_header", null, null);
            db.delete("estimate_detail", null, null);
            db.delete("estimate_part", null, null);
        }
    }

    /**
     * Deletes every picture whose name starts with g in any case, plus signature.jpg. The
     * signature file has the same name that clearRGServiceInfo removes, so clearing either flow
     * deletes it.
     */
    public static void clearGateInfo(Activity activity) {
        File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (filesDir != null) {
            File[] files = filesDir.listFiles(new FilenameFilter() {
                // listFiles files in root directory
                @Override
                public boolean accept(File photoDir, String name) {
                    return name.matches("(?i)g.*\\.jpg|signature\\.jpg"); // Filter files starting with g, and the signature
                }
            });
            for (File photo : files) {
                if (!photo.delete()) {
                    Log.d("Utilities", "ClearGateInfo: Error deleting " + photo.getName());
                }
            }
        }
    }

    /**
     * The trailing underscore in the prefix keeps detail 7 from matching 1_detail_70_a.jpg. Any
     * file type counts, not only .jpg.
     */
    public static boolean hasDetailPhotos(Activity activity, final int detailID) {
        File filesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Precondition: getExternalFilesDir must return a readable directory, since filesDir and
        // the listFiles result are used without null checks.
        File[] files = filesDir.listFiles(new FilenameFilter() {
            // listFiles files in root directory
            @Override
            public boolean accept(File photoDir, String name) {
                return name.startsWith("1_detail_" + detailID + "_");
            }
        });
        return files.length != 0;
    }

    /**
     * Counts rows with COUNT(*) and reports empty only when the count is 0 or no row comes back.
     * The table name is concatenated into the SQL, so callers in this class pass fixed names such
     * as gate_settings and tariff_version.
     */
    public static boolean isTableEmpty(String tableName, SQLiteDatabase db) {
        String countQuery = "SELECT COUNT(*) FROM " + tableName + ";";
        boolean empty = true;
        int recordCount;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recordCount = cursor.getInt(0);
                if (recordCount != 0) {
                    empty = false; //Some records present
                }
                cursor.close();
            }
        }
        return empty; //Table empty
    }

    /**
     * (void) This function checks for certain bluetooth related permissions needed for printing
     * from SDK version 31 and up.
     */
    public static void checkBluetoothPermissions(Context context) {
        // Asks for scan and connect permissions on Android 12 and up, but only when a Bluetooth
        // adapter exists. The explanation dialog comes first, and the request is sent with request
        // code 22 when that dialog is dismissed. context must be an Activity because of the cast
        // in the listener.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // Either missing permission triggers the dialog, and both permissions are then
                    // requested together even if one is already granted.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) !=
                            PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
                                    PackageManager.PERMISSION_GRANTED) {

                        // Must first explain to the user why we need the permissions
                        AlertDialog.Builder builder = new AlertDialog.Builder((context));
                        builder.setTitle("Printer access requires Bluetooth");
                        builder.setMessage("Please grant Bluetooth permissions for this app to detect and use printers.");
                        builder.setPositiveButton(android.R.string.ok, null);
                        // Because the request sits in the dismiss listener, it fires however the
                        // dialog closes, whether by the OK button or by a back press.
                        builder.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ActivityCompat.requestPermissions(
                                                (Activity) context,
                                                new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                                                22
                                        );
                                    }
                                }
                        );
                        builder.show();
                    }
                } catch (Exception ex) {
                }
            }

        }
    }

    /**
     * (boolean) This function returns true if a default printer with a MAC address is set up.
     *
     * @param db
     */

    public static boolean hasDefaultPrinter(SQLiteDatabase db) {
        // True when the first row flagged default_printer '1' has a non-null MAC address. No such
        // row, or a null MAC, gives false, while an empty MAC string still counts as a printer.
        boolean returnValue;
        String mac = null;
        String query = "SELECT printer_mac_address FROM printers WHERE default_printer = '1';";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            mac = cursor.getString(0);
        }
        cursor.close();

        returnValue = !(mac == null);
        return returnValue;
    }

    /**
     * Builds a plain text ticket for a booking. It prints a header, the optional date and trucker,
     * the customer, booking and flex flag, blank lines for hand-written container and chassis, one
     * line per remaining count, then lines to fill in at the gate and any comment.
     */
    public static String buildBookingTicketText(Context context, GateAPI.BookingSummary summary) {
        StringBuilder sb = new StringBuilder();

        String booking = summary.booking;
        List<GateAPI.KeyValuePair> remaining = summary.summary;
        String comment = summary.comment;
        String client = summary.client;
        String scac = summary.scac;
        Boolean flexbooking = summary.flexbooking;

        sb.append("MANIPULATION\n");
        // Date line only for client 053
        if (getClientID(context).equals("053")) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US);
            String date = sdf.format(cal.getTime());
            sb.append("Date: " + date + "\n");
        }
        if ((scac != null) && (!scac.isEmpty())) {
            sb.append("Trucker: " + scac + "\n");
        }
        // Unboxing requires flexbooking to be non-null; true prints YES and false prints NO.
        String flex = flexbooking ? "YES" : "NO";
        sb.append("Customer: " + client + "\n");
        sb.append("Booking: " + booking + "\n");
        sb.append("Flex Booking: " + flex + "\n");
        sb.append("\n");
        sb.append("Container: ________________\n");
        sb.append("\n");
        sb.append("Chassis: _________________\n");
        sb.append("\n");
        sb.append("--------------\n");
        sb.append("\n");
        // Each pair prints as key, value, then the word remaining: a key 40HC with value 3 gives
        // "40HC 3 remaining". summary.summary must be non-null for this loop.
        for (GateAPI.KeyValuePair pair : remaining) {
            sb.append(pair.key + " " + pair.value + " remaining\n");
        }
        sb.append("\n");
        sb.append("--------------\n");
        sb.append("\n");
        sb.append("SCAC Code: _______________\n");
        sb.append("\n");
        sb.append("Lic Plate: _________________\n");
        sb.append("\n");
        // Driver name line only for client 083
        if (getClientID(context).equals("083")) {
            sb.append("Driver Name: ______________\n");
            sb.append("\n");
        }
        sb.append("Truck #: __________________\n");
        sb.append("\n");
        sb.append("Truck Line: _______________\n");
        sb.append("\n");
        if ((comment != null) && (!comment.isEmpty())) {
            sb.append("Comments: " + comment + "\n");
        }
        sb.append("\n");
        sb.append("PLEASE CHECK OUT AT THE GATE\n");

        return sb.toString();
    }

    /**
     * Builds the same ticket layout as buildBookingTicketText, but from the first row of the info
     * table. The stored message text takes the place of the remaining counts, and there is no flex
     * line.
     */
    public static String getEstimateTicketText(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        String estimateNumber = "";
        String message = "";
        String comments = "";
        String customer = "";
        String trucker = "";

        // Columns are read by position into the five locals. The printed Booking line therefore
        // carries estimate_number, Comments carries unit_number, Customer carries tariff_id and
        // Trucker carries re_hours.
        String query = "SELECT estimate_number,message,unit_number,tariff_id,re_hours FROM info";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            estimateNumber = cursor.getString(0);
            message = cursor.getString(1);
            comments = cursor.getString(2);
            customer = cursor.getString(3);
            trucker = cursor.getString(4);
        }
        cursor.close();
        // Stored messages hold the two characters backslash and n, which become real line breaks;
        // everything up to and including the first break is then dropped. A message reading Gate
        // 4, break, Line A, break, Line B prints Line A and Line B. A message with no break is
        // kept whole, since indexOf gives -1 and substring starts at 0.
        String gateFile = message.replace("\\n","\n");
        String estMessage = gateFile.substring(gateFile.indexOf("\n")+1);
        sb.append("MANIPULATION\n");
        // Date line only for client 053
        if (getClientID(context).equals("053")) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US);
            String date = sdf.format(cal.getTime());
            sb.append("Date: " + date + "\n");
        }
        if ((trucker != null) && (!trucker.isEmpty())) {
            sb.append("Trucker: " + trucker + "\n");
        }
        sb.append("Customer: " + customer + "\n");
        sb.append("Booking: " + estimateNumber + "\n");
        sb.append("\n");
        sb.append("Container: ________________\n");
        sb.append("\n");
        sb.append("Chassis: _________________\n");
        sb.append("\n");
        sb.append("--------------\n");
        sb.append(estMessage + "\n");
        sb.append("--------------\n");
        sb.append("\n");
        sb.append("SCAC Code: _______________\n");
        sb.append("\n");
        sb.append("Lic Plate: _________________\n");
        sb.append("\n");
        // Driver name line only for client 083
        if (getClientID(context).equals("083")) {
            sb.append("Driver Name: ______________\n");
            sb.append("\n");
        }
        sb.append("Truck #: __________________\n");
        sb.append("\n");
        sb.append("Truck Line: _______________\n");
        sb.append("\n");
        if ((comments != null) && (!comments.isEmpty())) {
            sb.append("Comments: " + comments + "\n");
        }
        sb.append("\n");
        sb.append("PLEASE CHECK OUT AT THE GATE\n");

        return sb.toString();
    }

    /**
     * Prints client, facility, the current date and the bill-to client. It then adds one bold
     * label line for each entry whose paired value is non-empty. With three labels, values[7] to
     * values[9] are read, so values needs at least labels.length + 7 entries.
     */
    public static String buildLabeledValuesHtml(Context context, String[] labels, String[] values) {
        StringBuilder sb = new StringBuilder();
        Date date = new Date();

        sb.append("<b>Client:\t</b>").append(getClientName(context)).append(" (").append(getClientID(context)).append(")<br />");
        sb.append("<b>Facility:\t</b>").append(getFacilityName(context)).append(" (").append(getFacilityID(context)).append(")<br />");
        // DateFormat.getInstance formats with the device's default locale and short style, so this
        // line's format differs between devices.
        sb.append("<b>Date:\t</b>").append(DateFormat.getInstance().format(date)).append("<br />");
        sb.append("<b>Bill to Client:\t</b>").append(getBillToClientName(context)).append("<br />");
        // Values start at index 7 of the values array
        for (int ix = 0; ix < labels.length; ix++) {
            int valueIndex = ix + 7;
            if (!values[valueIndex].isEmpty()) {
                sb.append("<b>").append(labels[ix]).append(":\t</b>").append(values[valueIndex]).append("<br />");
            }
        }

        return sb.toString();
    }

    /**
     * Assembles the in-gate EIR printout in three parts: a header, a body with the equipment,
     * companion and related units, and a truck section. Client 083 gets its own string resources
     * for the header and unit blocks, and every other client uses the shared ones.
     */
    public static ClientInfo buildInGatePrintout(Context context, SQLiteDatabase db, String headerTitle,
                                                  GateAPI.GateInSubmitRequest request, String signaturePath,
                                                  String equipmentDetail, String companionDetail,
                                                  String relatedDetail, boolean isReprint) {
        ClientInfo printout = new ClientInfo();
        Resources resources = context.getResources();
        // Each resource string is a format whose placeholders are filled in the order of the
        // getString arguments below. For the header that order is title, reprint line, client
        // name, client ID, location, depot ID, user, date stamp, acceptance number and SCAC.
        int headerId = getClientID(context).equals("083") ? 2131755122 : 2131755417;
        // Reprints add a line stamped with the current time in US format with timezone, framed by
        // blank lines. First prints pass an empty string in that slot.
        String reprintLine = isReprint
                ? "\nEIR Reprinted: " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a z", Locale.US).format(new Date()) + "\n\n"
                : "";
        // request.findResult must hold an in-gate result, or this cast throws ClassCastException.
        GateAPI.InGateFindEquipmentResult findResult = (GateAPI.InGateFindEquipmentResult) request.findResult;
        // On a reprint the location and user come from the stored request. A first print looks up
        // the location name by depot ID and takes the user from IssuedByID.
        String header = resources.getString(headerId, headerTitle, reprintLine, getClientName(context),
                request.dmsClientId, isReprint ? request.location : getLocationName(db, request.depotId),
                request.depotId, isReprint ? request.userId : getIssuedByID(context),
                findResult.dateStampString, findResult.acceptanceNumber, findResult.scac);

        String body;
        if (findResult.equipment != null) {
            // For loaded cargo with a non-blank consignee, the consignee replaces the equipment's
            // client name. The assignment writes into the request's own result object, so the
            // change remains after the call.
            if (findResult.isLoadedCargo && !isBlank(findResult.consigneeName)) {
                findResult.equipment.clientName = findResult.consigneeName;
            }
            int equipmentId = getClientID(context).equals("083") ? 2131755124 : 2131755419;
            body = resources.getString(equipmentId, findResult.equipment.clientName,
                    findResult.equipment.fullUnitID, getEquipmentTypeName(findResult.equipment.type),
                    equipmentDetail, findResult.equipment.status);
            // The owner chassis and comment lines are appended after the formatted equipment
            // block, each on its own tab-separated line.
            if (findResult.ownerChassisID != null && !findResult.ownerChassisID.trim().isEmpty()) {
                body += "Owner Chassis:\t" + findResult.ownerChassisID + "\n";
            }
            if (findResult.equipment.comments != null && !findResult.equipment.comments.equals("")) {
                body += "Comments:\t" + findResult.equipment.comments + "\n";
            }
        } else {
            body = "";
        }
        // The companion and related blocks are appended only when present, so body is an empty
        // string when the result carries no units at all.
        if (findResult.companion != null) {
            int companionId = getClientID(context).equals("083") ? 2131755121 : 2131755415;
            body += resources.getString(companionId, findResult.companion.clientName,
                    findResult.companion.fullUnitID, getEquipmentTypeName(findResult.companion.type),
                    companionDetail, findResult.companion.status);
            if (findResult.companion.comments != null && !findResult.companion.comments.equals("")) {
                body += "Comments:\t" + findResult.companion.comments + "\n";
            }
        }
        if (findResult.related != null) {
            int relatedId = getClientID(context).equals("083") ? 2131755123 : 2131755418;
            body += resources.getString(relatedId, findResult.related.clientName,
                    findResult.related.fullUnitID, getEquipmentTypeName(findResult.related.type),
                    relatedDetail, findResult.related.status);
            if (findResult.related.comments != null && !findResult.related.comments.equals("")) {
                body += "Comments:\t" + findResult.related.comments + "\n";
            }
        }
        // Loaded-cargo details print only for client 083. Blank fields show None, and the weight
        // always gets the Lbs. suffix, even when it is zero.
        if (findResult.isLoadedCargo && getClientID(context).equals("083")) {
            // getLoadTypeName gives Export for 1, Import for 2 and null otherwise, and the null
            // prints as None below.
            String loadTypeName = getLoadTypeName(findResult.loadType);
            body += resources.getString(2131755125,
                    findResult.isLoadedCargo ? "Yes" : "No",
                    isBlank(loadTypeName) ? "None" : loadTypeName,
                    !isBlank(findResult.bookingNumber) ? findResult.bookingNumber : "None",
                    !isBlank(findResult.acceptanceFirstReceiveDate) ? findResult.acceptanceFirstReceiveDate : "None",
                    !isBlank(findResult.acceptanceVessel) ? findResult.acceptanceVessel : "None",
                    !isBlank(findResult.acceptanceVoyage) ? findResult.acceptanceVoyage : "None",
                    !isBlank(findResult.portName) ? findResult.portName : "None",
                    !isBlank(findResult.sealNumber) ? findResult.sealNumber : "None",
                    findResult.weight + " Lbs.",
                    !isBlank(findResult.commodity) ? findResult.commodity : "None",
                    findResult.hazardous ? "YES" : "NO",
                    !isBlank(findResult.warehouseId) ? findResult.warehouseId : "None");
        }
        // The truck section uses one resource for every client, and its four values are passed
        // through without blank checks.
        String truckInfo = resources.getString(2131755416, findResult.truckNumber, findResult.driverName,
                findResult.licensePlate, findResult.truckingCo);

        printout.setHeader(header);
        printout.setBody(body);
        printout.setSecondSection(truckInfo);
        // A null signaturePath leaves the printout's image path unset.
        if (signaturePath != null) {
            printout.setImagePath(signaturePath);
        }
        return printout;
    }

    /**
     * Mirrors buildInGatePrintout for out-gate results. The header carries the booking number
     * where the in-gate header has the acceptance number, and there is no consignee substitution.
     */
    public static ClientInfo buildOutGatePrintout(Context context, SQLiteDatabase db, String headerTitle,
                                                   GateAPI.GateOutSubmitRequest request, String signaturePath,
                                                   String equipmentDetail, String companionDetail,
                                                   String relatedDetail, boolean isReprint) {
        ClientInfo printout = new ClientInfo();
        Resources resources = context.getResources();
        int headerId = getClientID(context).equals("083") ? 2131755126 : 2131755420;
        String loadTypeName = "";
        String reprintLine = isReprint
                ? "\nEIR Reprinted: " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a z", Locale.US).format(new Date()) + "\n\n"
                : "";
        // request.findResult must hold an out-gate result, or this cast throws ClassCastException.
        GateAPI.OutGateFindEquipmentResult findResult = (GateAPI.OutGateFindEquipmentResult) request.findResult;
        String header = resources.getString(headerId, headerTitle, reprintLine, getClientName(context),
                request.dmsClientId, isReprint ? request.location : getLocationName(db, request.depotId),
                request.depotId, isReprint ? request.userId : getIssuedByID(context),
                findResult.dateStampString, findResult.bookingNumber, findResult.scac);

        String body;
        if (findResult.equipment != null) {
            int equipmentId = getClientID(context).equals("083") ? 2131755124 : 2131755419;
            body = resources.getString(equipmentId, findResult.equipment.clientName,
                    findResult.equipment.fullUnitID, getEquipmentTypeName(findResult.equipment.type),
                    equipmentDetail, findResult.equipment.status);
            if (findResult.ownerChassisID != null && !findResult.ownerChassisID.trim().isEmpty()) {
                body += "Owner Chassis:\t" + findResult.ownerChassisID + "\n";
            }
            if (findResult.equipment.comments != null && !findResult.equipment.comments.equals("")) {
                body += "Comments:\t" + findResult.equipment.comments + "\n";
            }
        } else {
            body = "";
        }
        if (findResult.companion != null) {
            int companionId = getClientID(context).equals("083") ? 2131755121 : 2131755415;
            body += resources.getString(companionId, findResult.companion.clientName,
                    findResult.companion.fullUnitID, getEquipmentTypeName(findResult.companion.type),
                    companionDetail, findResult.companion.status);
            if (findResult.companion.comments != null && !findResult.companion.comments.equals("")) {
                body += "Comments:\t" + findResult.companion.comments + "\n";
            }
        }
        if (findResult.related != null) {
            int relatedId = getClientID(context).equals("083") ? 2131755123 : 2131755418;
            body += resources.getString(relatedId, findResult.related.clientName,
                    findResult.related.fullUnitID, getEquipmentTypeName(findResult.related.type),
                    relatedDetail, findResult.related.status);
            if (findResult.related.comments != null && !findResult.related.comments.equals("")) {
                body += "Comments:\t" + findResult.related.comments + "\n";
            }
        }
        if (findResult.isLoadedCargo && getClientID(context).equals("083")) {
            // A positive loadType is named by getLoadTypeName, so a loadType of 3 gives null and
            // prints None. A loadType of zero or less falls back to the name text the result
            // carries.
            if (findResult.loadType > 0) {
                loadTypeName = getLoadTypeName(findResult.loadType);
            } else if (isBlank(loadTypeName)) {
                loadTypeName = findResult.loadTypeName;
            }
            // Compared with the in-gate block, the first receive date, vessel and voyage here come
            // from the booking fields rather than the acceptance fields.
            body += resources.getString(2131755125,
                    findResult.isLoadedCargo ? "Yes" : "No",
                    isBlank(loadTypeName) ? "None" : loadTypeName,
                    !isBlank(findResult.bookingNumber) ? findResult.bookingNumber : "None",
                    !isBlank(findResult.bookingFirstReceiveDate) ? findResult.bookingFirstReceiveDate : "None",
                    !isBlank(findResult.vessel) ? findResult.vessel : "None",
                    !isBlank(findResult.voyage) ? findResult.voyage : "None",
                    !isBlank(findResult.portName) ? findResult.portName : "None",
                    !isBlank(findResult.sealNumber) ? findResult.sealNumber : "None",
                    findResult.weight + " Lbs.",
                    !isBlank(findResult.commodity) ? findResult.commodity : "None",
                    findResult.hazardous ? "YES" : "NO",
                    !isBlank(findResult.warehouseId) ? findResult.warehouseId : "None");
        }
        String truckInfo = resources.getString(2131755416, findResult.truckNumber, findResult.driverName,
                findResult.licensePlate, findResult.truckingCo);

        printout.setHeader(header);
        printout.setBody(body);
        printout.setSecondSection(truckInfo);
        if (signaturePath != null) {
            printout.setImagePath(signaturePath);
        }
        return printout;
    }

    /**
     * Asks before leaving an estimate: Yes finishes the activity and No only closes the dialog.
     * setCancelable(false) stops back presses and outside taps from closing it.
     */
    public static void showCancelEstimateDialog(Activity activity) {
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));

        ad.setTitle("New Estimate");
        ad.setMessage("Are you sure you want to cancel the current estimate?");
        ad.setCancelable(false);
        ad.setPositiveButton("Ok", null);
        // This second setPositiveButton call replaces the Ok button set just above, so the dialog
        // shows Yes.
        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                activity.finish();
            }
        });

        ad.setNegativeButton("No", null);

        AlertDialog alertDialog = ad.create();
        alertDialog.show();

        // The buttons are fetched after show(), once the dialog has built them. Both take the
        // primary colour with white text.
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        btnNegative.setTextColor(Color.WHITE);

        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        btnPositive.setTextColor(Color.WHITE);
    }

    /**
     * Same dialog as showCancelEstimateDialog with inspection wording; Yes finishes the passed
     * activity and No just closes.
     */
    public static void showCancelInspectionDialog(Activity activity) {
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));

        ad.setTitle("New Inspection");
        ad.setMessage("Are you sure you want to cancel the current inspection?");
        ad.setCancelable(false);
        ad.setPositiveButton("Ok", null);
        // Replaces the Ok button from the previous call, leaving a single positive button labelled
        // Yes.
        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                activity.finish();
            }
        });

        ad.setNegativeButton("No", null);

        AlertDialog alertDialog = ad.create();
        alertDialog.show();

        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        btnNegative.setTextColor(Color.WHITE);

        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        btnPositive.setTextColor(Color.WHITE);
    }

    /**
     * Shows a message that cannot be cancelled, with one OK button that closes it. A null title
     * leaves the dialog without a title.
     */
    public static void showMessageDialog(Activity activity, String title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));

        if (title != null) {
            ad.setTitle(title);
        }
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setPositiveButton("Ok", null);
        // Replaces the Ok button set just before. The empty listener still lets the dialog close,
        // because AlertDialog buttons dismiss it after their listener runs.
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });

        AlertDialog alertDialog = ad.create();

        alertDialog.show();
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        btnPositive.setTextColor(Color.WHITE);
    }

    /**
     * True for null, empty or whitespace-only strings: "  " is blank, " a " is not.
     */
    public static Boolean isBlank(String s) {
        if (s == null) {
            return true;
        } else {
            try {
                if (s.trim().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Maps 1 to Export and 2 to Import. Every other value, including 0, gives null, which callers
     * turn into None or a fallback name.
     */
    public static String getLoadTypeName(int loadType) {
        String loadTypeName = null;

        if (loadType == 1) {
            loadTypeName = "Export";
        } else if (loadType == 2) {
            loadTypeName = "Import";
        }
        return loadTypeName;
    }

    /**
     * Maps four condition codes without regard to case. DM carries an asterisk that goes with the
     * recorded-image line the HTML builders add, and any other code gives null.
     */
    private static String conditionDescription(String condition) {
        String returnDescription = null;

        if (condition.equalsIgnoreCase("AV")) {
            returnDescription = "Available";
        } else if (condition.equalsIgnoreCase("UN")) {
            returnDescription = "Unavailable";
        } else if (condition.equalsIgnoreCase("DM")) {
            returnDescription = "Damaged*";
        } else if (condition.equalsIgnoreCase("SA")) {
            returnDescription = "For Sale";
        }
        return returnDescription;
    }

    /**
     * Builds the in-gate summary as HTML lines joined by <br />. It starts with the header fields
     * and an In Type derived from how many units are present, then adds one block each for the
     * unit, chassis and genset, and one line per photo URL.
     */
    public static String buildInGateHtml(Context context, SQLiteDatabase db, InGateV3Submit submission) {
        boolean isTwenty, isChassis, isGenset;
        String eirTypeString;

        StringBuilder sb = new StringBuilder();
        sb.append("<b>Interchange:\t</b>").append(submission.eir).append("<br />");
        sb.append("<b>Client:\t</b>").append(getClientName(context)).append(" (").append(getClientID(context)).append(")").append("<br />");
        sb.append("<b>Depot:\t\t</b>").append(getDepotName(context)).append(" (").append(getDepotID(context)).append(")").append("<br />");
        sb.append("<b>Issued By:\t</b>").append(getIssuedByID(context)).append("<br />");
        sb.append("<b>In Date:\t</b>").append(submission.inDateTime).append("<br />");

        isTwenty = submission.unit != null;
        isChassis = submission.chassis != null;
        isGenset = submission.genset != null;

        // Counts the parts that are present: two parts give 2 and Mated, all three give 3 and
        // Tri-Combo, and one or none give Single.
        switch ((isTwenty ? 1 : 0) + (isChassis ? 1 : 0) + (isGenset ? 1 : 0)) {
            case 2:
                eirTypeString = "Mated";
                break;
            case 3:
                eirTypeString = "Tri-Combo";
                break;
            default:
                eirTypeString = "Single";
        }

        sb.append("<b>In Type:\t</b>").append(eirTypeString).append("<br />");
        sb.append("<b>--------------------</b>").append("<br />");
        sb.append("<b>Customer:\t</b>").append(AppUtils.getBillToClientName(context)).append("<br />");

        if (submission.unit != null) {
            sb.append("<b>Equipment ID:\t</b>").append(submission.unit.number).append("<br />");
            sb.append("<b>Equipment Type:\t</b>").append(AppUtils.getEquipmentTypeName(submission.unit.equipType)).append("<br />");
            sb.append("<b>Size:\t</b>").append(AppUtils.getEquipSizeDescription(db, submission.unit.size)).append("<br />");
            sb.append("<b>Condition:\t</b>").append(conditionDescription(submission.unit.inCondition)).append("<br />");
            // inCondition must be non-null here and in the chassis and genset blocks, since
            // equalsIgnoreCase is called on it.
            if (submission.unit.inCondition.equalsIgnoreCase("DM")) {
                sb.append("<b>*Captured on recorded image(s)\t</b>").append("<br />");
            }
            if (submission.unit.usage != null && !submission.unit.usage.isEmpty()) {
                sb.append("<b>Usage:\t</b>").append(submission.unit.usage).append("<br />");
            }
            if (submission.unit.isHold) {
                sb.append("<b>On Hold:\t</b>").append("Yes").append("<br />");
                sb.append("<b>Hold Reason:\t</b>").append(submission.unit.holdReason).append("<br />");
            } else {
                sb.append("<b>On Hold:\t</b>").append("No").append("<br />");
            }
            sb.append("<b>Manufacturer:\t</b>").append(submission.unit.manufacturer).append("<br />");
            sb.append("<b>Mfg Date:\t</b>").append(submission.unit.manufacturerDate).append("<br />");
            if (submission.unit.grade != null && !submission.unit.grade.isEmpty()) {
                sb.append("<b>Grade:\t</b>").append(submission.unit.grade).append("<br />");
            }
            if (submission.unit.cscInspection != null && !submission.unit.cscInspection.isEmpty()) {
                sb.append("<b>CSC Inspection:\t</b>").append(submission.unit.cscInspection).append("<br />");
            }
            // Only the SCAC code is printed, inside parentheses, with no name before it.
            sb.append("<b>In SCAC:\t</b> (").append(submission.scac).append(")").append("<br />");
            sb.append("<b>Driver Name:\t</b>").append(submission.unit.driverName).append("<br />");
            if (submission.inChz != null && !submission.inChz.isEmpty()) {
                sb.append("<b>Driver Chassis:\t</b>").append(submission.inChz).append("<br />");
            }
            // Pre-trip applies to type 3 only, and empty or loaded to types 2 and 3. Loaded units
            // add seal, weight and booking lines.
            if (submission.unit.equipType == 3) {
                if (submission.unit.pretripNeeded) {
                    sb.append("<b>PreTrip Needed:\t</b>").append("Yes").append("<br />");
                } else {
                    sb.append("<b>PreTrip Needed:\t</b>").append("No").append("<br />");
                }
            }
            if (submission.unit.equipType == 2 || submission.unit.equipType == 3) {
                if (submission.unit.isEmpty) {
                    sb.append("<b>E/L:\t</b>").append("Empty").append("<br />");
                } else {
                    sb.append("<b>E/L:\t</b>").append("Loaded").append("<br />");
                    sb.append("<b>Seal Number:\t</b>").append(submission.unit.seal).append("<br />");
                    sb.append("<b>Gross Weight:\t</b>").append(submission.unit.weight).append("<br />");
                    sb.append("<b>Booking Number:\t</b>").append(submission.unit.bookingNumber).append("<br />");
                }
            }
            if (submission.unit.notes != null && !submission.unit.notes.isEmpty()) {
                // The two characters backslash and n stored in notes become real line breaks
                // before the notes are appended.
                String noteString = submission.unit.notes.replace("\\n", "\n");
                sb.append("<b>Notes:\t</b>").append(noteString).append("<br />");
            }
        }

        if (submission.chassis != null) {
            sb.append("<b>--------------------</b>").append("<br />");
            sb.append("<b>Equipment ID:\t</b>").append(submission.chassis.number).append("<br />");
            sb.append("<b>Size:\t</b>").append(AppUtils.getEquipSizeDescription(db, submission.chassis.size)).append("<br />");
            sb.append("<b>Condition:\t</b>").append(conditionDescription(submission.chassis.inCondition)).append("<br />");
            if (submission.chassis.inCondition.equalsIgnoreCase("DM")) {
                sb.append("<b>Captured on recorded image(s)\t</b>").append("<br />");
            }
            if (submission.chassis.dismount) {
                sb.append("<b>Dismount:\t</b>").append("Yes").append("<br />");
            } else {
                sb.append("<b>Dismount:\t</b>").append("No").append("<br />");
            }
            if (submission.chassis.isHold) {
                sb.append("<b>On Hold:\t</b>").append("Yes").append("<br />");
                sb.append("<b>Hold Reason:\t</b>").append(submission.chassis.holdReason).append("<br />");
            } else {
                sb.append("<b>On Hold:\t</b>").append("No").append("<br />");
            }
            sb.append("<b>Manufacturer:\t</b>").append(submission.chassis.manufacturer).append("<br />");
            sb.append("<b>Mfg Date:\t</b>").append(submission.chassis.manufacturerDate).append("<br />");
            sb.append("<b>VIN:\t</b>").append(submission.chassis.vin).append("<br />");
            sb.append("<b>License:\t</b>").append(submission.chassis.licenseNumber).append("<br />");
            sb.append("<b>License State:\t</b>").append(submission.chassis.licenseState).append("<br />");
            sb.append("<b>License Expiration:\t</b>").append(submission.chassis.licenseExpirationDate).append("<br />");
            if (submission.chassis.fmcsaProblem) {
                sb.append("<b>FHWA Problem:\t</b>").append("Yes").append("<br />");
            } else {
                sb.append("<b>FHWA Problem:\t</b>").append("No").append("<br />");
            }
        }

        if (submission.genset != null) {
            sb.append("<b>--------------------</b>").append("<br />");
            sb.append("<b>Equipment ID:\t</b>").append(submission.genset.number).append("<br />");
            sb.append("<b>Size:\t</b>").append(AppUtils.getEquipSizeDescription(db, submission.genset.size)).append("<br />");
            sb.append("<b>Condition:\t</b>").append(conditionDescription(submission.genset.inCondition)).append("<br />");
            if (submission.genset.inCondition.equalsIgnoreCase("DM")) {
                sb.append("<b>Captured on recorded image(s)\t</b>").append("<br />");
            }
            if (submission.genset.pretripNeeded) {
                sb.append("<b>PreTrip Needed:\t</b>").append("Yes").append("<br />");
            } else {
                sb.append("<b>PreTrip Needed:\t</b>").append("No").append("<br />");
            }
            if (submission.genset.isHold) {
                sb.append("<b>On Hold:\t</b>").append("Yes").append("<br />");
                sb.append("<b>Hold Reason:\t</b>").append(submission.genset.holdReason).append("<br />");
            } else {
                sb.append("<b>On Hold:\t</b>").append("No").append("<br />");
            }
            sb.append("<b>Manufacturer:\t</b>").append(submission.genset.manufacturer).append("<br />");
            sb.append("<b>Mfg Date:\t</b>").append(submission.genset.manufacturerDate).append("<br />");
        }

        // submission.photos itself must be non-null. Each image name is appended directly after
        // photos.path, with no separator inserted between them.
        if (submission.photos.images != null) {
            for (String image : submission.photos.images) {
                sb.append("<b>--------------------</b>").append("<br />");
                sb.append("URL to gate photos (").append(submission.photos.path).append(image).append(")").append("<br />");
            }
        }

        return sb.toString();
    }

    /**
     * Copies every ingate row, in _id order, into the preallocated reportSections by column
     * position 0 to 57. The array needs a non-null element for each row, and getIngateCount gives
     * that count. The table's column order must match these indices.
     */
    private static void loadIngateRecords(SQLiteDatabase db, ReportSection[] reportSections) {
        Cursor cursor = db.rawQuery("SELECT * FROM ingate ORDER BY _id;", null);

        if (cursor.moveToFirst()) {
            int ix = 0;
            do {
                reportSections[ix].id = cursor.getInt(0);
                reportSections[ix].ingateClientId = cursor.getInt(1);
                reportSections[ix].ingateVendorId = cursor.getInt(2);
                reportSections[ix].ingateDepotId = cursor.getInt(3);
                reportSections[ix].ingateBillToClientId = cursor.getInt(4);
                reportSections[ix].interchange = cursor.getString(5);
                reportSections[ix].equipmentId = cursor.getString(6);
                reportSections[ix].inType = cursor.getString(7);
                reportSections[ix].inDate = cursor.getString(8);
                reportSections[ix].condition = cursor.getString(9);
                reportSections[ix].equipType = cursor.getInt(10);
                reportSections[ix].sizeCode = cursor.getString(11);
                reportSections[ix].grade = cursor.getString(12);
                // Integer flag columns become true only for the value 1; any other number reads as
                // false.
                reportSections[ix].dismount = cursor.getInt(13) == 1;
                reportSections[ix].mated = cursor.getInt(14) == 1;
                reportSections[ix].mateId = cursor.getString(15);
                reportSections[ix].genMateId = cursor.getString(16);
                reportSections[ix].manufacturer = cursor.getString(17);
                reportSections[ix].manufactureDate = cursor.getString(18);
                reportSections[ix].mfgCountry = cursor.getString(19);
                reportSections[ix].pretripNeeded = cursor.getInt(20) == 1;
                reportSections[ix].billable = cursor.getInt(21) == 1;
                reportSections[ix].cscInspection = cursor.getString(22);
                reportSections[ix].move = cursor.getInt(23) == 1;
                reportSections[ix].vin = cursor.getString(24);
                reportSections[ix].license = cursor.getString(25);
                reportSections[ix].licenseState = cursor.getString(26);
                reportSections[ix].licenseExpiration = cursor.getString(27);
                reportSections[ix].fhwaProblem = cursor.getInt(28) == 1;
                reportSections[ix].fhwaDate = cursor.getString(29);
                reportSections[ix].fhwaStatus = cursor.getString(30);
                reportSections[ix].onHold = cursor.getInt(31) == 1;
                reportSections[ix].holdReason = cursor.getString(32);
                reportSections[ix].ingateLocation = cursor.getString(33);
                reportSections[ix].inScacCode = cursor.getString(34);
                reportSections[ix].inScacName = cursor.getString(35);
                reportSections[ix].usage = cursor.getString(36);
                reportSections[ix].ingateUnitStatus = cursor.getString(37);
                reportSections[ix].driverId = cursor.getString(38);
                reportSections[ix].driverName = cursor.getString(39);
                reportSections[ix].tractorId = cursor.getString(40);
                reportSections[ix].loaded = cursor.getInt(41) == 1;
                reportSections[ix].sealNumber = cursor.getString(42);
                reportSections[ix].grossWeight = cursor.getString(43);
                reportSections[ix].bookingNumber = cursor.getString(44);
                reportSections[ix].liftOff = cursor.getInt(45) == 1;
                reportSections[ix].charge = cursor.getInt(46) == 1;
                reportSections[ix].inspection = cursor.getInt(47) == 1;
                reportSections[ix].inspectedBy = cursor.getString(48);
                reportSections[ix].notes = cursor.getString(49);
                reportSections[ix].issuedBy = cursor.getString(50);
                reportSections[ix].acceptanceNumber = cursor.getString(51);
                reportSections[ix].onHireDate = cursor.getString(52);
                reportSections[ix].onHireLocation = cursor.getString(53);
                reportSections[ix].inFrom = cursor.getString(54);
                reportSections[ix].lessee = cursor.getString(55);
                reportSections[ix].dpp = cursor.getString(56);
                reportSections[ix].coverage = cursor.getString(57);
                ix++;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Loads the ingate rows into reportSections, then appends HTML lines to the caller's list and
     * joins the whole list with <br />. Any lines already in list therefore come first in the
     * result.
     */
    public static String buildEstimateDetailHtml(Context context, int unitCount, SQLiteDatabase db, ReportSection[] reportSections, ArrayList<String> list, boolean hasPhotos, File photoDir) {
        loadIngateRecords(db, reportSections);

        // Section 0 is the main unit and must exist. unitCount decides whether sections 1 and 2
        // are printed, so it must not exceed the number of rows loaded.
        list.add("<b>Interchange:\t</b>" + reportSections[0].interchange);
        list.add("<b>Client:\t</b>" + getClientName(context) + " (" + getClientID(context) + ")");
        list.add("<b>Depot:\t\t</b>" + getDepotName(context) + " (" + getDepotID(context) + ")");
        list.add("<b>Issued By:\t</b>" + getIssuedByID(context));
        list.add("<b>In Date:\t</b>" + reportSections[0].inDate);
        list.add("<b>In Type:\t</b>" + reportSections[0].inType);
        list.add("<b>--------------------</b>");
        list.add("<b>Customer:\t</b>" + getBillToClientName(context));
        list.add("<b>Equipment ID:\t</b>" + reportSections[0].equipmentId);
        list.add("<b>Equipment Type:\t</b>" + getEquipmentTypeName(reportSections[0].equipType));
        list.add("<b>Size:\t</b>" + getEquipSizeDescription(db, reportSections[0].sizeCode));
        list.add("<b>Condition:\t</b>" + conditionDescription(reportSections[0].condition));
        if (reportSections[0].condition.equalsIgnoreCase("DM")) {
            list.add("<b>*Captured on recorded image(s)\t</b>");
        }
        if (reportSections[0].usage != null && !reportSections[0].usage.isEmpty()) {
            list.add("<b>Usage:\t</b>" + reportSections[0].usage);
        }
        // Acceptance, on-hire, lessee and coverage lines appear only when an acceptance number is
        // present.
        if (reportSections[0].acceptanceNumber != null && !reportSections[0].acceptanceNumber.isEmpty()) {
            list.add("<b>Acceptance No:\t</b>" + reportSections[0].acceptanceNumber);
            list.add("<b>On Hire Date:\t</b>" + reportSections[0].onHireDate);
            list.add("<b>On Hire Location:\t</b>" + reportSections[0].onHireLocation);
            list.add("<b>In From:\t</b>" + reportSections[0].inFrom);
            list.add("<b>Lessee:\t</b>" + reportSections[0].lessee);
            list.add("<b>Dpp:\t</b>" + reportSections[0].dpp);
            list.add("<b>Coverage:\t</b>" + reportSections[0].coverage);
        }
        if (reportSections[0].onHold) {
            list.add("<b>On Hold:\t</b>Yes");
            list.add("<b>Hold Reason:\t</b>" + reportSections[0].holdReason);
        } else {
            list.add("<b>On Hold:\t</b>No");
        }
        list.add("<b>Manufacturer:\t</b>" + reportSections[0].manufacturer);
        list.add("<b>Mfg Date:\t</b>" + reportSections[0].manufactureDate);
        if (reportSections[0].grade != null && !reportSections[0].grade.isEmpty()) {
            list.add("<b>Grade:\t</b>" + reportSections[0].grade);
        }
        if (reportSections[0].cscInspection != null && !reportSections[0].cscInspection.isEmpty()) {
            list.add("<b>CSC Inspection:\t</b>" + reportSections[0].cscInspection);
        }
        list.add("<b>In SCAC:\t</b>" + reportSections[0].inScacName + " (" + reportSections[0].inScacCode + ")");
        list.add("<b>Driver Name:\t</b>" + reportSections[0].driverName);
        if (reportSections[0].driverChassis != null && !reportSections[0].driverChassis.isEmpty()) {
            list.add("<b>Driver Chassis:\t</b>" + reportSections[0].driverChassis);
        }
        // The extra lines depend on equipType: 1 adds chassis licensing and FHWA lines, 3 and 4
        // add pre-trip, and 2 and 3 add empty or loaded details.
        if (reportSections[0].equipType == 1) {
            list.add("<b>VIN:\t</b>" + reportSections[0].vin);
            list.add("<b>License:\t</b>" + reportSections[0].license);
            list.add("<b>License State:\t</b>" + reportSections[0].licenseState);
            list.add("<b>License Expiration:\t</b>" + reportSections[0].licenseExpiration);
            if (reportSections[0].fhwaProblem) {
                list.add("<b>FHWA Problem:\t</b>Yes");
            } else {
                list.add("<b>FHWA Problem:\t</b>No");
            }
        }
        if ((reportSections[0].equipType == 3) || (reportSections[0].equipType == 4)) {
            if (reportSections[0].pretripNeeded) {
                list.add("<b>PreTrip Needed:\t</b>Yes");
            } else {
                list.add("<b>PreTrip Needed:\t</b>No");
            }
        }
        if ((reportSections[0].equipType == 2) || (reportSections[0].equipType == 3)) {
            if (!reportSections[0].loaded) {
                list.add("<b>E/L:\t</b>Empty");
            } else {
                list.add("<b>E/L:\t</b>Loaded");
                list.add("<b>Seal Number:\t</b>" + reportSections[0].sealNumber);
                list.add("<b>Gross Weight:\t</b>" + reportSections[0].grossWeight);
                list.add("<b>Booking Number:\t</b>" + reportSections[0].bookingNumber);
            }
        }
        if (reportSections[0].notes != null && !reportSections[0].notes.isEmpty()) {
            list.add("<b>Notes:\t</b>" + reportSections[0].notes.replace("\\n", "\n"));
        }

        // The second unit shows dismount and, when it is type 1, the licensing lines. It has no
        // pre-trip line.
        if (unitCount > 1) {
            list.add("<b>--------------------</b>");
            list.add("<b>Equipment ID:\t</b>" + reportSections[1].equipmentId);
            list.add("<b>Equipment Type:\t</b>" + getEquipmentTypeName(reportSections[1].equipType));
            list.add("<b>Size:\t</b>" + getEquipSizeDescription(db, reportSections[1].sizeCode));
            list.add("<b>Condition:\t</b>" + conditionDescription(reportSections[1].condition));
            if (reportSections[1].condition.equalsIgnoreCase("DM")) {
                list.add("<b>Captured on recorded image(s)\t</b>");
            }
            if (reportSections[1].dismount) {
                list.add("<b>Dismount:\t</b>Yes");
            } else {
                list.add("<b>Dismount:\t</b>No");
            }
            if (reportSections[1].onHold) {
                list.add("<b>On Hold:\t</b>Yes");
                list.add("<b>Hold Reason:\t</b>" + reportSections[1].holdReason);
            } else {
                list.add("<b>On Hold:\t</b>No");
            }
            list.add("<b>Manufacturer:\t</b>" + reportSections[1].manufacturer);
            list.add("<b>Mfg Date:\t</b>" + reportSections[1].manufactureDate);
            if (reportSections[1].equipType == 1) {
                list.add("<b>VIN:\t</b>" + reportSections[1].vin);
                list.add("<b>License:\t</b>" + reportSections[1].license);
                list.add("<b>License State:\t</b>" + reportSections[1].licenseState);
                list.add("<b>License Expiration:\t</b>" + reportSections[1].licenseExpiration);
                if (reportSections[1].fhwaProblem) {
                    list.add("<b>FHWA Problem:\t</b>Yes");
                } else {
                    list.add("<b>FHWA Problem:\t</b>No");
                }
            }
        }

        // The third unit shows pre-trip for types 3 and 4, but no dismount or licensing lines.
        if (unitCount > 2) {
            list.add("<b>--------------------</b>");
            list.add("<b>Equipment ID:\t</b>" + reportSections[2].equipmentId);
            list.add("<b>Equipment Type:\t</b>" + getEquipmentTypeName(reportSections[2].equipType));
            list.add("<b>Size:\t</b>" + getEquipSizeDescription(db, reportSections[2].sizeCode));
            list.add("<b>Condition:\t</b>" + conditionDescription(reportSections[2].condition));
            if (reportSections[2].condition.equalsIgnoreCase("DM")) {
                list.add("<b>Captured on recorded image(s)\t</b>");
            }
            if ((reportSections[2].equipType == 3) || (reportSections[2].equipType == 4)) {
                if (reportSections[2].pretripNeeded) {
                    list.add("<b>PreTrip Needed:\t</b>Yes");
                } else {
                    list.add("<b>PreTrip Needed:\t</b>No");
                }
            }
            if (reportSections[2].onHold) {
                list.add("<b>On Hold:\t</b>Yes");
                list.add("<b>Hold Reason:\t</b>" + reportSections[2].holdReason);
            } else {
                list.add("<b>On Hold:\t</b>No");
            }
            list.add("<b>Manufacturer:\t</b>" + reportSections[2].manufacturer);
            list.add("<b>Mfg Date:\t</b>" + reportSections[2].manufactureDate);
        }

        if (hasPhotos) {
            // photoDir must be a readable directory when hasPhotos is true. Files are taken in
            // listFiles order, which is not sorted.
            File[] photoFiles = photoDir.listFiles();

            int photoCount = 1;
            boolean appeared = false;
            for (File photo : photoFiles) {
                String photoName = photo.getName();
                // Takes files starting with g and ending in .jpg in any case, except
                // signature.jpg: G_front.JPG is listed and signature.jpg is not.
                if (!photoName.toLowerCase(Locale.ENGLISH).equals("signature.jpg") && (photoName.toLowerCase(Locale.ENGLISH).startsWith("g") && photoName.toLowerCase(Locale.ENGLISH).endsWith(".jpg"))) {
                    if (!appeared) {
                        list.add("<b>--------------------</b>");
                        list.add("<b>URL to gate photos (https://):\t</b>");
                        appeared = true;
                    }
                    // Numbering starts at 1 and rises only for listed photos. Each link is built
                    // from section 0's interchange and the file name.
                    list.add("<b>" + photoCount + ") gate-photos.example/gp/" + reportSections[0].interchange + "/" + photoName + "\t</b>");
                    photoCount++;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (String string : list) {
            sb.append(string).append("<br />");
        }

        return sb.toString();
    }

    /**
     * Logs the exception with its stack trace, then passes it on to the handler it replaces.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The handler that was installed before this one, possibly null. It is kept so that its
         * crash handling still runs after logging.
         */
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("Unhandled Exception", "Uncaught Exception has occurred" + e.getMessage(), e);
            // With no earlier handler, the exception is only logged here.
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
    /**
     * Replaces the default handler for every thread in the process, once; later calls keep it.
     */
    public static void installCrashHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops repeated calls from wrapping a CrashHandler in another, which
        // would log each crash twice.
        if (!(previous instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    /**
     * Reads the EXIF orientation from the file at photoPath, not from the bitmap, and undoes it. 2
     * mirrors left to right, 3 turns 180 degrees, 4 mirrors top to bottom, 6 turns 90 and 8 turns
     * 270 degrees. Values 1, 5 and 7, and a missing tag, return the source unchanged.
     */
    private static Bitmap correctOrientation(Bitmap source,String photoPath) throws IOException {

        Bitmap bitmap = null;
        ExifInterface exif = new ExifInterface(photoPath);
        // The tag is read by its name string, with 1, meaning no change, as the fallback when the
        // file has none.
        int orientation = exif.getAttributeInt("Orientation", 1);
        switch (orientation) {
            case 2:
                bitmap = flipBitmap(source, true, false);
                break;
            case 3:
                bitmap = rotateBitmap(source, 180);
                break;
            case 4:
                bitmap = flipBitmap(source, false, true);
                break;
            case 6:
                bitmap = rotateBitmap(source, 90);
                break;
            case 8:
                bitmap = rotateBitmap(source, 270);
                break;
            default:
                bitmap = source;
        }
        return (Bitmap) bitmap;
    }
    /**
     * Rotates about the origin; createBitmap places the result in a new bitmap, so a 90 or 270
     * degree turn swaps width and height.
     */
    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rewrites the photo in the app's Pictures directory with its orientation corrected and a text
     * stamp at the top left. The image is decoded from the URI, but the EXIF read and the output
     * both use a file named after the URI's last path segment in that directory, so the URI must
     * refer to that same file.
     */
    static void timestampImage(Context context, Uri photoURI, LocationTracker locationTracker) throws IOException {
        boolean hasLocation = (locationTracker != null) ;
        InputStream is;
        try {
            is = context.getContentResolver().openInputStream(photoURI);
        } catch (Exception e) {
            Log.e("Timestamp", "Utilities:timestampImage encountered and error "+ e.getMessage() );
            // Any failure to open the URI, not only an IOException, is logged and rethrown as an
            // IOException.
            throw new IOException("IOException in timestampImage");
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;  //Set to the ARGB_8888 image format
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, o);
        String photoName = photoURI.getLastPathSegment();
        String photoPath =  Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) +"/"+photoName;
        // Orientation is corrected before drawing, so the stamp lands at the top left of the
        // upright image.
        bitmap = correctOrientation(bitmap,photoPath);
        StringBuilder stamp= new StringBuilder();


        if(AppUtils.getTimestampPhotos(context)) {
            String timestamp;
            Date d = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            timestamp = sdf.format(d);
            stamp.append(timestamp);
        }
        // The separator appears only when both parts are enabled. With only one preference on, the
        // stamp holds just the time or just the location text.
        if(AppUtils.getTimestampPhotos(context) && AppUtils.getGPSPhotos(context)) {
          stamp.append(" -/- ");
        }

        // Location text is added only when a tracker is passed; a tracker with no last fix gives
        // NO LOCATION AVAILABLE.
        if(AppUtils.getGPSPhotos(context)) {
            if (hasLocation) {
                if (locationTracker.getLastLocation() != null) {
                    stamp.append(formatLocation(locationTracker.getLastLocation()));
                } else {
                    stamp.append("NO LOCATION AVAILABLE");
                }
            }
        }
        if (is != null) {
            is.close();
        }

        // A failed decode leaves bitmap null and skips the rewrite. Otherwise the file is
        // re-encoded even when stamp is empty because both preferences are off.
        if (bitmap != null) {
            Bitmap stampedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(stampedBitmap);

            Paint paint = new Paint();
            paint.setTextSize(60);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawBitmap(bitmap, 0f, 0f, null);
            // measureText returns the width of "yY", used here as a rough line height. The
            // baseline sits that far plus 15 pixels below the top edge.
            float height = paint.measureText("yY");

            // The text is drawn twice at the same point: first a red fill at size 60, then a 2
            // pixel black stroke that outlines the same letters.
            canvas.drawText(stamp.toString(), 20f, height + 15f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setColor(Color.BLACK);
            canvas.drawText(stamp.toString(), 20f, height + 15f, paint);

            // Writes over the original file as JPEG at quality 70. A write error is printed and
            // not rethrown, so the method still returns normally.
            try (FileOutputStream out = new FileOutputStream(Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) +"/"+photoName)) {
                stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
