/*
 * Holds a two-way lookup between RAW camera type strings and their file extensions, built once on
 * first use. getSingleton creates the instance and then fills both maps through put. Lookups are
 * exact and case-sensitive, and every registered extension is lowercase, so callers must lowercase
 * an extension before asking.
 */
package com.evlatra.sjc.Utils;

import java.util.HashMap;

public class RawTypeMap {

    private HashMap<String, String> mapRawTypeToExtension;
    private HashMap<String, String> mapExtensionToRawType;

    private static RawTypeMap rawTypeMap;

    private RawTypeMap() {
        mapRawTypeToExtension = new HashMap<>();
        mapExtensionToRawType = new HashMap<>();
    }

    public static RawTypeMap getSingleton() {
        if (rawTypeMap == null) {
            rawTypeMap = new RawTypeMap();
            // This must run after the assignment above, because buildHashMap writes through the
            // static field.
            buildHashMap();
        }
        return rawTypeMap;
    }

    public boolean hasExtension(String extension) {
        // Null or empty input returns false without touching the map.
        if (extension == null || extension.length() <= 0) {
            return false;
        }
        return mapExtensionToRawType.containsKey(extension);
    }

    public boolean hasRawType(String mimeType) {
        if (mimeType == null || mimeType.length() <= 0) {
            return false;
        }
        return mapRawTypeToExtension.containsKey(mimeType);
    }

    private void put(String mimeType, String extension) {
        // A type keeps the first extension registered for it, while an extension maps to the last
        // type registered for it.
        if (!mapRawTypeToExtension.containsKey(mimeType)) {
            mapRawTypeToExtension.put(mimeType, extension);
        }
        mapExtensionToRawType.put(extension, mimeType);
    }

    private static void buildHashMap() {
        // RAW
        rawTypeMap.put("common/raw", "raw");
        rawTypeMap.put("common/dng", "dng");
        rawTypeMap.put("Fujifilm/raf", "raf");
        // canon
        rawTypeMap.put("canon/cr2", "cr2");
        rawTypeMap.put("canon/cr3", "cr3");
        // Kodak DCR
        rawTypeMap.put("kodak/dcr", "dcr");
        // Kodak KDC
        rawTypeMap.put("kodak/kdc", "kdc");
        // Kodak K25
        rawTypeMap.put("kodak/k25", "k25");
        // Leica
        rawTypeMap.put("leica/rwl", "rwl");
        // nikon
        rawTypeMap.put("nikon/nef", "nef");
        rawTypeMap.put("nikon/nrw", "nrw");
        // olympus
        rawTypeMap.put("olympus/orf", "orf");
        // panasonic
        rawTypeMap.put("panasonic/rw2", "rw2");
        // pentax
        rawTypeMap.put("pentax/pef", "pef");
        // Sony
        rawTypeMap.put("sony/arw", "arw");
        rawTypeMap.put("sony/srf", "srf");
        rawTypeMap.put("sony/sr2", "sr2");
        // Samsung
        rawTypeMap.put("samsung/srw", "srw");
    }

}
