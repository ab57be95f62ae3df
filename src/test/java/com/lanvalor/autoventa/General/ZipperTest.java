/*
 * Packs a temporary file with a password, reads the archive back through zip4j to check the entry
 * name and its AES-256 encryption, then unpacks it twice: a wrong password must throw
 * ZipException, and the right one must restore the original bytes.
 */
package com.lanvalor.autoventa.General;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Job 24: a file packed into an AES-256 zip comes back with the same password and not with
 * another. Zipper names the archive after the file's base name, in the working directory.
 */
public class ZipperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packsIntoAes256ZipAndUnpacksOnlyWithThePassword() throws Exception {
        // The nanoTime in the name keeps the base name, and so the zip's name in the working
        // directory, different on each run.
        File original = tmp.newFile("ventas-" + System.nanoTime() + ".db");
        byte[] content = "albaranes del día 03/05/2017".getBytes(StandardCharsets.UTF_8);
        Files.write(original.toPath(), content);
        String base = UtilsGeneral.getBaseName(original.getPath());
        File zip = new File(base + ".zip");
        try {
            new Zipper("Arpa2017").pack(original.getPath());

            FileHeader header = (FileHeader) new ZipFile(zip).getFileHeaders().get(0);
            assertEquals(original.getName(), header.getFileName());
            assertEquals(Zip4jConstants.ENC_METHOD_AES, header.getEncryptionMethod());
            assertEquals(Zip4jConstants.AES_STRENGTH_256, header.getAesExtraDataRecord().getAesStrength());

            try {
                // unpack is given the base name, as pack derived it, and a target folder.
                new Zipper("otra").unpack(base, tmp.newFolder("wrong").getPath());
                fail("unpacked with a wrong password");
            } catch (ZipException expected) {
                // zip4j checks the AES password verifier before writing anything
            }

            File out = tmp.newFolder("out");
            new Zipper("Arpa2017").unpack(base, out.getPath());
            assertArrayEquals(content, Files.readAllBytes(new File(out, original.getName()).toPath()));
        } finally {
            // The zip sits outside the TemporaryFolder, which cleans only its own folder, so it is
            // deleted here even when an assertion fails.
            zip.delete();
        }
    }
}
