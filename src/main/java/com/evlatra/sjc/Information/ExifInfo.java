/*
 * Reads orientation, dimension, date, ISO, aperture, shutter, exposure, model and make from image
 * metadata once at construction via ExifInfoUtil, optionally keeping the source file; toString
 * formats them through ExifInfoUtil.
 */
package com.evlatra.sjc.Information;

import com.evlatra.sjc.Utils.ExifInfoUtil;
import com.evlatra.sjc.Utils.FileUtil;

import java.io.File;

import org.apache.sanselan.common.IImageMetadata;

public class ExifInfo {

    public final String orient, dimension, date, iso, aperture, shutter, exposure, model, make;
    public final File source;

    public ExifInfo(final IImageMetadata mGivenExif) {
        this(mGivenExif, null);
    }

    public ExifInfo(final IImageMetadata mGivenExif, File target) {
        orient = ExifInfoUtil.getOrient(mGivenExif);
        dimension = ExifInfoUtil.getDimension(mGivenExif);
        date = ExifInfoUtil.getDate(mGivenExif);
        iso = ExifInfoUtil.getISO(mGivenExif);
        aperture = ExifInfoUtil.getAperture(mGivenExif);
        shutter = ExifInfoUtil.getShutter(mGivenExif);
        exposure = ExifInfoUtil.getExposure(mGivenExif);
        model = ExifInfoUtil.getModel(mGivenExif);
        make = ExifInfoUtil.getMake(mGivenExif);
        source = target;
    }

    @Override
    public String toString() {
        // The file-aware format is chosen only when FileUtil.isValid accepts the source, which the
        // one-argument constructor leaves null.
        return FileUtil.isValid(source) ? ExifInfoUtil.formatExif(this, source) : ExifInfoUtil.formatExif(this);
    }

}
