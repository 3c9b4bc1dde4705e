package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.R;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.Constant;

/** The share screen that a finished picture opens: replay, photo, video, share, delete, rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

    @After
    public void tearDown() {
        System.clearProperty("online.rate_ctrl");
        ShadowMediaCodec.clearCodecs();
    }

    /** Opens the game, stitches the whole picture and returns the share screen that opens. */
    private static ShareActivity finish(GameJobsTest g) {
        g.open();
        g.stitchAll(0);
        return g.host.runUntil(ShareActivity.class, AppHost.WAIT_MS);
    }

    @Test
    public void finishedPictureSavesAndSharesPhotoAndVideoDeletesAndPromptsRate() throws Exception {
        System.setProperty("online.rate_ctrl", "{exe=1}{times=1}{type=2}{star=4}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric has no H.264 encoder: a stand-in one writes one byte a frame, so the file counts the frames.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(500 * 500 * 3 / 2, 1, (in, out) -> {
            if (in.hasRemaining()) {
                out.put(in.get(in.position()));
            }
        }));
        GameJobsTest g = new GameJobsTest();
        ShareActivity share = finish(g);
        Application app = RuntimeEnvironment.getApplication();
        // once the buttons have popped in, the rate prompt of the first finished picture
        g.host.step(2000);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_love_it));
        // the photo waits for the storage permission; its grant replays the choice
        share.findViewById(R.id.iv_download).performClick();
        GameJobsTest.dialogClick(R.id.rl_photo);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        g.host.step(100);
        Bitmap photo = BitmapFactory.decodeStream(new FileInputStream(Constant.SHARE_FILE_LOCATION + GameJobsTest.NAME + ".png"));
        assertEquals(photo.getWidth(), photo.getHeight());
        // a stitch of the 20x20 picture in every cell: the middle of the first one is not empty
        assertTrue(Color.alpha(photo.getPixel(photo.getWidth() / 40, photo.getHeight() / 40)) > 0);
        share.findViewById(R.id.iv_share).performClick();
        GameJobsTest.dialogClick(R.id.rl_photo);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // the video: one frame a stitch but the last, 30 frames holding it, 90 fading in the background
        share.findViewById(R.id.iv_download).performClick();
        GameJobsTest.dialogClick(R.id.rl_video);
        g.await(() -> "save success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400 - 1 + 30 + 90, new File(Constant.SHARE_FILE_LOCATION + GameJobsTest.NAME + ".mp4").length());
        share.findViewById(R.id.iv_share).performClick();
        GameJobsTest.dialogClick(R.id.rl_video);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // deleting the progress leaves the picture unlocked and undrawn
        share.findViewById(R.id.iv_delete).performClick();
        g.host.step(100);
        GameJobsTest.dialogClick(R.id.tv_ok);
        CrossStitch row = GameJobsTest.row();
        assertEquals(0, row.getIsDraw());
        assertEquals(0, row.getComplete());
        assertTrue(share.isFinishing());
    }

    @Test
    public void closedSaveDialogLeavesALaterGrantToTheShare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameJobsTest g = new GameJobsTest();
        ShareActivity share = finish(g);
        Application app = RuntimeEnvironment.getApplication();
        g.host.step(2000);
        // the photo waits for the permission, which is refused, and the user closes the dialog
        share.findViewById(R.id.iv_download).performClick();
        g.host.step(100);
        GameJobsTest.dialogClick(R.id.rl_photo);
        share.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().onBackPressed();
        // the permission granted for a later share replays the share alone
        share.findViewById(R.id.iv_share).performClick();
        GameJobsTest.dialogClick(R.id.rl_photo);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(ShadowToast.showedToast(share.getString(R.string.color_common_save)));
    }

    /** An encoder that fails partway fails the video, and the next try makes the whole video again. */
    @Test
    public void videoThatFailsPartwayIsReportedAndMadeAgainWhole() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] frames = {0};
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(500 * 500 * 3 / 2, 1, (in, out) -> {
            if (++frames[0] == 100) {
                throw new IllegalStateException("encoder error");
            }
            if (in.hasRemaining()) {
                out.put(in.get(in.position()));
            }
        }));
        GameJobsTest g = new GameJobsTest();
        ShareActivity share = finish(g);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(Constant.SHARE_FILE_LOCATION + GameJobsTest.NAME + ".mp4");
        video.delete();
        share.findViewById(R.id.iv_download).performClick();
        GameJobsTest.dialogClick(R.id.rl_video);
        g.await(() -> "save failed".equals(ShadowToast.getTextOfLatestToast()));
        share.findViewById(R.id.iv_download).performClick();
        GameJobsTest.dialogClick(R.id.rl_video);
        g.await(() -> "save success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400 - 1 + 30 + 90, video.length());
    }
}
