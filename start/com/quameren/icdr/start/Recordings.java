package com.quameren.icdr.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quameren.icdr.core.common.utils.TranslateUtils;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.remote.TransferFile;
import com.quameren.icdr.core.provider.DaoProvider;
import com.quameren.icdr.mobile.StorageCache;
import com.quameren.icdr.stub.device.Device;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Recordings as the recorder makes them, made at run time: an H.264 MP4 (jcodec's encoder) whose
 * frames show a bar that moves with time, and a JPEG photo (Bitmap.compress).
 */
public final class Recordings {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    public static final int FPS = 10;

    private Recordings() {
    }

    /** An MP4 of the given seconds at FPS frames a second, named name + ".mp4" in dir. */
    public static File video(File dir, String name, int seconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, FPS);
        int frames = seconds * FPS;
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            int bar = i * WIDTH / frames;
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    int p = (y * WIDTH + x) * 3;
                    boolean inBar = x >= bar && x < bar + 16;
                    // jcodec keeps samples as signed bytes shifted down by 128.
                    rgb[p] = (byte) ((inBar ? 255 : 40) - 128);
                    rgb[p + 1] = (byte) ((inBar ? 200 : 90) - 128);
                    rgb[p + 2] = (byte) ((inBar ? 0 : 140) - 128);
                }
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return file;
    }

    /** A JPEG photo named name + ".jpg" in dir. */
    public static File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 90, 140));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 200, 0));
        canvas.drawCircle(WIDTH / 2, HEIGHT / 2, HEIGHT / 4, paint);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The name (yyyyMMddHHmmss) of a recording made the given hours ago, at minute and second of its hour. */
    public static String hoursAgo(int hours, int minute, int second) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, -hours);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        return new SimpleDateFormat("yyyyMMddHHmmss").format(at.getTime());
    }

    /**
     * A recording the recorder made: fileType 1 a normal video of the given seconds, 2 a
     * protected one, 3 a photo, in the recorder's folder for that type, and where it was made in
     * the recorder's GPS log.
     */
    public static File onRecorder(Device device, String fileName, int fileType, int seconds, double latitude,
                                  double longitude) throws IOException {
        File dir = device.folder(fileType);
        File file = fileType == 3 ? photo(dir, fileName) : video(dir, fileName, seconds);
        device.position(fileName, latitude, longitude, 60, 20);
        return file;
    }

    /**
     * A recording downloaded earlier: its file in the phone's current storage folder and its row
     * in the app's database, as a finished download leaves them. fileType 1 or 2 is a video of
     * the given seconds, 3 a photo; latitude and longitude 0 mean no position.
     */
    public static VPFile onPhone(String fileName, int fileType, int seconds, double latitude,
                                 double longitude) throws IOException {
        StorageCache storage = StorageCache.getInstance();
        int storageId = storage.getCurrentId();
        File dir = storage.getDirectory(storageId, fileType);
        File file = fileType == 3 ? photo(dir, fileName) : video(dir, fileName, seconds);
        TransferFile transfer = new TransferFile();
        transfer.fid = fileName.hashCode() & 0xffff;
        transfer.fileType = fileType;
        transfer.fileName = fileName;
        transfer.fileSuffix = fileType == 3 ? ".jpg" : ".mp4";
        transfer.width = WIDTH;
        transfer.height = HEIGHT;
        transfer.latitude = latitude;
        transfer.longitude = longitude;
        transfer.date = fileName.substring(0, 8);
        transfer.fileSize = file.length();
        VPFile vpFile = TranslateUtils.TransferFile2VPFile(transfer);
        new DaoProvider(RuntimeEnvironment.getApplication()).addOrReplaceVp(vpFile);
        vpFile.setStorageId(storageId);
        return vpFile;
    }
}
