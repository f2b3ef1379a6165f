/*
 * Shows an information list for the single image whose path arrives in the "path" extra.
 * updateInfo gathers the name, size and EXIF fields. For a local path it reads the file; otherwise
 * it reads the bytes the image cache holds on disk. "-" marks a missing value throughout. It then
 * builds FileInfo rows for the folder, date, name with dimension and size, and camera settings,
 * and hands them to ViewerInfoAdapter. The date row and the camera-settings row are left out when
 * their data is missing. All of this runs synchronously inside onCreate.
 */
package com.evlatra.sjc.Viewer;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.ToolbarActivity;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.AppUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;
import com.evlatra.sjc.Utils.PathUtil;
import com.evlatra.sjc.Utils.RawUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewerInfoActivity extends ToolbarActivity {
    private static final String TAG = ViewerInfoAdapter.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private String mPath;
    private RelativeLayout mProgressBarView;
    private ViewerInfoAdapter mAdapter;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setTitle(getString(R.string.information))
                .setToolbarMode(ToolbarController.ToolbarMode.BACK)
                .setLayoutID(R.layout.activity_file_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("path");
        init();
        mProgressBarView.setVisibility(View.VISIBLE);
        updateInfo(mPath);
        mProgressBarView.setVisibility(View.GONE);
    }

    private void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.infomation_recycler_view);
        mAdapter = new ViewerInfoAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mProgressBarView = (RelativeLayout) findViewById(R.id.main_progress_view);
    }

    private void updateInfo(String path) {
        // A null or empty path yields an empty name, and the other fields keep their "-"
        // placeholders unless a branch below fills them.
        String nameString = (path != null && !path.equals("")) ? new File(path).getName() : "";
        String dateString = "-";
        String dimensionString = "-";
        String apertureString = "-";
        String shutterString = "-";
        String exposureString = "-";
        String isoString = "-";
        String modelString = "-";
        String makeString = "-";
        ExifInfoUtil.get("").toString();
        String sizesString = "-";

        if (PathUtil.isLocal(path)) {
            // For a local path, the size comes from File.length and is formatted by
            // AppUtil.getByte. The EXIF fields are read straight from the path.
            sizesString = AppUtil.getByte(new File(path).length());
            ExifInfoUtil.get(path).toString();
            dateString = ExifInfoUtil.get(path).date;
            dimensionString = ExifInfoUtil.get(path).dimension;
            shutterString = ExifInfoUtil.get(path).shutter;
            apertureString = ExifInfoUtil.get(path).aperture;
            exposureString = ExifInfoUtil.get(path).exposure;
            isoString = ExifInfoUtil.get(path).iso;
            modelString = ExifInfoUtil.get(path).model;
            makeString = ExifInfoUtil.get(path).make;
        } else {
            // A remote path only has data if the image cache holds its bytes on disk; a miss or an
            // empty array leaves every field at "-".
            byte[] bytes = AppApplication.getInstance().getImageCache().getBytesFromDisk(path);
            if (bytes != null && bytes.length != 0) {
                // For raw paths the size stays "-", even though the bytes were found.
                if (!RawUtil.isRaw(path)) {
                    sizesString = AppUtil.getByte(bytes.length);
                }
                ExifInfoUtil.get(bytes).toString();
                dateString = ExifInfoUtil.get(bytes).date;
                dimensionString = ExifInfoUtil.get(bytes).dimension;
                shutterString = ExifInfoUtil.get(bytes).shutter;
                apertureString = ExifInfoUtil.get(bytes).aperture;
                exposureString = ExifInfoUtil.get(bytes).exposure;
                isoString = ExifInfoUtil.get(bytes).iso;
                modelString = ExifInfoUtil.get(bytes).model;
                makeString = ExifInfoUtil.get(bytes).make;
            }
        }

        ArrayList<FileInfo> list = new ArrayList<>();
        // The folder row and the name row are always added, while the date and camera rows appear
        // only when their builders return non-null.
        list.add(getPathInfo(path, nameString));
        FileInfo info = getDateTimeInfo(dateString);
        if (info != null) list.add(info);

        list.add(getFileNameInfo(nameString, dimensionString, sizesString));
        info = getDeviceInfo(modelString, makeString, apertureString, shutterString, exposureString, isoString);
        if (info != null) list.add(info);

        mAdapter.updateInfoList(list);
    }

    private FileInfo getPathInfo(String path, String name) {
        FileInfo info = new FileInfo();
        // Takes the text before the last occurrence of the name as the folder. Example:
        // "/x/y/img.jpg" with name "img.jpg" gives "/x/y/".
        String pathString = path.substring(0, path.lastIndexOf(name));
        info.title = pathString;
        info.defaultIconResourceId = R.drawable.ic_mediainfo_folder_grey;
        return info;
    }

    /**
     * Parses the "yyyy/MM/dd HH:mm:ss" form and splits it into a date title and a time subtitle
     * using the localized formats. Any string that does not parse, including "-", returns null,
     * and the date row is left out.
     */
    private FileInfo getDateTimeInfo(String date) {
        FileInfo info = new FileInfo();
        info.title = date;
        info.defaultIconResourceId = R.drawable.ic_photoinfo_date_grey;
        SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));
        SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.week_time_format));
        try {
            Date beforeDate = beforeFormat.parse(date);
            info.title = dateFormat.format(beforeDate);
            info.subtitle = timeFormat.format(beforeDate);
        }catch (ParseException e){
            e.printStackTrace();
            return null;
        }

        return info;
    }

    private FileInfo getFileNameInfo(String filename, String dimension, String size) {
        FileInfo info = new FileInfo();
        info.title = filename;
        // With dimension "D" and size "S", the subtitle is "D   S" (three spaces). When the
        // dimension is "-", only the size is shown, and that size may itself be "-".
        String subtitleString = dimension.equals("-") ? size : dimension + "   " + size;
        info.subtitle = subtitleString;
        info.defaultIconResourceId = R.drawable.ic_photoinfo_name_grey;
        return info;
    }

    /**
     * Model and make become the title only when both are known; otherwise the four exposure values
     * fill the title. The row is dropped (null is returned) when any of aperture, shutter,
     * exposure or ISO is "-", even if model and make are known.
     */
    private FileInfo getDeviceInfo(String model, String make, String aperture, String shutter, String exposure, String iso) {
        FileInfo info = new FileInfo();
        if (model.equals("-") || make.equals("-")) {
            info.title = aperture + ", " + shutter + ", " + exposure + ", " + iso;
        } else {
            info.title = model + ", " + make;
            info.subtitle = aperture + ", " + shutter + ", " + exposure + ", " + iso;
        }
        info.defaultIconResourceId = R.drawable.ic_photoinfo_lensinfo_grey;

        if (aperture.equals("-") || shutter.equals("-") || exposure.equals("-") || iso.equals("-")) {
            return null;
        } else {
            return info;
        }
    }
}
