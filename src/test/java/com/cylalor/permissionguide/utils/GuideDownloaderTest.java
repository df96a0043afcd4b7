/*
 * Checks that unzipping refuses an archive entry whose path climbs out of the target folder. It
 * builds a one-entry zip in a temporary folder, expects unzip to throw IOException, and then
 * confirms that nothing was written beside the target.
 */
package com.cylalor.permissionguide.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class GuideDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipEntryOutsideTheFolderIsRefused() throws Exception {
        File folder = tmp.newFolder("guide");
        File zip = tmp.newFile("guide.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A sibling whose name starts with the folder's own.
        out.putNextEntry(new ZipEntry("../guide2/info.json"));
        out.write('{');
        out.closeEntry();
        out.close();
        try {
            GuideDownloader.getInstance().unzip(zip, folder, true);
            fail("entry outside the folder was unzipped");
        } catch (IOException expected) {
        }
        // The sibling folder must not exist afterwards, so a throw that came only after writing
        // the entry would still fail the test.
        assertFalse(new File(tmp.getRoot(), "guide2").exists());
    }
}
