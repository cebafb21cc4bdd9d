/*
 * Detects a zip stream by its four-byte signature, packs one file into a single-entry zip, and
 * unpacks a zip archive into a folder. The signature check reads the first four bytes and
 * assembles them little-endian through byteArrayToInt before comparing them. Compression and
 * decompression copy data through 4 KB buffers. Each operation logs and swallows its exceptions:
 * isZip then returns false and decompressFile returns an empty string.
 */
package com.rentedex.cmp.downloadManagement;

import com.rentedex.cmp.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 文件判断、压缩与解压
 */
public class iAppOfficeUtil {


    /**
     * Consumes up to four bytes of the stream, so a caller that reads the content afterwards needs
     * a fresh or reset stream.
     */
    public static boolean isZip(InputStream in) {
        boolean result = false;
        try {

            int length = in.available();
            byte[] head = new byte[4];
            // With fewer than four bytes available the head stays all zero, the comparison fails
            // and the result is false.
            if(length >= 4){
                in.read(head,0,4);
            }
            // Little-endian assembly: bytes 50 4B 03 04 become 0x04034b50, the value tested below.
            int result2 = byteArrayToInt(head,0);
            LogUtils.v("iappoffice", "result:" + Integer.toHexString(result2));
            // zip 文件头 "PK\003\004"
            if (result2 == 0x04034b50)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void compressFile(String srcFile,String dstFile){
        LogUtils.v("iappoffice", "compressFile, srcFile="+srcFile + ", dstFile=" + dstFile);
        File resFile = new File(srcFile);
               // The entry is named after the last path segment, so "/sdcard/docs/a.doc" is stored
               // as "a.doc" with no folders.
               String nameString = (srcFile.substring(srcFile.lastIndexOf("/") + 1));
        try {
            // Any existing file at dstFile is overwritten, and the archive always holds exactly
            // one entry.
            ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(dstFile));
            ZipEntry entry = new ZipEntry(nameString);
            FileInputStream in = new FileInputStream(resFile);
            zipout.putNextEntry(entry);
            int size = 4 * 1024;
            byte[] buffer = new byte[size];
            int count = 0;


            while (true) {
                count = in.read(buffer);

                // read returns -1 at end of file; any other count, including a short final read,
                // is written as is.
                if (count == -1)
                    break;
                else
                    zipout.write(buffer, 0, count);
            }
            in.close();
            zipout.closeEntry();
            zipout.close();
        } catch (Exception e) {
            LogUtils.v("iappoffice", "Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the last entry processed, an empty string for an archive with no
     * entries, and an empty string on any error.
     */
    public static String decompressFile(String zipFile, String dest) {
        LogUtils.i("iappoffice","decompressFilee enter");
        File zipFilee = new File(zipFile);
        // A missing archive is only logged here; opening it below then throws and the method
        // returns "".
        if(!zipFilee.exists()){
            LogUtils.i("iappoffice","zipFile not exit");
        }



        String filename = "";
        try {
            // The destination may not exist yet (docfiles on a new device).
            new File(dest).mkdirs();
            FileInputStream fInputStream = new FileInputStream(zipFilee);
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(fInputStream));
            ZipEntry zipEntry = null;
            byte[] bufArray = new byte[4 * 1024];
            int bytesRead = 0;
            // The canonical destination with a trailing separator is the prefix that every
            // extracted path is checked against; the separator keeps a sibling such as "docfiles2"
            // from matching "docfiles".
            String basePath = new File(dest + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }

            while ((zipEntry = zipIn.getNextEntry()) != null) {
                filename = zipEntry.getName();

                File file = new File(dest + "/" + filename);
                // An entry such as "../x.txt" resolves outside basePath, so the whole extraction
                // stops and "" is returned; entries already written stay on disk.
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new Exception("entry is outside of destination: " + filename);
                }
                // A folder entry is made as a folder; a file's folders are made before it.
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can list a file before its folder, so the parent folders are created for
                // each file.
                file.getParentFile().mkdirs();
                if (!file.exists())
                    file.createNewFile();
                FileOutputStream fOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferOut = new BufferedOutputStream(fOutputStream, 4 * 1024);
                // zipIn.read returns -1 at the end of the current entry, not of the archive, so
                // this loop copies one entry.
                while ((bytesRead = zipIn.read(bufArray, 0, 4 * 1024)) != -1) {
                    bufferOut.write(bufArray, 0, bytesRead);
                }
                bufferOut.flush();
                bufferOut.close();
            }
            zipIn.closeEntry();
            zipIn.close();
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
        return filename;
    }

    /**
     * Reads four bytes starting at offset as a little-endian int; b must hold at least offset + 4
     * bytes.
     */
    private static int byteArrayToInt(final byte[] b, final int offset) {
        return (0xff & b[offset]) | (0xff & b[offset + 1]) << 8 | (0xff & b[offset + 2]) << 16 | (0xff & b[offset + 3]) << 24;
    }

    /**
     * Returns a new four-byte array holding the first four bytes of b in reverse order; b must
     * hold at least four bytes.
     */
    private static byte[] reverseByte(byte[] b){
        byte[] bRet = new byte[4];
        bRet[0] = b[3];
        bRet[1] = b[2];
        bRet[2] = b[1];
        bRet[3] = b[0];
        return bRet;
    }

}
