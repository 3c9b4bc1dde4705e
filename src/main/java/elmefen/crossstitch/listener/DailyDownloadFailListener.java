package elmefen.crossstitch.listener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.synotix.ui.BSDownloadRecordManager;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Fields are filled in by the creator before registration. On failure it records the download with
 * status 0 (failure), clears the manager's downloading flag and reports the failure.
 */
class DailyDownloadFailListener implements OnFailureListener {
    Context context;
    int index;
    CheckDownMoreListener listener;
    DailyUpdateManager manager;

    @Override
    public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
        BSDownloadRecordManager.getInstance().doRecordDownload(context, "CrossStitch", "daily_00" + index + ".zip", 0);
        manager.isDowning = false;
        listener.onDownFail();
    }
}
