/*
 * Encrypts and decrypts image files with AES under one fixed key and turns them into Bitmaps.
 * Reading goes through aesDecrypt, which returns the plain bytes or null. getImageFromAssets and
 * getImageFromFile treat that null as an unencrypted image and decode the source directly. Writing
 * goes through aesEncrypt, which asks needEncrypt whether the file already decrypts cleanly; if it
 * does not, the ciphertext is written to a side file that then replaces the original. jiami runs
 * aesEncrypt over every entry of one external-storage folder on a background thread.
 */
package elmefen.crossstitch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * @desc 图片加密
 */
public final class ImageJiami {
    /**
     * Encryption, the already-encrypted check and decryption all build their SecretKeySpec from
     * this string via getBytes(). Changing it makes earlier files fail to decrypt, so readers fall
     * back to plain decoding and needEncrypt would encrypt those files again.
     */
    private static final String AES_KEY="PLACEHOLDER_KEY0";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ImageJiami(){

    }

    /**
     * Reads the whole source through an AES CipherInputStream into memory and returns the
     * plaintext. With asset true, resource is a bare name looked up in the APK assets as
     * encrypt_images/<name>.png, so "flower" becomes encrypt_images/flower.png; otherwise resource
     * is a filesystem path. Any exception, from a missing source to a failed decryption, is
     * printed and becomes null, which callers read as "not encrypted".
     */
    private static byte[] aesDecrypt(Context context, String resource, boolean asset) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        CipherInputStream cipherInputStream = null;

        try {
            byte[] bytes;
            if(asset){
                inputStream = context.getAssets().open("encrypt_images/"+resource + ".png");
            }else {
                inputStream = new FileInputStream(resource);
            }

            byteArrayOutputStream = new ByteArrayOutputStream(1024);
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // Only the algorithm is named, so the mode and padding are the provider's defaults.
            // aesEncrypt and needEncrypt request the same string, which keeps all three methods
            // compatible.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cipherInputStream = new CipherInputStream(inputStream, cipher);
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = cipherInputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, read);
            }
            byteArrayOutputStream.flush();
            // The cipher stream is closed here only on success; the finally block closes the raw
            // input stream on both the success and failure paths.
            cipherInputStream.close();
            bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Encrypts the file at path tag in place, unless needEncrypt reports that it already decrypts.
     * Ciphertext goes first to tag_bak. Only after the streams are closed is the original deleted
     * and tag_bak renamed onto its name, so an exception while copying leaves the original file as
     * it was. All exceptions are printed and swallowed.
     */
    public static void aesEncrypt(String tag) {
        if(!needEncrypt(tag))
            return;
        try {
            FileInputStream fileInputStream = new FileInputStream(tag);
            FileOutputStream outputStream = new FileOutputStream(tag+"_bak");
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = fileInputStream.read(buf)) != -1) {
                cipherOutputStream.write(buf, 0, read);
            }

            cipherOutputStream.flush();
            // Closing the CipherOutputStream writes the final padded block and closes the
            // FileOutputStream. This must happen before the rename, or the renamed file would be
            // incomplete.
            cipherOutputStream.close();
            fileInputStream.close();

            File oringal = new File(tag);
            if(oringal.exists()){
                oringal.delete();
            }

            File backup = new File(tag+"_bak");
            backup.renameTo(new File(tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a bundled image named resource at full scale, since inSampleSize 1 means no
     * downsampling. It first tries decryption; when aesDecrypt returns null, the same asset is
     * reopened and decoded as an ordinary PNG. Returns null if the asset cannot be opened or
     * decoded.
     */
    public static Bitmap getImageFromAssets(Context context, String resource) {
        try {
            Bitmap bitmap = null;
            byte[] bytes = aesDecrypt(context, resource,true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (bytes == null) {
                // not encrypted, decode the asset directly
                InputStream inputStream = context.getAssets().open("encrypt_images/"+resource+".png");
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } else {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Path-based counterpart of getImageFromAssets; it returns null at once when the path does not
     * exist.
     */
    public static Bitmap getImageFromFile(Context context, String resource) {
        if(!new File(resource).exists()){
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] bytes = aesDecrypt(context, resource,false);
        if (bytes == null) {
            // not encrypted, decode the file directly
            bitmap = BitmapFactory.decodeFile(resource,options);
        } else {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        return bitmap;
    }

    /**
     * On a newly created single-thread executor, encrypts every entry of the folder jiami under
     * external storage. When the folder is missing or unreadable, listFiles returns null, which
     * becomes an empty loop. Entries that already decrypt are skipped by the check inside
     * aesEncrypt.
     */
    public static void jiami(){
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("test2","Environment.getExternalStorageDirectory()   "+Environment.getExternalStorageDirectory());
                File file = new File(Environment.getExternalStorageDirectory() + "/jiami/");
                File[] files = file.listFiles();
                for (File childFile : files == null ? new File[0] : files) {
                    String path = childFile.getPath();
                    Log.i("test2","path："+path);
                    aesEncrypt(path);
                }
                Log.i("test2","\u52a0\u5bc6\u7ed3\u675f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            }
        });
    }


    // a file that decrypts without error is already encrypted
    private static boolean needEncrypt(String tag) {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        CipherInputStream cipherInputStream = null;

        boolean encrypt;
        try {
            fileInputStream = new FileInputStream(tag);
            byteArrayOutputStream = new ByteArrayOutputStream(1024);
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cipherInputStream = new CipherInputStream(fileInputStream, cipher);
            byte[] buf = new byte[1024];
            int read = 0;
            // The whole file is decrypted into memory only as a test; the plaintext is thrown
            // away.
            while ((read = cipherInputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, read);
            }
            byteArrayOutputStream.flush();
            cipherInputStream.close();
            byteArrayOutputStream.close();
            encrypt =false;
        } catch (Exception e) {
            // Any exception lands here, including a missing or unreadable file, so such paths also
            // report true. aesEncrypt then fails when opening the same path and prints the error.
            encrypt =true;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return encrypt;
    }

}
