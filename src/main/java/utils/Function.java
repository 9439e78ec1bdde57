/*
 * Static helpers used across the app: caching the device identifier, loading and downscaling
 * bitmaps, drawing drawables into bitmaps, building Paris-time date strings, converting dp and px,
 * parsing size strings, making random and slug strings, and handling angles and number formatting.
 * Two of the density factors read by the converters are public mutable statics that start at 1, so
 * conversions return the input merely rounded until those fields are changed.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.obveza.fibees.ControllerActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Function {
    /**
     * Public mutable scale factors shared by every caller: convertDp2Px and convertPx2Dp use
     * FinalDensity, and the convertDeviceDp2Px methods use Density.
     */
    public static float CoeffSize = 1;
    public static float Density = 1;
    public static float FinalDensity = 1;
    /**
     * Cached after the first lookup; later calls return it without querying settings again.
     */
    public static String ClientUniqId = null;

    public static final String getUniqClientId(ControllerActivity controller) {
        if (ClientUniqId == null) {
            ClientUniqId = android.provider.Settings.Secure.getString(controller.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return ClientUniqId;
    }

    /**
     * Reads the file in one call, with the buffer sized by available(), then decodes the bytes.
     * Any exception is logged to file and printed, and the method returns null.
     */
    public static final Bitmap getBitmapWithString(String image) {
        Bitmap bm = null;

        try {
            FileInputStream fi = new FileInputStream(image);
            BufferedInputStream bis = new BufferedInputStream(fi, 1070);
            try {
                byte[] buf = new byte[bis.available()];

                bis.read(buf);
                bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            } finally {
                bis.close();
            }
        }
        catch (Exception e) {
            ControllerActivity.createLogFileStatically("Function.getBitmapWithString", e);
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Measures the image first and then decodes it for real, halving the resolution when either
     * side exceeds 2048 px. For example, 3000×1000 is decoded at 1500×500, while 2048×2048 stays
     * full size. Returns null on an IOException.
     */
    public static Bitmap decodeFile(InputStream f) {
        try {
            BufferedInputStream stream = new BufferedInputStream(f);

            // The mark with the available byte count as read limit lets reset() rewind to the
            // start after the bounds-only pass has consumed data.
            stream.mark(stream.available());

            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, o);

            // Halve the resolution of images larger than 2048 px
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            if (width_tmp > 2048 || height_tmp > 2048) {
                scale = 2;
            }

            stream.reset();

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            return BitmapFactory.decodeStream(stream, null, o2);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a missing file; otherwise delegates to the stream overload and always
     * closes the stream, printing any close failure.
     */
    public static Bitmap decodeFile(File f) throws FileNotFoundException {
        if (!f.exists())
            return null;

        FileInputStream fis = new FileInputStream(f);
        try {
            return decodeFile(fis);
        }
        finally {
            try {
                fis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the drawable at its intrinsic size onto a new ARGB_8888 bitmap, which lets vector
     * resources be used where a Bitmap is required.
     */
    public static Bitmap getBitmapFromVectorRessource(Context context, int ressourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, ressourceId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * The date helpers format the current instant in the Europe/Paris time zone; this one gives
     * day/month/year, for example 05/03/2024.
     */
    public static final String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

        return format.format(Calendar.getInstance().getTime());
    }

    public static final String getDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Uses underscores and hyphens instead of spaces and colons, for example 2024-03-05_14-30-00.
     */
    public static final String getAmericanDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.FRANCE);

        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Multiplies by FinalDensity and rounds: with FinalDensity 1.5, 640 dp gives 960 px.
     */
    public static final int convertDp2Px(float dp) {
        return Math.round(dp * FinalDensity);
    }

    public static final int convertDp2Px(int dp) {
        return Math.round(dp * FinalDensity);
    }

    public static final int convertDeviceDp2Px(float dp) {
        return Math.round(dp * Density);
    }

    public static final int convertDeviceDp2Px(int dp) {
        return Math.round(dp * Density);
    }

    /**
     * Divides by FinalDensity and rounds: with FinalDensity 1.5, 960 px gives 640 dp.
     */
    public static final int convertPx2Dp(float dp) {
        return Math.round(dp / FinalDensity);
    }

    public static final int convertPx2Dp(int dp) {
        return Math.round(dp / FinalDensity);
    }

    /**
     * Strings shorter than 4 characters give −1. A value ending in "ip" loses its last 3
     * characters ("12dip" gives 12), and one ending in "sp" or "px" loses 2 ("14sp" gives 14). Any
     * other suffix keeps the default "-1.0f", which Float.parseFloat accepts as −1. An unparsable
     * number gives 0.
     */
    public static final float getSizeString2Float(String value) {
        String val = "-1.0f";
        int length = value.length();

        if (length < 4)
            return -1.0f;

        String unit = value.substring(length - 2, length);

        if (unit.equals("ip"))
            val = value.substring(0, length - 3);
        else if (unit.equals("sp"))
            val = value.substring(0, length - 2);
        else if (unit.equals("px"))
            val = value.substring(0, length - 2);

        try {
            return Float.parseFloat(val);
        } catch (NumberFormatException nfe) {
            return 0.0f;
        }
    }

    /**
     * Each pass appends one base-36 digit (0–9 or a–z), and the result is uppercased. A length of
     * 0 or less gives an empty string.
     */
    public static final String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();

        while (sb.length() < length) {
            sb.append(Integer.toString((int) (Math.random() * 36), 36));
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Strips the listed accents, turns every remaining non-alphanumeric character into a hyphen
     * and lowercases the result: "Été 2" becomes "Ete 2", then "ete-2".
     */
    public static final String slugify(String text) {
        return text
            .replaceAll("[áàâãªä]","a")
            .replaceAll("[ÁÀÂÃÄ]","A")
            .replaceAll("[ÍÌÎÏ]","I")
            .replaceAll("[íìîï]","i")
            .replaceAll("[éèêë]","e")
            .replaceAll("[ÉÈÊË]","E")
            .replaceAll("[óòôõºö]","o")
            .replaceAll("[ÓÒÔÕÖ]","O")
            .replaceAll("[úùûü]","u")
            .replaceAll("[ÚÙÛÜ]","U")
            .replaceAll("[ç]","c")
            .replaceAll("[Ç]","C")
            .replaceAll("[ñ]","n")
            .replaceAll("[Ñ]","N")
            .replaceAll("[^A-Za-z0-9]", "-") // Replace anything but alphanumeric characters by -
            .toLowerCase();
    }

    /**
     * Integer division happens before rounding, so results are truncated: 90° gives 100 grad, and
     * 1° gives 1.
     */
    public static int degToGrad(int deg) {
        return Math.round(400 * deg / 360);
    }
    public static int gradToDeg(int grad) {
        return Math.round(360 * grad / 400);
    }
    public static String floatFormat(double value) {
        return floatFormat(value, 2);
    }
    /**
     * The French locale uses a comma as decimal separator, and values are rounded half-up to at
     * most the given number of digits: 3.14159 with 2 digits gives "3,14".
     */
    public static String floatFormat(double value, int numbersAfterComma) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.FRENCH);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        formatter.setMaximumFractionDigits(numbersAfterComma);

        return formatter.format(value);
    }
    /**
     * Adds or subtracts 360 until the value lies in 0..360 inclusive: −30 gives 330, 725 gives 5,
     * and 360 stays 360.
     */
    public static int degres0to360(int deg) {
        while (deg < 0 || deg > 360) {
            if (deg < 0) {
                deg += 360;
            }
            else if (deg > 360) {
                deg -= 360;
            }
        }

        return deg;
    }
}
