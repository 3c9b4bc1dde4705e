package elmefen.crossstitch.listener;

import android.content.Context;

import com.synotix.ui.BSDownloadRecordManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;

/**
 * Records the download with status 1 (success), then hands the zip to unZipData. The downloading
 * flag is cleared only in unZipData's callback, after unzipping ends.
 */
class DailyDownloadSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    Context context;
    int index;
    CheckDownMoreListener listener;
    String zipPath;
    DailyUpdateManager manager;

    @Override
    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
        BSDownloadRecordManager.getInstance().doRecordDownload(context, "CrossStitch", "daily_00" + index + ".zip", 1);
        manager.unZipData(listener, zipPath);
    }
}
