/*
 * Tracks the mounted external storage volumes the app can write to, remembers which one is chosen
 * for new recordings and photos, and maps a volume id, file type and file name to a concrete file.
 * A lazily built singleton scans the volumes once in its constructor, persists the chosen id
 * through CacheProcesser, and then answers lookups from that cached list. The volume whose path
 * equals the primary external storage directory uses an ICDR folder at its root, and other volumes
 * use the app's Android/data/<package>/files folder. Both layouts have a pic subfolder for photos
 * and a protect subfolder for every other type.
 */
package com.quameren.icdr.mobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quameren.icdr.core.common.utils.LogUtils;
import com.quameren.icdr.core.common.utils.StorageVolumeUtil;
import com.quameren.icdr.core.common.utils.StorageVolumeUtil.StorageVolumeInfo;
import com.quameren.icdr.core.dao.VPFile;
import com.quameren.icdr.core.processor.CacheProcesser;
import com.quameren.icdr.core.provider.base.AJConstants;
import com.quameren.icdr.core.provider.exception.FileCreateException;
import com.quameren.icdr.core.provider.exception.SDCardSpaceNotEnoughException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StorageCache {
	private static StorageCache storageCache;
	private Context context;
	private CacheProcesser cacheProcessor;	
	/**
	 * Volumes left after the constructor's filtering; empty when external storage is not mounted
	 * or no volume qualifies, which makes every id lookup below miss.
	 */
	private List<StorageVolumeInfo> storages = new ArrayList<StorageVolumeInfo>();
	/**
	 * Id of the volume whose path equals the primary external storage directory, or -1 if none
	 * matched; it decides which folder layout a storage id gets.
	 */
	private int mainStorageId = -1;
	private String mainPath = "";
	/**
	 * Id of the volume chosen for new files, persisted through cacheProcessor; -1 means nothing is
	 * chosen.
	 */
	private int currentId = -1;	
	
	private StorageCache(Context context) {
		this.context = context;
		cacheProcessor = new CacheProcesser(context);
		// When external storage is not mounted the list stays empty and currentId and
		// mainStorageId stay -1, so the instance reports no storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}	
		storages = StorageVolumeUtil.getMountedVolumeList(context);
		if (storages.size() == 0) {  
            return;  
        } 
		// Keep only volumes that have an app-specific external files dir
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			List<StorageVolumeInfo> removeInfos = new ArrayList<StorageVolumeInfo>();
			// Entries can be null for a volume that is not available, hence the null check; a
			// volume is kept when one of these app directories lies under its path.
			File[] otherFiles = context
					.getExternalFilesDirs(null);
			for (StorageVolumeInfo info : storages) {
				boolean isFind = false;
				for (File otherFile : otherFiles) {
					if (isFind) {
						break;
					}
					if (otherFile != null && otherFile.getAbsolutePath().startsWith(info.mPath)) {
						isFind = true;
					}
				}
				if (!isFind) {
					removeInfos.add(info);
				}
			}
			if (removeInfos.size() > 0) {
				storages.removeAll(removeInfos);
			}
		} 
		// A saved value that is not a number leaves currentId at -1, which forces a fresh choice
		// below.
		String savedStorageId = cacheProcessor.getStorageId();
		try {
			currentId = Integer.parseInt(savedStorageId);
		} catch (NumberFormatException e) {
			LogUtils.exception(e);
		}
		// After this block isExist is true when the saved id has to be replaced
		boolean isExist = false;
		if(currentId != -1){
			for(StorageVolumeInfo info : storages){
				if (currentId == info.mStorageId) {
					isExist = true;
					break;
				}
		    }		
			// Inverted so that a saved id missing from the current volumes, such as one for a
			// removed card, also triggers a new choice.
			isExist = !isExist;
		} else {
			isExist = true;
		}
		if(isExist){
			long currentSize = 0;
			// Only a strictly larger free size replaces the pick, so with 2 GB on id 1 and 8 GB on
			// id 2 the result is 2, and on a tie the earlier volume stays.
			for(StorageVolumeInfo info : storages){
				if(info.getAvailableSize() > currentSize){
					currentSize = info.getAvailableSize();
					currentId = info.mStorageId;
				}
			}
			if(currentId != -1){
				cacheProcessor.setStorageId(currentId);
			}
		}
		// The main volume is found by exact string equality with the primary external storage
		// directory path.
		mainPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		boolean isFind = false;
		for (StorageVolumeInfo info : storages) {
			if (isFind) {
				break;
			}
			if (info.mPath.equals(mainPath)) {
				isFind = true;
				mainStorageId = info.mStorageId;
			}
		}
	}
	
	/**
	 * Persists the chosen id before clearing so the choice survives into the next construction.
	 */
	private void destroy(){
		if(currentId != -1){
			cacheProcessor.setStorageId(currentId);
		}
		storages.clear();	
		context = null;		
	}
	
	/***************************************************************************
	 ******************************common method********************************
	 **************************************************************************/
	static void init(Context context) throws Exception {
		// Calling init a second time without release in between throws.
		if (storageCache != null) {
			throw new Exception("UserInfoCache is already inited");
		}
		storageCache = new StorageCache(context);
	}

	static void release() {		
		if (storageCache != null) {
			storageCache.destroy();
			storageCache = null;
		}		
	}

	/**
	 * Builds the instance on first use from the application object; if init throws, the exception
	 * is logged and null is returned.
	 */
	public synchronized static StorageCache getInstance() {
		if (storageCache == null) {
			try {
				init(MainApplication.getInstance());
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}
		return storageCache;
	}
	public boolean isStorageAvailable(){
		return storages.size() > 0;
	}
	public List<String> getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		for (StorageVolumeInfo info : storages) {
			paths.add(info.mPath);
		}
		return paths;
	}
	
	public int getCurrentId(){
		 return currentId;
	}
	
	/**
	 * Returns true without writing when id is already current; an id not among the cached volumes
	 * returns false and leaves the choice unchanged, otherwise the new id is persisted.
	 */
	public boolean setCurrentId(int id){		
		if (currentId != id) {
			boolean isExist = false;
			for (StorageVolumeInfo info : storages) {
				if (id == info.mStorageId) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				return false;
			}
			currentId = id;
			cacheProcessor.setStorageId(currentId);
		}
		return true;
	}
	
	/**
	 * Returns 1 when the current volume has strictly more free bytes than size, -2 when it has
	 * size or fewer, and -1 when nothing is chosen or the chosen id is no longer in the list.
	 */
	public int checkStorageAvailable(long size){		
		int result = -1;
		if (currentId == -1) {
			return result;
		}
		for (StorageVolumeInfo info : storages) {
			if (currentId == info.mStorageId) {
				if (info.getAvailableSize() > size) {
					result = 1;
				} else {
					result = -2;
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 for an unknown id, the same value a full volume gives.
	 */
	public long getStorageAvailableSize(int storageId) {
		long result = 0;
		for (StorageVolumeInfo info : storages) {
			if (storageId == info.mStorageId) {
				result = info.getAvailableSize();
				break;
			}
		}
		return result;
	}
	
	public String getCurrentPath(){
		String path = "";
		if (currentId == -1) {
			return path;
		}		
		for (StorageVolumeInfo info : storages) {
			if (currentId == info.mStorageId) {
				path = info.mPath;
				break;
			}
		}	
		return path;
	}
	
	/**
	 * Matches by exact string, so a path with a trailing separator or a subfolder of a volume
	 * gives -1.
	 */
	public int getStorageId(String path){
		int id = -1;
		if (path == null || "".equals(path)) {
			return id;
		}
		for (StorageVolumeInfo info : storages) {
			if (info.mPath.equals(path)) {
				id = info.mStorageId;
				break;
			}
		}
		return id;
	}
	
	public String getStoragePath(int storageId){
		String path = "";
		if (storageId == -1) {
			return path;
		}
		for (StorageVolumeInfo info : storages) {
			if (info.mStorageId == storageId) {
				path = info.mPath;
				break;
			}
		}
		return path;
	}
	
	/**
	 * A file counts as present only when its length equals fileSize exactly, so a partly written
	 * file gives false; resolving the directory also creates it if it is missing.
	 */
	public boolean fileExists(int storageId, String fileName, int fileType,
			long fileSize) {		
		if (storageId == -1) {
			return false;
		}
		boolean isExists = false;
		if (storageId == mainStorageId) {
			File dir = getMainDir(fileType);
			if (dir != null && dir.exists()) {
				File file = new File(dir, fileName);				
				if (file.exists()) {
					if (file.length() == fileSize) {
						isExists = true;
					}
				}
			}
		} else {
			for (StorageVolumeInfo info : storages) {
				if (info.mStorageId == storageId) {
					File dir = getSecondaryDir(info.mStorageId, fileType);
					if (dir != null && dir.exists()) {
						File file = new File(dir, fileName);
						if (file.exists()) {							
							if (file.length() == fileSize) {
								isExists = true;
							}
						}
					}
					break;
				}
			}
		}
		return isExists;
	}

	/**
	 * Replaces any existing file with a new empty one in the folder for fileType. Returns null for
	 * id -1, for an id not in the cached list, or when createNewFile reports false.
	 */
	public File makeFile(int storageId, String fileName, int fileType,
			long fileSize) throws SDCardSpaceNotEnoughException,
			FileCreateException {		
		if (storageId == -1) {
			return null;
		}		
		if (storageId == mainStorageId) {
			// Free space is read through StatFs at call time; the check fails unless it is
			// strictly greater, so 100 bytes free for a 100-byte file throws.
			long memoryLeft = getAvailableMemorySize(mainPath);
			if (memoryLeft <= fileSize) {
				throw new SDCardSpaceNotEnoughException("手机存储器空间不足");
			}
			File dir = getMainDir(fileType);
			if (dir == null) {
				throw new FileCreateException("创建文件路径失败");
			}
			File file = new File(dir, fileName);
			if (file.exists()) {
				boolean result = file.delete();
				if (!result) {
					throw new FileCreateException("文件已存在且无法删除原有文件");
				}
			}
			boolean isSuccessCreated = false;
			try {
				isSuccessCreated = file.createNewFile();
			} catch (IOException e) {
				throw new FileCreateException("创建文件失败");
			}
			if (!isSuccessCreated) {
				file.delete();
				file = null;
			}
			return file;
		}
		// The main volume has already returned above, so this loop only handles the other cached
		// volumes.
		for (StorageVolumeInfo info : storages) {
			boolean match = false;
			if (info.mStorageId == storageId) {
				if (mainStorageId != storageId) {
					match = true;
				}
			}
			if (!match) {
				continue;
			}
			long memoryLeft = getAvailableMemorySize(info.mPath);
			if (memoryLeft <= fileSize) {
				throw new SDCardSpaceNotEnoughException("手机存储器空间不足");
			}
			File dir = getSecondaryDir(info.mStorageId, fileType);
			if (dir == null) {
				throw new FileCreateException("创建文件路径失败");
			}
			File file = new File(dir, fileName);
			if (file.exists()) {
				boolean result = file.delete();
				if (!result) {
					throw new FileCreateException("文件已存在且无法删除原有文件");
				}
			}
			boolean isSuccessCreated = false;
			try {
				isSuccessCreated = file.createNewFile();
			} catch (IOException e) {
				LogUtils.exception(e);
				throw new FileCreateException("创建文件失败");
			}
			if (isSuccessCreated) {
				return file;
			} else {
				file.delete();
			}
		}
		return null;
	}
	
	/**
	 * Creates the folder as a side effect; null means id -1 or that the folder could not be found
	 * or created.
	 */
	public File getDirectory(int storageId, int fileType) {
		LogUtils.d("storageId=" + storageId);
		if (storageId == -1) {
			return null;
		}		
		return storageId == mainStorageId ? getMainDir(fileType)
				: getSecondaryDir(storageId, fileType);
	}
	
	/**
	 * Files that do not exist are skipped silently. The loop below also runs for the main volume,
	 * so the Android/data path under mainPath is tried as well.
	 */
	public void deleteFile(int storageId, String fileName, int fileType) {		
		if (storageId == -1) {
			return;
		} 
		if (mainStorageId == storageId) {
			File deleteFile = null; 
			switch (fileType) {
			case AJConstants.FileType.PHOTO:
				StringBuilder pic = getDefaultPicPath(mainPath);
				deleteFile = new File(pic.append(File.separator).append(fileName).toString()); 
				break;
			default:
				StringBuilder protect = getDefaultVideoPath(mainPath);
				deleteFile = new File(protect.append(File.separator).append(fileName).toString()); 
				break;
			}
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		}
		for (StorageVolumeInfo info : storages) {
			if (info.mStorageId == storageId) {
				File deleteFile = null; 
				switch (fileType) {
				case AJConstants.FileType.PHOTO:
					StringBuilder pic = getSecondPicPath(info.mPath, context);
					deleteFile = new File(pic.append(File.separator).append(fileName).toString()); 
					break;
				default:
					StringBuilder protect = getSecondVideoPath(info.mPath, context);
					deleteFile = new File(protect.append(File.separator).append(fileName).toString()); 
					break;
				}
				if (deleteFile.exists()) {					
					deleteFile.delete();					
				}
			}
		}
	}
	/***************************************************************************
	 * ******************************self method********************************
	 **************************************************************************/
	private long getAvailableMemorySize(String path) {
		// Free bytes are the available block count times the block size; both are widened to long
		// before multiplying, so large volumes do not wrap.
		StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
		return blocks * blockSize;
	}
	
	private long getTotalMemorySize(String path) {
		StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getBlockCount();
		return blocks * blockSize;
	}
	
	/**
	 * Returns the main-volume label for mainPath, the card label for any other cached volume path,
	 * and the fallback label for null, empty or unknown paths.
	 */
	public String getAlias(String path){
		String name = "未知存储器";
		if (path == null || "".equals(path)) {
			return name;
		}
		if (mainPath.equals(path)) {
			name = "机身存储";
		} else {
			boolean isFind = false;
			for (StorageVolumeInfo info : storages) {
				if (isFind) {
					break;
				}
				if (info.mPath.equals(path)) {
					isFind = true;
					name = "SD卡存储";
				}
			}
		}
		return name;
	}
	
	/**
	 * Tries the main-volume ICDR layout first, then the Android/data layout of the matching cached
	 * volume, and returns the absolute path of the first file that exists, or an empty string.
	 */
	public String getPath(VPFile videoInfo) {
		if (videoInfo == null) {
			return "";
		}
		if (videoInfo.getStorageId() == -1) {
			return "";
		}
		if (videoInfo.getStorageId() == mainStorageId) {
			File file = null;
			switch (videoInfo.getFileType()) {
			case AJConstants.FileType.PHOTO:
				StringBuilder pic = getDefaultPicPath(mainPath);
				file = new File(pic.append(File.separator).append(videoInfo.getPath()).toString()); 
				break;
			default:
				StringBuilder protect = getDefaultVideoPath(mainPath);
				file = new File(protect.append(File.separator).append(videoInfo.getPath()).toString()); 
				break;
			}
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		for (StorageVolumeInfo info : storages) {
			if (info.mStorageId == videoInfo.getStorageId()) {
				File file = null;
				switch (videoInfo.getFileType()) {
				case AJConstants.FileType.PHOTO:
					StringBuilder pic = getSecondPicPath(info.mPath, context);
					file = new File(pic.append(File.separator).append(videoInfo.getPath()).toString()); 
					break;
				default:
					StringBuilder protect = getSecondVideoPath(info.mPath, context);
					file = new File(protect.append(File.separator).append(videoInfo.getPath()).toString()); 
					break;
				}
				if (file.exists()) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}
	
	/**
	 * Resolves <mainPath>/ICDR/pic for photos and <mainPath>/ICDR/protect otherwise, creating it
	 * when missing; for example /storage/emulated/0 gives /storage/emulated/0/ICDR/pic. Returns
	 * null when mkdirs fails.
	 */
	private File getMainDir(int fileType) {
		File sdcardPath = null;
		switch (fileType) {
		case AJConstants.FileType.PHOTO:
			sdcardPath = new File(getDefaultPicPath(mainPath).toString());
			break;
		default:
			sdcardPath = new File(getDefaultVideoPath(mainPath).toString());
			break;
		}
		if (!sdcardPath.exists()) {
			boolean result = sdcardPath.mkdirs();
			if (!result) {
				LogUtils.d("getDirectory-->创建主存储文件夹失败");
				sdcardPath = null;
			}
		}
		return sdcardPath;
	}
	
	/**
	 * From KitKat the base comes from the app directory the platform reports on that volume;
	 * before it, the Android/data/<package>/files path is built by hand.
	 */
	private File getSecondaryDir(int storageId, int fileType) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? getBelowKITKATSecondaryDir(
				storageId, fileType) : getAboveKITKATSecondaryDir(
				getStoragePath(storageId), fileType);
	}

	/**
	 * Returns the existing or newly created folder, or null when the id is not cached or mkdirs
	 * fails.
	 */
	private File getBelowKITKATSecondaryDir(int storageId, int fileType) {
		File file = null;
		for (StorageVolumeInfo info : storages) {
			if (info.mStorageId != storageId) {
				continue;
			}
			File sdcardPath = null;
			switch (fileType) {
			case AJConstants.FileType.PHOTO:
				sdcardPath = new File(getSecondPicPath(info.mPath, context).toString());
				break;
			default:
				sdcardPath = new File(getSecondVideoPath(info.mPath, context).toString());  
				break;
			}
			if (sdcardPath.exists()) {
				file = sdcardPath;
				break;
			}
			boolean result = sdcardPath.mkdirs();
			if (result) {
				file = sdcardPath;
				break;
			}
			LogUtils.d("getBelowKITKATSecondaryDir-->创建文件夹失败");
		}
		return file;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private File getAboveKITKATSecondaryDir(String storagePath, int fileType) {
		File file = null;
		File[] externals = context.getExternalFilesDirs(null);
		// Uses the first non-null app directory whose path starts with the volume path; the pic or
		// protect subfolder is created if missing, and null comes back when that fails or nothing
		// matches.
		for (File external : externals) {
			if (external == null || !external.getAbsolutePath().startsWith(storagePath)) {
				continue;
			}
			File sdcardPath = null;
			switch (fileType) {
			case AJConstants.FileType.PHOTO:
				sdcardPath = new File(external, "pic");
				break;
			default:
				sdcardPath = new File(external, "protect");
				break;
			}
			boolean result = true;
			if (!sdcardPath.exists()) {
				result = sdcardPath.mkdirs();
			}
			if (!result) {
				LogUtils.d("getAboveKITKATSecondaryDir  -->创建文件夹失败");
				sdcardPath = null;
			}
			return sdcardPath;
		}
		LogUtils.d("getAboveKITKATSecondaryDir  -->创建文件夹失败");
		return file;
	}
	
	private static StringBuilder getDefaultBasePath(String sdcardPath){
		return new StringBuilder(sdcardPath).append(File.separator)
				.append("ICDR")
				.append(File.separator);
	}
	
	private static StringBuilder getDefaultVideoPath(String sdcardPath){
		return getDefaultBasePath(sdcardPath).append("protect");
	}
	
	private static StringBuilder getDefaultPicPath(String sdcardPath){
		return getDefaultBasePath(sdcardPath).append("pic");
	}
	
	/**
	 * Joins the volume path with Android/data/<package>/files/, the app's own folder on that
	 * volume.
	 */
	private static StringBuilder getSecondBasePath(String sdcardPath, Context context){
		return new StringBuilder(sdcardPath).append(File.separator)
				.append("Android").append(File.separator)
				.append("data").append(File.separator)
				.append(context.getPackageName()).append(File.separator)
				.append("files").append(File.separator);
	}
	
	private static StringBuilder getSecondVideoPath(String sdcardPath, Context context){
		return getSecondBasePath(sdcardPath, context).append("protect");
	}
	
	private static StringBuilder getSecondPicPath(String sdcardPath, Context context){
		return getSecondBasePath(sdcardPath, context).append("pic");
	}
		
}
