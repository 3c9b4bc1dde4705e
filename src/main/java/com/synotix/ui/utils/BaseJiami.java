/*
 * AES-encrypts and decrypts files, image assets and strings with a single fixed key, and decodes
 * images into Bitmaps. The image readers first run the bytes through aesDecrypt; when that fails,
 * they decode the source as plain image data, so encrypted and unencrypted files load the same
 * way. aesEncrypt uses needEncrypt's trial decryption to skip files that already decrypt. It
 * replaces the file in place through a temporary "_bak" copy. Strings are carried as Base64 text
 * of the ciphertext.
 */
package com.synotix.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.synotix.ui.BasePlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.Key;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class BaseJiami {

    /**
     * The key bytes come from this string's default-charset encoding; AES accepts only 16, 24 or
     * 32 key bytes, and Cipher.init rejects any other length.
     */
    private static final String AES_KEY = "REPLACE_WITH_KEY";

    private BaseJiami() {
    }

    /**
     * Reads a whole encrypted source into memory and returns the plaintext bytes, or null when
     * opening, reading or decryption throws. With assets true, filePath is a bare name looked up
     * as images/<name>.png in the assets; otherwise it is a file path.
     */
    private static byte[] aesDecrypt(Context context, String filePath, boolean assets) {
        long time = System.currentTimeMillis();
        InputStream is = null;
        try {
            // 打开需要解密的文件的输入流
            if (assets) {  // switch resources path
                is = context.getAssets().open("images/" + filePath + ".png");
            } else {
                is = new FileInputStream(filePath);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            // 秘钥
            Key keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // 根据AES生成Cipher
            Cipher cipher = Cipher.getInstance("AES");
            // 对Cipher初始化，解密模式，并且填入key
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // 将需要解密的输入流，转成解密输入流
            CipherInputStream cis = new CipherInputStream(is, cipher);

            // 以下思路：读一段，解一段
            byte[] cache = new byte[1024];
            int nRead = 0;
            // Any exception from reading or closing the cipher stream lands in the catch below, so
            // the method returns null.
            while ((nRead = cis.read(cache)) != -1) {
                baos.write(cache, 0, nRead);
            }
            baos.flush();

            cis.close();

            byte[] bytes = baos.toByteArray();

            baos.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
        }

        // This line runs only after a failure, so elapsed time is logged for failed decryptions
        // alone.
        Log.e("hecp", "time=" + (System.currentTimeMillis() - time) + "ms");

        return null;
    }

    /**
     * 获取预加密的图片资源文件：存储在/sdcard/jiamitu/下
     *
     * @param context
     */
    public static void getEncryptImages(final Context context) {
        // Each call starts its own single-thread executor; the work runs off the calling thread
        // and the method returns at once.
        ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] assets = context.getAssets().list("images");
                    for (String s : assets) {
                        // The listed names include the .png suffix, which is stripped because
                        // getImageFromAssets adds it back.
                        Bitmap bitmap = BaseJiami.getImageFromAssets(context, s.replace(".png", ""), false);
                        // Each decoded image is handed to BasePlatform.bitmap2File with a path in
                        // the jiamitu folder of external storage and then recycled; an exception
                        // ends the loop for all remaining images.
                        BasePlatform.bitmap2File(bitmap, Environment.getExternalStorageDirectory() + "/jiamitu/" + s);
                        BaseJiami.recycleBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encrypts a file in place; a file that already decrypts with the key is left untouched, so a
     * second call does not encrypt it twice.
     */
    public static void aesEncrypt(String filePath) {
        if (!needEncrypt(filePath)) {
            return;
        }

        FileInputStream is = null;
        FileOutputStream fos = null;
        CipherOutputStream cos = null;
        // Ciphertext goes to a sibling _bak file first, and the original is deleted only after the
        // loop has written the whole encrypted copy.
        try {
            // 打开需要加密的文件的输入流
            is = new FileInputStream(filePath);
            // 创建存储加密后的文件的输出流
            fos = new FileOutputStream(filePath + "_bak");
            // 秘钥
            Key keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // 根据AES生成Cipher
            Cipher ecipher = Cipher.getInstance("AES");
            // 对Cipher初始化，加密模式，并且填入key
            ecipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // 将需要输出的文件流，转成加密文件流
            cos = new CipherOutputStream(fos, ecipher);
            // 以下思路：读一段，加密一段
            byte[] cache = new byte[1024];
            int nRead = 0;
            // 一边读，一边加密，也就是说，内存中只存储1024个字节，减少内存占用
            while ((nRead = is.read(cache)) != -1) {
                cos.write(cache, 0, nRead);
            }
            // 刷新缓冲
            cos.flush();
            // Closing the CipherOutputStream writes the final padded block and closes fos beneath
            // it.
            cos.close();
            is.close();

            // 删除加密前的文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            // 将新的文件重命名成原文件名
            new File(filePath + "_bak").renameTo(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(is);
        }
    }

    /**
     * Closes quietly: null is ignored and close errors are only printed.
     */
    private static void closeInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64-decodes str, decrypts it and reads the bytes as UTF-8; returns null on any failure,
     * including a null str.
     */
    public static String decryptString(String str) {
        try {
            // 硬编码密钥
            Key key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            // 初始化解密器
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 解密
            byte[] doFinal = cipher.doFinal(Base64.decode(str.getBytes(), Base64.DEFAULT));
            //返回解密后的信息
            return new String(doFinal, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of decryptString: encrypts the default-charset bytes of str and returns Base64 text,
     * or null on failure. Base64.DEFAULT inserts line breaks, and decryptString's Base64.DEFAULT
     * decoding accepts them.
     */
    public static String encryptString(String str) {
        try {
            // 硬编码密钥
            Key key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            // 初始化加密器
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 加密
            byte[] doFinal = cipher.doFinal(str.getBytes());
            //返回加密后的信息
            return Base64.encodeToString(doFinal, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the decrypted bytes of an asset (assets true) or a file, or null when decryption
     * fails.
     */
    public static byte[] getImageBytesArray(Context context, String fileName, boolean assets) {
        return aesDecrypt(context, fileName, assets);
    }

    /**
     * fileName is the asset name without the images/ prefix and the .png suffix. RGB565 selects
     * RGB_565 over ARGB_8888, which halves memory per pixel and drops alpha. Returns null if
     * neither decoding path succeeds.
     */
    public static Bitmap getImageFromAssets(Context context, String fileName, boolean RGB565) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            byte[] bytes = aesDecrypt(context, fileName, true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = RGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

            // Decryption failed, so the asset is treated as an ordinary PNG and decoded directly.
            if (bytes == null) {
                in = context.getAssets().open("images/" + fileName + ".png");
            } else {
                in = new ByteArrayInputStream(bytes);
            }
            SoftReference ref = new SoftReference(BitmapFactory.decodeStream(in, null, options));
            bitmap = (Bitmap) ref.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }
        return bitmap;
    }

    /**
     * Works like getImageFromAssets but for a file path, and returns null at once when the file
     * does not exist.
     */
    public static Bitmap getImageFromSdCard(Context context, String filePath, boolean RGB565) {
        Bitmap bitmap = null;
        ByteArrayInputStream in = null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = RGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

        byte[] bytes = aesDecrypt(context, filePath, false);
        if (bytes == null) {
            // A file that cannot be decrypted is decoded straight from disk as a plain image.
            return  (Bitmap) new SoftReference(BitmapFactory.decodeFile(filePath, options)).get();
        }
        try {
            in = new ByteArrayInputStream(bytes);
            SoftReference ref = new SoftReference(BitmapFactory.decodeStream(in, null, options));
            bitmap = (Bitmap) ref.get();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }
        return null;
    }

    /**
     * Trial-decrypts the whole file: returns false when it decrypts and true when any exception
     * occurs, so an unreadable or missing file also reports true.
     */
    private static boolean needEncrypt(String filePath) {
        boolean encryptNeeded = false;
        FileInputStream is = null;
        try {
            // 打开文件的输入流，尝试解密
            is = new FileInputStream(filePath);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            // 秘钥
            Key keySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            // 根据AES生成Cipher
            Cipher cipher = Cipher.getInstance("AES");
            // 对Cipher初始化，解密模式，并且填入key
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // 将需要解密的输入流，转成解密输入流
            CipherInputStream cis = new CipherInputStream(is, cipher);

            // 以下思路：读一段，解一段
            byte[] cache = new byte[1024];
            int nRead = 0;
            while ((nRead = cis.read(cache)) != -1) {
                baos.write(cache, 0, nRead);
            }
            baos.flush();

            cis.close();
            baos.close();
            return encryptNeeded;
        } catch (Exception e) {
            // 解密失败说明尚未加密
            encryptNeeded = true;
        } finally {
            closeInputStream(is);
        }

        return encryptNeeded;
    }

    /**
     * Does nothing when given null or a bitmap that is already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
