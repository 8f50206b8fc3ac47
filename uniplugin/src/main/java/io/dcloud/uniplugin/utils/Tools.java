/*
 * Static helpers with no shared state, covering request signing, hex and MD5 encoding, duration
 * and timestamp formatting, Chinese ID-card and phone-number pattern checks, soft-keyboard and
 * focus control, video thumbnails, audio output detection and small formatting lookups. getSign
 * builds a sorted parameter string and hashes it through getMD5 and byte2Hex. formatMsgTime uses
 * formatTime and getLongTime to cut times to the day before choosing a display pattern. Most
 * methods catch their own exceptions, print the stack trace and return a fallback such as "",
 * null, 0 or the input.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Tools {
    /**
     * 获取签名
     *
     * @param params
     * @param appSecret
     * @return
     */
    public static String getSign(HashMap<String, Object> params, String appSecret) {
        // A null map returns an empty string, and so does any exception caught below.
        if (null == params) return "";
        try {
            // Entries are copied into a list so they can be put in a fixed order, since the
            // HashMap gives no iteration order.
            List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    // Keys are compared by their uppercase forms, so the order ignores case: keys
                    // "b", "A", "c" sort as A, b, c.
                    return (o1.getKey().toUpperCase()).compareTo(o2.getKey().toUpperCase());

                }
            });
            StringBuilder sBuild = new StringBuilder();
            for (Map.Entry<String, Object> item : infoIds) {
                // The exact key "sign" is skipped, along with null values and values whose
                // toString() is empty.
                if (!"sign".equals(item.getKey()) && item.getValue() != null && !TextUtils.isEmpty(item.getValue().toString())) {
                    sBuild.append("&");
                    sBuild.append(item.getKey());
                    sBuild.append("=");
                    sBuild.append(item.getValue());
                }
            }
            String logEncrypt = sBuild.toString();

            // The secret itself is never placed in the string, only the uppercase hex of its MD5.
            // A null secret makes getMD5 return null and byte2Hex return "", which leaves "&key=".
            logEncrypt = logEncrypt + "&key=" + byte2Hex(Tools.getMD5(appSecret));

            // Each pair is written with a leading "&", so the first one is removed here. Example:
            // {b=2, a=1} becomes "a=1&b=2&key=<HEX>", and with no usable pairs the result is
            // "key=<HEX>".
            if (logEncrypt.startsWith("&")) {
                logEncrypt = logEncrypt.substring(1);
            }

            // The signature is the 32-character uppercase hex MD5 of the joined string.
            return byte2Hex(getMD5((logEncrypt)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 二进制转字符串
     *
     * @param b byte[] b
     * @return String
     */
    public static String byte2Hex(byte[] b) {
        String des = "";
        if (b != null) {
            String tmp = null;
            StringBuilder stringBuilder = new StringBuilder();
            for (byte value : b) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff".
                // Single digits such as "a" for 10 are padded to "0a" below.
                tmp = (Integer.toHexString(value & 0xFF));
                if (tmp.length() == 1)
                    stringBuilder.append(0);
                stringBuilder.append(tmp);
            }
            des = stringBuilder.toString();
        }
        // A null array gives "".
        return des.toUpperCase();
    }

    /**
     * Gives the same uppercase hex as byte2Hex, but through String.format, and it has no null
     * check.
     */
    public static String encodeHexString(byte[] source) {
        StringBuilder sb = new StringBuilder();
        for (byte aSource : source) {
            sb.append(String.format("%02x", aSource));
        }
        return sb.toString().toUpperCase();
    }


    /**
     * Returns the 16-byte digest of the UTF-8 bytes. Any exception, including the one a null val
     * raises, gives null.
     */
    public static byte[] getMD5(String val) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes(StandardCharsets.UTF_8));
            return md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null and "" both come back as "".
     */
    public static String getString(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return "";
    }

    // 提取带后缀名的文件名
    public static String extractFileNameWithSuffix(String pathandname) {
        // When there is no "/", lastIndexOf returns -1 and the whole string is returned.
        // "a/b/c.mp4" gives "c.mp4".
        return pathandname.substring(pathandname.lastIndexOf("/") + 1);
    }

    // 提取不带分隔符的路径
    public static String extractPathWithoutSeparator(String pathandname) {
        // "a/b/c.mp4" gives "a/b". A path without "/" makes substring(0, -1) throw.
        return pathandname.substring(0, pathandname.lastIndexOf("/"));
    }

    public static String getDurationString(long duration) {
        String durationTime, second = "", minute = "", hour = "";

        // Duration is in milliseconds and hours are taken modulo one day, so 25 hours shows as 01.
        long hours = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);

        long minutes = duration % (1000 * 60 * 60) / (1000 * 60);

        // Example: 3,723,000 ms gives hours 1, minutes 2 and seconds 3, formatted as "01:02:03".
        long seconds = (duration % (1000 * 60)) / 1000;

        if (hours < 10) {
            hour += "0" + hours;
        } else {
            hour += hours + "";
        }

        if (minutes < 10) {
            minute += "0" + minutes;
        } else {
            minute += minutes + "";
        }

        if (seconds < 10) {
            second += "0" + seconds;
        } else {
            second += seconds + "";
        }

        // The hour field is left out when it is zero, so 65,000 ms gives "01:05".
        if (hours != 0) {
            durationTime = hour + ":" + minute + ":" + second;
        } else {
            durationTime = minute + ":" + second;
        }

        return durationTime;
    }


    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Each replace works on the original str, not on s, so only the last matching suffix check
     * decides s. A string containing both "市" and "地区" keeps "市".
     */
    public static String resetShi(String str) {
        if (TextUtils.isEmpty(str)) return "";
        String s = str;
        if (str.contains("市")) {
            s = str.replace("市", "");
        }
        if (str.contains("盟")) {
            s = str.replace("盟", "");
        }
        if (str.contains("自治州")) {
            s = str.replace("自治州", "");
        }
        if (str.contains("地区")) {
            s = str.replace("地区", "");
        }
        if (str.contains("直辖市")) {
            s = str.replace("直辖市", "");
        }
        // Any input longer than five characters is cut to its first five characters of the
        // original plus "...", overriding every replacement above.
        if (str.length() > 5) {
            s = str.substring(0, 5) + "...";
        }

        return s;
    }

    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // The asset is read with the platform default charset.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators, so newlines are dropped. On IOException,
                // whatever was read so far is returned.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * 检测是否有耳机连接
     *
     * @param context
     * @return
     */
    public static boolean checkIsWired(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // On API 23 and later, the output devices are listed and Bluetooth A2DP/SCO as well as
        // wired headphones or headsets all count. Older versions fall back to the AudioManager
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo audioDeviceInfo : devices) {
                if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        }
        return mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn();
    }



    public static boolean isMainThread() {
        // myLooper() is null on a thread without a looper, so such threads also return false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static String getTimeForDay(String s) {
        try {
            // Only the prefix depends on the number: "14.5" gives "下午14.5" and "12" gives "上午12".
            // The value itself is not converted. Unparseable input is returned unchanged.
            float time = Float.parseFloat(s);
            String timeStr;
            if (time > 12) timeStr = "下午";
            else timeStr = "上午";
            return timeStr + s;
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }

    }


    // 是否是正确的身份证
    public static boolean isIdNum(String idNum) {
        // The pattern requires 18 characters: six digits not starting with 0, a year beginning 18,
        // 19, 2 or 3, month 01-12, a day value, three digits, then a digit or X/x. The check
        // character is not computed.
        String regex = "[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]";

        return Pattern.compile(regex).matcher(idNum).matches();
    }


    public static String replaceList(String s) {
        // Turns a printed list such as ["a", "b"] into a,b by dropping brackets, spaces and double
        // quotes.
        return s.replace("[", "").replace("]", "").replace(" ", "").replace("\"", "");
    }

    public static boolean isPhone(String phone) {
        // matches() requires the whole string to be exactly 11 digits starting with one of the
        // listed prefixes.
        String regex = "(13[0-9]|14[5-9]|15[012356789]|16[0-9]|17[0-9]|18[0-9]|19[189])[0-9]{8}";

        return Pattern.compile(regex).matcher(phone).matches();
    }

    /**
     * Input must fit "yyyy-MM-dd HH:mm:ss". The result is {year, month 1-12, day}, or null if
     * parsing fails.
     */
    public static int[] getDay(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy", Locale.CHINA);
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM", Locale.CHINA);
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd", Locale.CHINA);
        try {
            long l = sdf.parse(day).getTime();
            int[] ints = new int[3];
            ints[0] = Integer.parseInt(sdf_year.format(l));
            ints[1] = Integer.parseInt(sdf_month.format(l));
            ints[2] = Integer.parseInt(sdf_day.format(l));
            return ints;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * 格式化时间
     *
     * @param time
     */
    public static String formatTime(long time, String formatPattern) {
        // The pattern is used with the default locale. Only formatting failures are caught, and
        // they return "0".
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Locale.getDefault());
        String formatTime = null;
        try {
            formatTime = dateFormat.format(time);
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return formatTime;
    }

    public static String formatMsgTime(long time) {
        // Formatting to yyyyMMdd and parsing it back cuts both the message time and now to local
        // midnight, so the two can be compared by whole days.
        String formatTime = formatTime(time,"yyyyMMdd");
        long longTime = Tools.getLongTime(formatTime,"yyyyMMdd");
        long longTodayDate = Tools.getLongTime(Tools.formatTime(System.currentTimeMillis(),"yyyyMMdd"), "yyyyMMdd");
       String msgTimeFormatPattern = "";
       // A gap of more than 24 hours between midnights shows month and day, exactly one day shows
       // "昨天" with the time, and the same day or a later one shows only the time.
       if(longTime < longTodayDate) {
           if(longTodayDate-longTime > 24*60*60*1000) {
               msgTimeFormatPattern = "MM月dd日";
           }else{
               msgTimeFormatPattern = "昨天 HH:mm";
           }
       } else {
           msgTimeFormatPattern = "HH:mm";

       }

        SimpleDateFormat dateFormat = new SimpleDateFormat(msgTimeFormatPattern, Locale.getDefault());
        String msgTime = null;
        try {
            msgTime = dateFormat.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if formatting failed.
        return msgTime;
    }


    /**
     * 6620***11546
     *
     * @param id
     * @param num1
     * @param num2
     * @return
     */
    public static String subString(String id, int num1, int num2) {
        if (id == null) {
            return id;
        }
        // The last num2 of the first num1 characters are masked and the rest is kept. With
        // "123456789", num1 = 6 and num2 = 3, the result is "123***789". Strings shorter than num1
        // and null are returned as they are.
        if (id.length() >= num1) {
            String s = id.substring(0, num1 - num2);
            String x = "";
            for (int i = 0; i < num2; i++) {
                x += "*";
            }
            // When the length equals num1, nothing follows the stars.
            id = s + x + (id.length() != num1 ? id.substring(num1) : "");
        }
        return id;
    }


    /**
     * 将时间字符串转换为时间戳
     *
     * @param time
     * @param FORMAT_PATTERN 格式：年（yyyy）月（MM）日（dd）小时（HH）分（mm）秒（ss）
     * @return
     */
    public static long getLongTime(String time, String FORMAT_PATTERN) {
        // Returns epoch milliseconds in the default time zone. A parse failure returns 0, which
        // callers such as formatMsgTime cannot tell apart from the epoch.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_PATTERN, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(time);
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 软键盘隐藏
     *
     * @param edit
     */
    public static void hideKeyBoard(View edit, Activity activity) {
        try {
            if (edit != null) {
                // The view is made non-focusable before requestFocus, so the focus request cannot
                // land on it.
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
                edit.requestFocus();
                edit.findFocus();
            }
            InputMethodManager manager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's window token is used, so the keyboard is hidden whichever view
            // holds focus, even when edit is null.
            if (manager != null)
                manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消view 的聚焦态
     *
     * @param edit
     */
    public static void cancelViewFocusable(View edit) {
        try {
            if (edit != null) {
                // Same focus steps as hideKeyBoard, but the keyboard is left alone.
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
                edit.requestFocus();
                edit.findFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 软键盘打开
     *
     * @param edit
     */
    public static void showKeyBoard(View edit, Activity activity) {
        try {
            if (edit != null) {
                // The view must be focusable, in touch mode too, before requestFocus can give it
                // focus and the keyboard can attach to it.
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                //请求获得焦点
                edit.requestFocus();
                edit.findFocus();

                // 自动弹出键盘
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is only requested when edit is non-null, and SHOW_FORCED is passed
                // to showSoftInput.
                if (manager != null)
                    manager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getVideoThumb(String url) {
        // The thumbnail is created from a file path at MINI_KIND size and may be null.
        return ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever mmr = MmrUtils.getInstance().getMmr();
        try {
            // The empty HashMap is passed as the headers argument to setDataSource.
            mmr.setDataSource(path, new HashMap());
            // getFrameAtTime() with no time picks a representative frame.
            return mmr.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in every case, so each call needs its own retriever from
            // MmrUtils.
            try { mmr.release(); } catch (IOException ignored) { }
        }
        return null;
    }


    public static int[] getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // The fields are read in GMT+8, whatever the device time zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH is zero-based, so 1 is added. The order is {year, month, day, hour,
        // minute}.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)};
    }

    public static int getColor() {
        String[] rColor = new String[]{"#68d489", "#c7f47f", "#f9aa41", "#ff5f53", "#7ddffa", "#977dfa", "#ffde51", "#f46ea0"};
        // Math.random() * 8 lies in [0, 8), so the truncated index is always 0-7.
        String hexColor = rColor[(int) (Math.random() * 8)];
        return Color.parseColor(hexColor);
    }

    public static String getMonth(int month) {
        String string = "Month";

        // Months 1-12 map to English names, and any other value returns "Month".
        switch (month) {
            case 1:
                string = "January";
                break;
            case 2:
                string = "February";
                break;
            case 3:
                string = "March";
                break;
            case 4:
                string = "April";
                break;
            case 5:
                string = "May";
                break;
            case 6:
                string = "June";
                break;
            case 7:
                string = "July";
                break;
            case 8:
                string = "August";
                break;
            case 9:
                string = "September";
                break;
            case 10:
                string = "October";
                break;
            case 11:
                string = "November";
                break;
            case 12:
                string = "December";
                break;
        }
        return string;
    }

    public static int MaxDayFromDay_OF_MONTH(int y, int m) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current date, so the day defaults to the first and only the year and
        // month m, which is one-based, decide the result. February of a leap year gives 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String format(double s) {
        // Prints at least one integer digit and exactly two decimals, using DecimalFormat's
        // default half-even rounding, so 0.125 gives "0.12".
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(s);
    }

    public static String format(double s, String str) {
        DecimalFormat format = new DecimalFormat(str);
        return format.format(s);
    }

    public static String formatLatOrLon(double s) {
        // Five decimals, used for latitude and longitude values.
        DecimalFormat format = new DecimalFormat("#0.00000");
        return format.format(s);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Package names are collected and searched. Any exception returns false.
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < packageInfos.size(); i++) {
                strings.add(packageInfos.get(i).packageName);
            }
            return strings.contains(packageName);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getSerialNumber() {
        // "unknown" is returned when DeviceIdUtils.getDeviceId() throws.
        String serial = "unknown";
        try {
            serial = DeviceIdUtils.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", "读取设备序列号异常：" + e.toString());
        }
        return serial;
    }

}
