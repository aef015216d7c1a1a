/*
 * Converts between file models: copies a remote TransferFile's fields into a new local VPFile, and
 * derives a new timestamp file name for a clip cut from an existing video.
 */
package com.quameren.icdr.core.common.utils;

import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.model.remote.TransferFile;

import java.util.Date;

public class TranslateUtils {
	public static VPFile TransferFile2VPFile(TransferFile transferFile) {
		VPFile target = new VPFile();
		target.setFid(transferFile.fid);
		target.setFileName(transferFile.fileName);
		target.setFileSuffix(transferFile.fileSuffix);
		target.setSpeed(transferFile.speed);
		target.setLatitude(transferFile.latitude);
		target.setHeight(transferFile.height);
		target.setAltitude(transferFile.altitude);
		target.setDate(transferFile.date);
		target.setFileSize(transferFile.fileSize);
		target.setFileType(transferFile.fileType);
		target.setLongitude(transferFile.longitude);
		target.setWidth(transferFile.width);
		// Edit time is not part of TransferFile, so the copy gets an empty string rather than
		// null.
		target.setEditTime("");
		return target;

	}

	/**
	 * 
	 * @param oldVideo
	 * @param startTime
	 *            剪切的起始时间点，文件起始点为0
	 * @return 新文件名（yyyyMMddHHmmss）
	 */
	public static String extractNewFileName(VPFile oldVideo, double startTime) {
		// Precondition: the name begins with 14 digits in yyyyMMddHHmmss form; shorter or
		// non-numeric names throw StringIndexOutOfBoundsException or NumberFormatException.
		String oldFileName = oldVideo.getFileName();
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, and
		// reads the fields in local time.
		int y = Integer.parseInt(oldFileName.substring(0, 4)) - 1900;
		int m = Integer.parseInt(oldFileName.substring(4, 6)) - 1;
		int d = Integer.parseInt(oldFileName.substring(6, 8));
		int h = Integer.parseInt(oldFileName.substring(8, 10));
		int i = Integer.parseInt(oldFileName.substring(10, 12));
		int s = Integer.parseInt(oldFileName.substring(12, 14));
		Date newDate = new Date(y, m, d, h, i, s);
		// startTime is added to the millisecond value, so it is treated as milliseconds here, with
		// the fraction truncated. For example, 90000 moves the time 1 min 30 s later, and Date
		// carries the overflow into hours or days.
		long time = (long) (newDate.getTime() + startTime);
		newDate.setTime(time);
		return DateUtils.getDateString(newDate, "yyyyMMddHHmmss");
	}
}
