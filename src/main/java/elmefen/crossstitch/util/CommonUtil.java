package elmefen.crossstitch.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.synotix.ui.bean.GmtTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the game needs beside the network-time and file helpers of BasePlatform.
 */
public class CommonUtil {

    /**
     * Epoch milliseconds of a parsed network time ("08", "Dec", "2011", "00:00:18", read as GMT);
     * 0 when it is missing or cannot be parsed.
     */
    public static long getStampByGmtTime(GmtTime gmtTime) {
        if (gmtTime == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(gmtTime.getDay() + " " + gmtTime.getMonth() + " " + gmtTime.getYear() + " " + gmtTime.getTime()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shares the picture (isPhoto) or video at path to the Facebook app. Without that app the
     * start throws and "fail" is shown.
     */
    public static void shareFaceBook(Context context, boolean isPhoto, String path) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(isPhoto ? "image/*" : "video/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            share.setPackage("com.facebook.katana");
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
