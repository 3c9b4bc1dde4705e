package elmefen.crossstitch.util;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an H.264 MP4 frame by frame: each frame is drawn on the canvas of the encoder's input
 * surface (lockCancas / unLockCanvas), the encoded samples go to a MediaMuxer, release() ends the
 * file. Frames are timed at FRAME_RATE, however long drawing them took.
 */
public class VideoCreator {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000L;
    /**
     * How many empty waits release() allows for the end of stream, 10 ms each.
     */
    private static final int MAX_EOS_WAITS = 300;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;
    private int mFrameCount = 0;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private VideoCreator() {
    }

    /**
     * Null when no encoder or muxer could be set up for the file.
     */
    public static VideoCreator initCreator(File out, int width, int height) {
        VideoCreator creator = new VideoCreator();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            creator.mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            creator.mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            creator.mInputSurface = creator.mEncoder.createInputSurface();
            creator.mEncoder.start();
            creator.mMuxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            creator.release();
            return null;
        }
        return creator;
    }

    /**
     * The canvas of the next frame; it covers the whole frame.
     */
    public Canvas lockCancas() {
        return mInputSurface.lockCanvas(null);
    }

    /**
     * Sends the frame drawn on the canvas to the encoder and writes what it has encoded.
     */
    public void unLockCanvas(Canvas canvas) {
        mInputSurface.unlockCanvasAndPost(canvas);
        drainEncoder(false);
    }

    /**
     * Ends the stream, writes the last samples and closes the file.
     */
    public void release() {
        if (mEncoder != null) {
            try {
                if (mInputSurface != null) {
                    mEncoder.signalEndOfInputStream();
                    drainEncoder(true);
                }
                mEncoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }

    private void drainEncoder(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > MAX_EOS_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && mBufferInfo.size > 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mBufferInfo.presentationTimeUs = mFrameCount * 1000000L / FRAME_RATE;
                    mFrameCount++;
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
