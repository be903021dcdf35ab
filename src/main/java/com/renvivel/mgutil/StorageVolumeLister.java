/*
 * Lists storage volumes by calling StorageManager's getVolumeList through reflection. It copies
 * each volume's removable flag and path into a StorageVolumeInfo. The constructor looks up the
 * method once, and listVolumes invokes it on each call.
 */
package com.renvivel.mgutil;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumeLister extends StorageVolumeInfo{

    public Context context;
    public StorageManager storageManager;
    public Method mMethodGetVolumeList;

    /**
     * A null context leaves storageManager and the method unset, though listVolumes needs both. If
     * getVolumeList is absent, NoSuchMethodException is thrown from here.
     */
    public StorageVolumeLister(Context context) throws NoSuchMethodException {
        this.context = context;
        if (this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            mMethodGetVolumeList = storageManager.getClass().getMethod("getVolumeList");
        }
    }

    public List<StorageVolumeInfo> listVolumes() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
        ArrayList<StorageVolumeInfo> storageVolumes = new ArrayList<StorageVolumeInfo>();
        Object[] volumes = (Object[]) mMethodGetVolumeList.invoke(storageManager);

        // Null here means no list at all, unlike an empty list when there are no volumes.
        if (volumes == null) {
            return null;
        }

        final int N = volumes.length;
        for (int i = 0; i < N; i++) {
            StorageVolumeInfo storageVolume = new StorageVolumeInfo();

            Object volume = volumes[i];
            // Methods are looked up on each volume's own class, and any reflection failure
            // propagates to the caller.
            Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
            Method getPathMethod = volume.getClass().getMethod("getPath");

            storageVolume.removable = (Boolean)isRemovableMethod.invoke(volume);
            storageVolume.path = (String)getPathMethod.invoke(volume);

            storageVolumes.add(storageVolume);
        }
        return storageVolumes;
    }
}
