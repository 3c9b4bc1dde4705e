package elmefen.crossstitch.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an H.264 MP4 frame by frame: each frame is drawn on a canvas (lockCancas), turned into a
 * YUV 4:2:0 input buffer of the encoder (unLockCanvas), the encoded samples go to a MediaMuxer,
 * release() ends the file. Frames are timed at FRAME_RATE, however long drawing them took. Frames
 * go in as buffers, since Canvas drawing on an encoder's input Surface may fail.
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
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;
    private int mFrameCount = 0;
    private int mWidth;
    private int mHeight;
    private Bitmap mFrame;
    private int[] mArgb;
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
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            creator.mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            creator.mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            creator.mEncoder.start();
            creator.mMuxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            creator.release();
            return null;
        }
        creator.mWidth = width;
        creator.mHeight = height;
        creator.mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        creator.mArgb = new int[width * height];
        return creator;
    }

    /**
     * The canvas of the next frame; it covers the whole frame.
     */
    public Canvas lockCancas() {
        return new Canvas(mFrame);
    }

    /**
     * Sends the frame drawn on the canvas to the encoder and writes what it has encoded.
     */
    public void unLockCanvas(Canvas canvas) {
        int index = dequeueInput();
        mFrame.getPixels(mArgb, 0, mWidth, 0, 0, mWidth, mHeight);
        Image image = mEncoder.getInputImage(index);
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            for (int p = 0; p < 3; p++) {
                writePlane(planes[p].getBuffer(), 0, p, planes[p].getRowStride(), planes[p].getPixelStride());
            }
        } else {
            // Without an image view of the buffer the codec takes planar I420: Y, then U and V at
            // half size.
            ByteBuffer buffer = mEncoder.getInputBuffer(index);
            writePlane(buffer, 0, 0, mWidth, 1);
            writePlane(buffer, mWidth * mHeight, 1, mWidth / 2, 1);
            writePlane(buffer, mWidth * mHeight * 5 / 4, 2, mWidth / 2, 1);
        }
        mEncoder.queueInputBuffer(index, 0, mWidth * mHeight * 3 / 2, mFrameCount++ * 1000000L / FRAME_RATE, 0);
        drainEncoder(false);
    }

    /**
     * Ends the stream, writes the last samples and closes the file.
     */
    public void release() {
        if (mEncoder != null) {
            try {
                if (mMuxer != null) {
                    mEncoder.queueInputBuffer(dequeueInput(), 0, 0, mFrameCount * 1000000L / FRAME_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drainEncoder(true);
                }
                mEncoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mEncoder.release();
            mEncoder = null;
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
        if (mFrame != null) {
            mFrame.recycle();
            mFrame = null;
        }
    }

    /**
     * Waits for a free input buffer, writing out encoded samples meanwhile so the encoder can free
     * one.
     */
    private int dequeueInput() {
        int index;
        while ((index = mEncoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder(false);
        }
        return index;
    }

    /**
     * Writes one plane of the frame (0 = Y, 1 = U, 2 = V, the last two at half size) in BT.601
     * video range, starting at offset with the given strides.
     */
    private void writePlane(ByteBuffer buffer, int offset, int plane, int rowStride, int pixelStride) {
        int step = plane == 0 ? 1 : 2;
        for (int y = 0; y < mHeight; y += step) {
            for (int x = 0; x < mWidth; x += step) {
                int c = mArgb[y * mWidth + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int v;
                if (plane == 0) {
                    v = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                } else if (plane == 1) {
                    v = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                } else {
                    v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                }
                buffer.put(offset + (y / step) * rowStride + (x / step) * pixelStride, (byte) v);
            }
        }
    }

    /**
     * Writes what the encoder has ready; at the end of the stream it waits for the rest.
     */
    private void drainEncoder(boolean endOfStream) {
        int waits = 0;
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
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
