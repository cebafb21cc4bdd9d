/*
 * Builds a plain list of the regular files directly inside each folder that folders() returns,
 * sorted by path within each folder and kept in folder order. A tap returns the chosen file to the
 * hosting activity as a result. Subclasses change only folders() to choose where the files come
 * from.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The files the app keeps (the download folder); a tap chooses one ("path", "name"). */
public class FileSelectFragment1 extends LifecycleFragment {
    /**
     * Runs parallel to the adapter's names: the file at index i is the one shown in row i, which
     * is how a click position maps back to a path.
     */
    private final List<File> files = new ArrayList<>();

    /** The folders whose files can be chosen. */
    protected List<File> folders() {
        return Collections.singletonList(FilePathUtils.getOldDownload(requireContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (File folder : folders()) {
            // listFiles gives null when the folder is missing or unreadable, so that folder is
            // skipped instead of failing the whole screen.
            File[] found = folder.listFiles(File::isFile);
            if (found == null) continue;
            Arrays.sort(found);
            for (File file : found) {
                files.add(file);
                names.add(file.getName());
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // The host must be a FileSelectActivity; with any other host the cast fails when a row is
        // tapped.
        list.setOnItemClickListener((parent, view, position, id) -> ((FileSelectActivity) requireActivity()).sentResult(Activity.RESULT_OK,
                new Intent().putExtra("path", files.get(position).getAbsolutePath()).putExtra("name", files.get(position).getName())));
        return list;
    }

    @Override
    public String getScreenShotPageTitle() {
        return "选择文件";
    }
}
