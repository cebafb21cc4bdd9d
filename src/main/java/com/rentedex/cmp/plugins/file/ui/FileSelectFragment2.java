package com.rentedex.cmp.plugins.file.ui;

import com.rentedex.cmp.m3_base.utils.FilePathUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The files of the user's own folders (servers from 8.0 on): files, pictures, video and voice. */
public class FileSelectFragment2 extends FileSelectFragment1 {
    @Override
    protected List<File> folders() {
        return Arrays.asList(FilePathUtils.getDownload(requireContext()), FilePathUtils.getImageDir(requireContext()),
                FilePathUtils.getVideoDir(requireContext()), FilePathUtils.getVoiceDir(requireContext()));
    }
}
