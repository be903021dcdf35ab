package com.renvivel.mgutil;

/**
 * Holds one storage volume's details; StorageVolumeLister fills only path and removable.
 */
public class StorageVolumeInfo {
    public String path;

    public String label;

    public long totalSpace;
    public long freeSpace;

    public boolean removable;
    public String fileSystemType;
    public String state;
}
