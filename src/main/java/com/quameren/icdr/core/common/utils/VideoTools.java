/*
 * Edits MP4 files with mp4parser. cutVideo crops every track to the samples that fall in a time
 * window. appendVideo joins the audio tracks and the video tracks of several files end to end.
 * isValidVideoFile and getDuration read the ISO box structure directly. correctTimeToSyncSample
 * maps a time onto a sync sample boundary using the same per-sample time walk as cutVideo.
 */
package com.quameren.icdr.core.common.utils;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VideoTools {

	public static void cutVideo(String inPath, String outPath, double startTime, double endTime) throws IOException {
		Movie movie = MovieCreator.build(inPath);
		List<Track> tracks = movie.getTracks();
		// Clears the movie's tracks so the cropped copies can be re-added in the original track
		// order.
		movie.setTracks(new LinkedList<Track>());

		// Each track is walked with its own timescale, so audio and video are cut at their own
		// sample boundaries. For example, with 1 s samples, startTime 2.5 and endTime 5,
		// startSample becomes 2 and endSample becomes 5, and the loop breaks at sample 6.
		for (Track track : tracks) {
			long currentSample = 0;
			double currentTime = 0;
			long startSample = -1;
			long endSample = -1;
			// startSample ends as the last sample that starts at or before startTime, and
			// endSample as the last that starts at or before endTime. A negative startTime leaves
			// startSample at -1.
			for (int j = 0; j < track.getDecodingTimeEntries().size(); j++) {
				TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(j);
				for (int i = 0; i < entry.getCount(); i++) {
					// entry.getDelta() is the amount of time the current sample covers.
					if (currentTime <= startTime) {
						// current sample is still before the new starttime

						startSample = currentSample;
					}
					// The break leaves only this entry's loop. Every later entry breaks on its
					// first sample, because currentTime stays past endTime.
					if (currentTime <= endTime) {
						// current sample is after the new start time and still before the new endtime
						endSample = currentSample;
					} else {
						// current sample is after the end of the cropped video

						break;
					}
					// The delta is in track timescale units, so dividing by the timescale gives
					// seconds. For example, a delta of 3003 at timescale 90000 adds about 0.033 s.
					currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
					currentSample++;
				}
			}
			movie.addTrack(new CroppedTrack(track, startSample, endSample));
		}

		// Any failure while building or writing the output is rethrown as an IOException that
		// wraps the cause.
		try {
			Container out = new DefaultMp4Builder().build(movie);
			FileOutputStream fos = new FileOutputStream(outPath);
			FileChannel fc = fos.getChannel();

			out.writeContainer(fc);

			fc.close();
			fos.close();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public static void appendVideo(String[] filePath, String outPath) throws IOException {
		int size = filePath.length;
		Movie[] inMovies = new Movie[filePath.length];
		for (int i = 0; i < size; i++) {
			inMovies[i] = MovieCreator.build(filePath[i]);
		}

		List<Track> videoTracks = new LinkedList<Track>();
		List<Track> audioTracks = new LinkedList<Track>();

		// Tracks are grouped by handler type in input order. Tracks that are neither sound nor
		// video are dropped, so the result has at most one audio track and one video track.
		for (Movie m : inMovies) {
			for (Track t : m.getTracks()) {
				if (t.getHandler().equals("soun")) {
					audioTracks.add(t);
				}
				if (t.getHandler().equals("vide")) {

					videoTracks.add(t);
				}
			}
		}

		Movie result = new Movie();

		// Empty groups are skipped, so input without audio yields a video-only file; an empty
		// filePath array builds a movie with no tracks.
		if (audioTracks.size() > 0) {
			result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
		}
		if (videoTracks.size() > 0) {
			result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
		}

		Container out = new DefaultMp4Builder().build(result);

		FileChannel fc = new FileOutputStream(outPath).getChannel();
		try {
			out.writeContainer(fc);
		} finally {
			fc.close();
		}
	}

	/**
	 * 是否是合法的Mp4视频
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isValidVideoFile(String path) {
		// Returns true only if the file parses as ISO boxes and holds at least one box. This
		// checks box parsing only, not MP4 contents. Any parse error gives false.
		IsoFile isoFile = null;
		boolean flag = false;
		try {
			isoFile = new IsoFile(path);
			flag = isoFile.getBoxes().size() > 0 ? true : false;
		} catch (Exception e) {
			flag = false;
		} finally {
			if (isoFile != null) {
				try {
					isoFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 获取Mp4视频的时长
	 * 
	 * @param inPath
	 * @return
	 * @throws IOException
	 */
	public static int getDuration(String inPath) throws IOException {
		IsoFile isoFile = null;
		try {
			isoFile = new IsoFile(inPath);
			// The movie header duration divided by its timescale gives seconds, and the cast
			// truncates them. For example, 95400 at timescale 1000 gives 95. A missing movie box
			// throws, and that exception is wrapped as an IOException.
			double lengthInSeconds = (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration() / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
			return (int) lengthInSeconds;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			if (isoFile != null) {
				isoFile.close();
			}
		}
	}

	/**
	 * If next is true, returns the time of the first sync sample after cutHere. If next is false,
	 * returns the time of the one before that. For example, with sync times 0, 2 and 4, a cutHere
	 * of 3 gives 4 or 2.
	 */
	private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			for (int j = 0; j < entry.getCount(); j++) {
				// The sync sample numbers are 1-based and must be sorted for binarySearch; the hit
				// index is the slot that receives this sample's start time.
				if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
					// samples always start with 1 but we start with zero therefore +1
					timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
				currentSample++;

			}
		}
		// If the first sync sample is already after cutHere and next is false, the result is this
		// initial 0.
		double previous = 0;
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		// When no sync sample lies after cutHere, both modes return the last sync time; a track
		// with no sync samples throws ArrayIndexOutOfBoundsException here.
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}
}
