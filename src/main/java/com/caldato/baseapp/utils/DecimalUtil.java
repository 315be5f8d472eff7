/*
 * Converts doubles to BigDecimal values with two decimal places and stores BigDecimal values in a
 * Parcel or Bundle as plain strings. Builds DecimalFormat instances that parse to BigDecimal, and
 * formats a number with one fraction digit only when that fraction is large relative to the
 * number.
 */
package com.caldato.baseapp.utils;

import android.os.Bundle;
import android.os.Parcel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Helps convert doubles to BigDecimals
 *
 */
public class DecimalUtil {

    public static final String FMT_TWO_DOTS = "###,##0.00";
    public static final String FMT_ONE_DOT = "###,##0.0";
    public static final String FMT_NO_DOTS = "###,##0";

    /**
     * Shared context for getDecimal: 12 significant digits, with ties rounded away from zero.
     */
    private static MathContext sMC = new MathContext(12, RoundingMode.HALF_UP);

    public static BigDecimal getDecimal(double val) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055511...; rounding to 12 significant digits gives 0.100000000000, and
        // setScale(2) then gives 0.10.
        BigDecimal bd = new BigDecimal(val);
        bd = bd.round(sMC);
        return bd.setScale(2, RoundingMode.HALF_UP);
    }

    public static void writeToParcel(BigDecimal decimal, Parcel parcel) {
        // toPlainString avoids exponent notation such as 1E+3. A null decimal is written as a null
        // string, which readFromParcel turns back into null. Reads must follow the same order as
        // writes.
        parcel.writeString(decimal != null ? decimal.toPlainString() : null);
    }

    public static BigDecimal readFromParcel(Parcel parcel) {
        // A null parcel, or a null string read from it, yields null.
        String s = parcel != null ? parcel.readString() : null;
        return s != null ? new BigDecimal(s) : null;
    }

    public static void writeToBundle(BigDecimal decimal, Bundle bundle, String key) {
        bundle.putString(key, decimal != null ? decimal.toPlainString() : null);
    }

    public static BigDecimal readFromBundle(Bundle bundle, String key) {
        // A missing key or a stored null string both give null.
        String s = bundle.getString(key);
        return s != null ? new BigDecimal(s) : null;
    }

    /**
     * Generic decimal formatter.  Makes sure to include at least  one  digit before the  decimal  point.
     *
     * @return A new [DecimalFormat] ready to format any subsequent values.
     */
    public static DecimalFormat createDecimalFormatter() {
        return createDecimalFormatter(FMT_TWO_DOTS);
    }

    public static DecimalFormat createDecimalFormatter(String fmt) {
        DecimalFormat decfmt = new DecimalFormat(fmt);
        // Makes parse() return BigDecimal instead of Long or Double.
        decfmt.setParseBigDecimal(true);
        return decfmt;
    }

    /**
     * The separators are fixed to '.' and ',' whatever the locale. Example: 1.4 rounds to 1, and
     * 0.4/1.4 ≈ 0.29 ≥ 0.05 gives "1.4"; 100.3 gives 0.3/100.3 ≈ 0.003, so "100". For negative
     * numbers the ratio is negative and the whole value is printed; for 0 it is NaN, which also
     * fails the test.
     */
    public static String getSignificantValue(double number) {
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setDecimalSeparator('.');
        formatSymbols.setGroupingSeparator(',');
        DecimalFormat format = DecimalUtil.createDecimalFormatter(DecimalUtil.FMT_NO_DOTS);
        format.setDecimalFormatSymbols(formatSymbols);
        final int whole = (int)Math.round(number);
        final double dec = number - whole;
        final boolean isSignificant = (Math.abs(dec) / number >= 0.05);
        format.setMaximumFractionDigits(isSignificant ? 1 : 0);
        return isSignificant ? format.format(number) : format.format(whole);
    }
}
