/*
 * Static helpers that assemble strings with StringBuilder or concatenation, some logging the
 * result through android.util.Log, plus small arithmetic helpers and thin wrappers that run Google
 * Play services internal calls in a fixed order. None keep state. The StringBuilder variants write
 * into the builder they are given, so text the caller put there earlier is part of what they log
 * or return.
 */
package app.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzccn;
import com.google.android.gms.internal.ads.zzcct;
import com.google.android.gms.internal.ads.zzcmk;
import com.google.android.gms.internal.ads.zzgdw;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzfu;

import d.g.a.b.u0;

import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    /**
     * The fragment is appended through its toString, and the whole builder, including any earlier
     * text, is logged at debug level.
     */
    public static void appendFragmentLog(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    /**
     * The long is written in decimal, so ("size=", 42, " B") appends size=42 B.
     */
    public static void appendWithLong(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    public static void appendAndWarn(StringBuilder builder, String part1, String part2, String tag) {
        builder.append(part1);
        builder.append(part2);
        Log.w(tag, builder.toString());
    }

    public static void appendFourParts(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }

    public static void appendThreeAndWarn(StringBuilder builder, String s1, String s2, String s3, String tag) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        Log.w(tag, builder.toString());
    }

    /**
     * msg and throwable go only to zzccn.zzg; the RemoteException is returned, not thrown, and
     * carries no message.
     */
    public static RemoteException createRemoteException(String msg, Throwable throwable) {
        zzccn.zzg(msg, throwable);
        return new RemoteException();
    }

    public static u0.b_2 createBuilder(int size) {
        u0.b_2 builder = new u0.b_2();
        builder.b(size);
        return builder;
    }

    /**
     * Stub.asInterface wraps the strong binder read from the parcel; the parcel is recycled before
     * returning, so the caller must not touch it afterwards.
     */
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    /**
     * The value from zzc is passed to zzgdw.zzb before it is returned, so that call runs on every
     * result first.
     */
    public static zzcct obtainValidatedResult(zzcmk client) {
        zzcct result = zzcmk.zzD(client).zzc();
        zzgdw.zzb(result);
        return result;
    }

    /**
     * The check through zzh.zza runs before the lookup; an index outside args still throws
     * IndexOutOfBoundsException from get.
     */
    public static Object validateAndGetItem(zzbl handler, int expectedSize, List args, int index) {
        zzh.zza(handler.name(), expectedSize, args);
        return args.get(index);
    }

    /**
     * Multiplying first keeps precision: 3, 10, 4, 1 gives 30 / 4 + 1 = 8. A large value * factor
     * overflows int, and a divisor of 0 throws ArithmeticException.
     */
    public static int proportionPlusOffset(int value, int factor, int divisor, int offset) {
        return (value * factor) / divisor + offset;
    }

    /**
     * Arithmetic wraps on int overflow: "a" hashes to 97, so salt 3 and multiplier 31 give 100 *
     * 31 = 3100.
     */
    public static int hashWithSalt(String text, int salt, int multiplier) {
        int hash = text.hashCode();
        return (hash + salt) * multiplier;
    }

    /**
     * Overflow wraps silently: Integer.MAX_VALUE plus 1, 0 and 0 gives Integer.MIN_VALUE.
     */
    public static int sumInts(int a, int b, int c, int d) {
        int sum = a + b + c + d;
        return sum;
    }

    /**
     * totalLength is only the initial capacity, never a limit: (4, "id", 42) returns "id42", and a
     * longer result just grows the buffer.
     */
    public static String buildString(int totalLength, String part1, int part2) {
        return new StringBuilder(totalLength)
                .append(part1)
                .append(part2)
                .toString();
    }

    /**
     * Measures value from an origin at minValue: 15 with minValue 10, scale 2 and translation 1
     * gives 5 * 2 + 1 = 11.
     */
    public static float scaleAndOffset(float value, float minValue, float scale, float translation) {
        return (value - minValue) * scale + translation;
    }

    public static String concatMixed(int totalLength, String part1, int part2, String part3, int part4) {
        return new StringBuilder(totalLength)
                .append(part1)
                .append(part2)
                .append(part3)
                .append(part4)
                .toString();
    }

    /**
     * The view description is appended to the builder, so the returned string also holds whatever
     * the builder already contained.
     */
    public static String appendViewInfo(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }

    /**
     * Java concatenation writes a null String or object as "null" instead of throwing.
     */
    public static String concatInt(String record, int value) {
        return record + value;
    }

    public static String concatLong(String mime, long length) {
        return mime + length;
    }

    public static String concatLongAndSuffix(String key, long value, String suffix) {
        return key + value + suffix;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder builder, int number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoAndGet(StringBuilder builder, String part1, String part2) {
        builder.append(part1);
        builder.append(part2);
        return builder.toString();
    }

    public static String appendThreeAndGet(StringBuilder builder, String part1, String part2, String part3) {
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        return builder.toString();
    }

    public static String appendFourAndGet(StringBuilder builder, String part1, String part2, String part3, String part4) {
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        builder.append(part4);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String uri) {
        builder.append(parser.getPositionDescription());
        builder.append(uri);
        return builder.toString();
    }

    /**
     * Returns the builder itself rather than a String, so callers can keep appending; capacity
     * only sizes the buffer.
     */
    public static StringBuilder newBuilderWithParts(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity)
                .append(a)
                .append(b)
                .append(c)
                .append(d);
    }

    public static StringBuilder newBuilderOf(String initial) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilderWithIntAndString(String a, int b, String c) {
        return new StringBuilder()
                .append(a)
                .append(b)
                .append(c);
    }

    public static StringBuilder newBuilderOfTwo(String a, String b) {
        return new StringBuilder()
                .append(a)
                .append(b);
    }

    /**
     * Values are boxed to Integer in a raw map; with duplicate keys the later put wins, so key1
     * equal to key4 leaves value4.
     */
    public static void putFourEntries(int value1, HashMap map, String key1, int value2, String key2, int value3, String key3, int value4, String key4) {
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
    }

    public static void logInfoMessage(zzfu zzfu, String message) {
        zzfu.zzau().zzb().zza(message);
    }

    /**
     * The message is built by concatenation before logging, so a null prefix logs as "null"
     * followed by the number.
     */
    public static void logWarnWithInt(String prefix, int number, String tag) {
        Log.w(tag, prefix + number);
    }

    public static void logWarnWithString(String prefix, String suffix, String tag) {
        Log.w(tag, prefix + suffix);
    }
}
