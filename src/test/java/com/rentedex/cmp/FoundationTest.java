/*
 * Robolectric tests for small shared helpers: the generated resources and the emulated SDK level,
 * zip packing and unpacking through iAppOfficeUtil, the show-call switch kept by SettingUtil, and
 * the installed-package checks of PackageUtils. The tests work on the Robolectric application
 * context, or on files in a temporary folder that JUnit makes for each test.
 */
package com.rentedex.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.rentedex.cmp.common.utils.PackageUtils;
import com.rentedex.cmp.downloadManagement.iAppOfficeUtil;
import com.rentedex.cmp.m3_base.utils.SettingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the zip, the source
     * file and the output folders never carry over to another test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesComeFromTheAaptMadeRClass() {
        // Pins the emulated SDK level, so a change to the configured Robolectric SDK fails here
        // first.
        assertEquals(35, Build.VERSION.SDK_INT);
        // Passes only if the app-name string was compiled into the generated R class and resolves
        // through the application's resources.
        assertEquals("移动办公", context.getString(R.string.app_name));
    }

    @Test
    public void officeZipPacksAndUnpacksAFile() throws Exception {
        File src = tmp.newFile("doc.txt");
        Files.write(src.toPath(), "hello office".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "doc.zip");
        // Both arguments are path strings, and the zip is written beside the source file rather
        // than inside it.
        iAppOfficeUtil.compressFile(src.getPath(), zip.getPath());
        try (FileInputStream in = new FileInputStream(zip)) {
            // isZip reads from the stream it is given, so each check opens a fresh stream, and the
            // plain text file must not pass as a zip.
            assertTrue(iAppOfficeUtil.isZip(in));
        }
        try (FileInputStream in = new FileInputStream(src)) {
            assertFalse(iAppOfficeUtil.isZip(in));
        }
        File out = tmp.newFolder("out");
        // decompressFile returns the name of the entry it wrote, here the source's bare file name,
        // and places that entry under the output folder.
        assertEquals("doc.txt", iAppOfficeUtil.decompressFile(zip.getPath(), out.getPath()));
        assertEquals("hello office", new String(Files.readAllBytes(new File(out, "doc.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void officeUnzipRefusesAnEntryOutsideTheDestination() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // This entry name resolves one level above dest, which is the temporary root.
            out.putNextEntry(new java.util.zip.ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        File dest = tmp.newFolder("dest");
        // For an entry that leads outside the destination, decompressFile returns an empty name
        // instead of the entry's name.
        assertEquals("", iAppOfficeUtil.decompressFile(zip.getPath(), dest.getPath()));
        // Checks the spot where the entry would have landed, the parent of dest, to confirm that
        // nothing was written there.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void showCallSwitchIsKept() {
        SettingUtil.setIsShowCall(true);
        assertTrue(SettingUtil.isShowCall());
        // The switch is read straight from the private "callstate" preferences under the key
        // "state", so other code that reads that file sees the same value.
        assertTrue(context.getSharedPreferences("callstate", Context.MODE_PRIVATE).getBoolean("state", false));
        SettingUtil.setIsShowCall(false);
        assertFalse(SettingUtil.isShowCall());
    }

    @Test
    public void packageInstalledAndNeedsUpdate() {
        PackageInfo office = new PackageInfo();
        office.packageName = "com.office.reader";
        office.versionName = "5.2";
        // Registers a package with the shadow package manager, and its versionName is the value
        // that needUpdate compares against.
        Shadows.shadowOf(context.getPackageManager()).installPackage(office);

        assertTrue(PackageUtils.INSTANCE.appInstalledOrNot(context, "com.office.reader"));
        assertFalse(PackageUtils.INSTANCE.appInstalledOrNot(context, "com.absent.app"));
        // With 5.2 installed, needUpdate gives false for "5.1" and true for "5.2". A package that
        // is not installed always gives true.
        assertFalse(PackageUtils.INSTANCE.needUpdate(context, "com.office.reader", "5.1"));
        assertTrue(PackageUtils.INSTANCE.needUpdate(context, "com.office.reader", "5.2"));
        assertTrue(PackageUtils.INSTANCE.needUpdate(context, "com.absent.app", "1.0"));
    }
}
