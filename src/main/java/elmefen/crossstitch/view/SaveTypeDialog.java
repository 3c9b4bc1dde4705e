/*
 * Offers a choice between saving as a photo or as a video, and hands that choice to a listener the
 * caller supplies, but only once write access to external storage is granted. showDialog must run
 * before a choice can reach anyone, because it stores the listener and shows the dialog. A tap
 * either fires the listener at once, when the permission is already held, or records the choice in
 * curSelete and requests the permission. A later local broadcast of the matching action replays
 * the recorded choice. Each delivered choice closes the dialog.
 */
package elmefen.crossstitch.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elmefen.crossstitch.R;

public class SaveTypeDialog implements View.OnClickListener {
    private Activity mContext;
    private Dialog mDialog;
    private TextView tvText;
    /**
     * Set by showDialog. While it is null, taps and broadcasts deliver nothing and the dialog
     * stays open.
     */
    OnSaveTypeClickListeren saveTypeClickListener;

    private DataChangeBroadcast mReceiver;
    /**
     * Holds the choice that is waiting on the permission: 1 for photo, 2 for video, and 0 until a
     * tap has asked for permission. A later tap overwrites it, so only the last choice is
     * replayed.
     */
    private int curSelete;

    public SaveTypeDialog(Activity mContext) {
        this.mContext = mContext;
        doInit();
    }

    private void doInit() {
        mDialog = new Dialog(mContext, R.style.custom_dialog);
        mDialog.setContentView(R.layout.dialog_save);
        // The back key closes the dialog, but a touch outside it does not.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);

        RelativeLayout rlPhoto = mDialog.findViewById(R.id.rl_photo);
        RelativeLayout rlVideo = mDialog.findViewById(R.id.rl_video);
        tvText = mDialog.findViewById(R.id.tv_text);

        rlPhoto.setOnClickListener(this);
        rlVideo.setOnClickListener(this);

        // The receiver is registered here and unregistered when the dialog's window goes, as the
        // dialog is closed or its activity destroyed.
        mReceiver = new DataChangeBroadcast();
        // onReceive checks this same action again before acting.
        IntentFilter filter = new IntentFilter(
                "cross.stitch.patterns.coloring.paint.draw.free.READ_AND_WRITE_PERMISSIOINS");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                filter);
        mDialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            }
        });
    }


    public void closeDialog() {
        mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_photo:
                try {
                    // Without the permission, the choice is parked and the system request is made
                    // with request code 2. The photo callback then waits for the broadcast.
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // The rationale toast only adds a hint; the request is made either way.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext,
                                    "Please open the relevant permissions, otherwise you can not use this application normally!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        curSelete = 1;
                        ActivityCompat.requestPermissions(mContext, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, 2);
                    } else {
                        // Closing follows the callback, so the callback runs while the dialog is
                        // still showing.
                        if (saveTypeClickListener != null) {
                            saveTypeClickListener.onPhotoClick();
                            closeDialog();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the permission calls or the callback is printed and the
                    // tap is dropped, which leaves the dialog open.
                    e.printStackTrace();
                }
                break;
            case R.id.rl_video:
                try {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext,
                                    "Please open the relevant permissions, otherwise you can not use this application normally!",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Same flow as the photo branch, but it records 2 so the broadcast replays
                        // the video callback.
                        curSelete = 2;
                        ActivityCompat.requestPermissions(mContext, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, 2);
                    } else {
                        if (saveTypeClickListener != null) {
                            saveTypeClickListener.onVideoClick();
                            closeDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public interface OnSaveTypeClickListeren {
        void onPhotoClick();

        void onVideoClick();
    }

    /**
     * The listener is replaced on each show, so a choice parked during an earlier show fires the
     * newest listener.
     */
    public void showDialog(String text, OnSaveTypeClickListeren saveTypeClickListener) {
        this.saveTypeClickListener = saveTypeClickListener;
        tvText.setText(text);
        mDialog.show();
    }

    private class DataChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as failure, so only an explicit true replays the choice.
            // curSelete is not reset afterwards, so a repeated broadcast replays the same choice
            // again.
            if ("cross.stitch.patterns.coloring.paint.draw.free.READ_AND_WRITE_PERMISSIOINS".equals(intent.getAction())
                    && intent.getBooleanExtra("key_request_success", false)) {
                if (curSelete == 1) {
                    if (saveTypeClickListener != null) {
                        saveTypeClickListener.onPhotoClick();
                        closeDialog();
                    }
                } else if (curSelete == 2) {
                    if (saveTypeClickListener != null) {
                        saveTypeClickListener.onVideoClick();
                        closeDialog();
                    }
                }
            }
        }
    }
}
