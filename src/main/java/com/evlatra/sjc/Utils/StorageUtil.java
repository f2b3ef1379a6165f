/*
 * Locates external storage on the device: the primary storage, mounted volumes, USB OTG drives and
 * an external SD card. Volume lists come from hidden StorageManager, VolumeInfo and DiskInfo
 * methods called through reflection. Each lookup catches reflection failures, prints them and
 * returns what it has, which may be an empty list or null. getUsbOtg, isUsbOtg and hasUsbOtg all
 * filter getStorageList by volume name, and isSDCardPath builds on getSdCardPath. getOtgName and
 * getDeviceName turn device data into display names.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;

import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * These public directories are resolved once, when the class is loaded.
     */
    public static final File DCIM      =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    public static final File DOWNLOADS =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    public static final File PICTURES  =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    public static final File MOVIES    =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    public static final File MUSIC     =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);


    @NonNull
    public static File getApplicationDirectory(Context context) {
        // The folder is named after the app label and sits directly under the primary external
        // storage. It is created together with any missing parent folders.
        String title = context.getString(context.getApplicationInfo().labelRes);
        File dir     = new File(getPrimaryStorage(), title);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getPrimaryStorage() {
        return Environment.getExternalStorageDirectory();
    }

    @NonNull
    public static List<File> getUsbOtg(Context context) {
        List<File> filtered = new ArrayList<>();
        List<File> storage  = getStorageList(context);
        for (File file : storage) {
            // Only the last path component is tested, lowercased, e.g. "/storage/UsbDriveA"
            // matches through "usbdrivea".
            String name = file.getName().toLowerCase();
            if (name.contains("usb") || name.contains("udisk")) {
                filtered.add(file);
            }
        }
        return filtered;
    }

    public static boolean isPrimaryStorage(File storage) {
        File primary = getPrimaryStorage();
        // File.equals compares abstract paths, so the same volume written in a different path form
        // does not match.
        return primary.equals(storage);
    }

    public static boolean isUsbOtg(Context context, File storage) {
        // The OTG list is rebuilt on every call, so the answer reflects the volumes mounted at
        // that moment.
        List<File> all = getUsbOtg(context);
        for (File f : all) {
            if (f.equals(storage)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUsbOtg(Context context) {
        List<File> usb = getUsbOtg(context);
        return usb.size() > 0;
    }

    @NonNull
    public static String getOtgName(File storage) {
        String name = storage.getName();
        // The last character of the name picks the block device letter: A–F or 1–6 map to a–f,
        // e.g. '2' gives 'b'. Any other final character returns the name unchanged.
        char character = name.charAt(name.length() - 1);
        switch (character) {
            case 'A': case '1':
                character = 'a';
                break;
            case 'B': case '2':
                character = 'b';
                break;
            case 'C': case '3':
                character = 'c';
                break;
            case 'D': case '4':
                character = 'd';
                break;
            case 'E': case '5':
                character = 'e';
                break;
            case 'F': case '6':
                character = 'f';
                break;
            default:
                return name;
        }
        // Reads the vendor line that the kernel exposes in sysfs for that block device, e.g.
        // /sys/class/block/sdb/device/vendor.
        String path = String.format("/sys/class/block/sd%s/device/vendor", character);
        String vendor = null;
        // If the vendor file is missing or unreadable, vendor stays null and the volume name is
        // returned unchanged.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            vendor = reader.readLine();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vendor != null) {
            // The suffix is a space plus the uppercase device letter, e.g. " B". The second check
            // runs after the first, so a vendor line matching both gets the "Card" label.
            String suffix = String.format(" %s", (character + "").toUpperCase());
            if (vendor.contains("JetFlash")) {
                name = "JetFlash" + suffix;
            }
            if (vendor.contains("Multi")) {
                name = "Card" +suffix;
            }
        }
        return name;
    }

    /*
     * If path contains the absolute directory for an external SD card on a system
     * that emulates storage.
     *
     * @param path The directory to check
     * @return Whether the path is for an external SD card.
     */
    public static boolean isSDCardPath(Context context, String path) {
        String sdLocation = getSDLocation(context);
        // This is a substring test, so any path under the SD card root matches. If no SD card is
        // found, the result is false.
        return sdLocation != null && path.contains(sdLocation);
    }

    public static String getSDLocation(Context context) {
        return getSdCardPath(context);
    }

    // Finds the mounted SD card volume via hidden storage APIs
	public static String getSdCardPath(Context context)
	{
		// API 23 and later use the hidden VolumeInfo and DiskInfo classes. Older versions use the
		// hidden StorageVolume list.
		if(Build.VERSION.SDK_INT >= 23)
		{
            StorageManager mStorageManager = context.getSystemService(StorageManager.class);
			try {
                Class<?> diskInfo = Class.forName("android.os.storage.DiskInfo");
				Method isSd = diskInfo.getMethod("isSd");
				Method isUsb = diskInfo.getMethod("isUsb");

				Class<?> volumeInfo = Class.forName("android.os.storage.VolumeInfo");
                Method getVolumes = mStorageManager.getClass().getMethod("getVolumes");
				Method getType = volumeInfo.getMethod("getType");
				Method isMountedReadable = volumeInfo.getMethod("isMountedReadable");
				Method getPath = volumeInfo.getMethod("getPath");
                Method getDisk =  volumeInfo.getMethod("getDisk");

                // Returns the absolute path of the first volume whose type is 0, whose disk
                // reports SD and not USB, and which is mounted readable. A volume without a disk
                // never qualifies.
                List<Object> volumes = (List<Object>) getVolumes.invoke(mStorageManager);
				for(int i = 0; i < volumes.size(); i++)
				{
					boolean isSDCard = false;
                    int type = (int) getType.invoke(volumes.get(i));
					boolean isUsbStorage = false;
					Object disk  = getDisk.invoke(volumes.get(i));

					if(disk != null)
					{
						isSDCard = (boolean) isSd.invoke(disk);
						isUsbStorage = (boolean)isUsb.invoke(disk);
					}

					if(type == 0 && isSDCard && !isUsbStorage && (boolean)isMountedReadable.invoke(volumes.get(i)))
					{
						File path = (File)getPath.invoke(volumes.get(i));
						// A volume with a null path is skipped, and the scan continues with the
						// next volume.
						if(path != null)
							return path.getAbsolutePath();
					}
				}

			} catch (ClassNotFoundException e) {
				// Any reflection failure caught here falls through to the final return of null.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		else
		{
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			try {
				Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				Method getVolumeList = null;
				Method getPath = null;
				Method isRemovable = null;
				Method getState = null;
				Method getStorageSystem = null;

				try{
					getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
					getPath = storageVolumeClazz.getMethod("getPath");
					isRemovable = storageVolumeClazz.getMethod("isRemovable");
					getState = storageVolumeClazz.getMethod("getState");
					getStorageSystem = storageVolumeClazz.getMethod("getSubSystem");
				}
				catch (NoSuchMethodException e) {
					e.printStackTrace();
					// Only the sub-system getter, looked up last, may be missing.
					if (getState == null) return null;
				}

				// getVolumeList returns an array whose element type is hidden, so it is read
				// through java.lang.reflect.Array.
				Object result = getVolumeList.invoke(mStorageManager);
				final int length = Array.getLength(result);


				for (int i = 0; i < length; i++) {
					Object storageVolumeElement = Array.get(result, i);
					String mPath = (String) getPath.invoke(storageVolumeElement);
					Boolean isExternal = (Boolean) isRemovable.invoke(storageVolumeElement);
					String state = (String) getState.invoke(storageVolumeElement);
					String storageSystem = null;

					if(Build.BRAND.equals(context.getResources().getString(R.string.samsung)) && Build.VERSION.SDK_INT >= 23)
						storageSystem = (String) getStorageSystem.invoke(storageVolumeElement);

					// A volume is considered only if it is removable, has a path and is in the
					// MEDIA_MOUNTED state.
					if (isExternal && mPath != null && state.equals(Environment.MEDIA_MOUNTED)) {
						if (Build.VERSION.SDK_INT >= 23) {
							if(Build.BRAND.equals(context.getResources().getString(R.string.samsung)))
							{
								if (storageSystem != null && storageSystem.contains("sd")) {
									return mPath;
								}
							}
							else
							{
								if(Build.VERSION.SDK_INT >= 24)
								{
									StorageVolume sv = ((StorageVolume) storageVolumeElement);
									String description = sv.getDescription(context).toLowerCase();
									if (description.contains("sd") && !description.contains("usb")) {
										return mPath;
									}
									else if(description.contains("usb") && !description.contains("sd"))
									{
										continue;
									}
								}
								return mPath;
							}

						} else {
							// At this level the path itself must contain "sd" in any letter case,
							// e.g. "/storage/sdcard1".
							if (mPath.toLowerCase().contains("sd"))
								return mPath;
                        }

                    }

				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

        return null;
    }

    public static List<File> getStorageList(Context context) {
        List<File> storage = new ArrayList<>();
        StorageManager sm  = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths and getVolumeState are hidden StorageManager methods. Any failure,
            // including a missing method, returns the volumes collected so far.
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (String[])getVolumePaths.invoke(sm);
            for (String path : volumePaths) {
                Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
                String state = (String)getVolumeState.invoke(sm, path);
                // Only volumes whose state string is exactly "mounted" are listed.
                if (state.equals("mounted")) {
                    File file = new File(path);
                    storage.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storage;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model        = Build.MODEL;
        // The prefix test is case-sensitive. E.g. manufacturer "acme" with model "X1" gives "Acme
        // X1", and model "acme X1" also gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @NonNull
    private static String capitalize(String s) {
        // Only the first character changes. Null or empty input gives an empty string.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @NonNull
    public static List<String> getStoragePathsWithoutLocal(Context context) {
        List<String> lst = new ArrayList<>();
        StorageManager storageManager =
                (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method metVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            String[] strarrPaths = (String[])metVolumePaths.invoke(storageManager);
            for (String strPath : strarrPaths) {
                // A path equal to AppConst.ROOT_LOCAL is skipped before its state is queried.
                if (strPath.equals(AppConst.ROOT_LOCAL)) {
                    continue;
                }
                Method metVolumeState =
                        storageManager.getClass().getMethod("getVolumeState", String.class);
                String strState = (String)metVolumeState.invoke(storageManager, strPath);
                // Calling equals on the constant means a null state does not throw and is treated
                // as unmounted.
                boolean mounted = Environment.MEDIA_MOUNTED.equals(strState);
                if (mounted) {
                    lst.add(strPath);
                }
            }
        } catch (InvocationTargetException e) {
            // Only these three reflection exceptions are caught, and in each case the list built
            // so far is returned.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return lst;
    }

}
