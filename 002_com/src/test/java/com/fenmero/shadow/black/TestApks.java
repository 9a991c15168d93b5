/*
 * Builds a throwaway APK for tests by laying out Android's binary XML by hand in one little-endian
 * buffer: file header, UTF-8 string pool, manifest start tag with one package attribute, empty
 * application start and end tags, then manifest end tag. It zips the result as the only entry,
 * AndroidManifest.xml, with start and end writing the element chunks.
 */
package com.fenmero.shadow.black;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes a minimal APK for a run: a zip holding a binary AndroidManifest.xml, &lt;manifest package&gt;&lt;application/&gt;. */
final class TestApks {
    static File apk(File dir, String pkg) throws IOException {
        String[] strings = {"manifest", "package", pkg, "application"};
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            byte[] b = strings[i].getBytes(StandardCharsets.UTF_8);
            offsets[i] = pool.size();
            // Each entry holds the character count, the byte count, the bytes and a 0 terminator;
            // offsets are taken from the start of this data.
            pool.write(b.length);
            pool.write(b.length);
            pool.write(b, 0, b.length);
            pool.write(0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        // The pool chunk is a 28-byte header, one 4-byte offset per string and the padded data.
        // For pkg "a.b", the data is 11+10+6+14=41 bytes, padded to 44, so poolSize is 88 and the
        // buffer is 8+88+56+36+24+24=236 bytes.
        int poolSize = 28 + 4 * strings.length + pool.size();
        ByteBuffer x = ByteBuffer.allocate(8 + poolSize + 56 + 36 + 24 + 24).order(ByteOrder.LITTLE_ENDIAN);
        x.putShort((short) 3).putShort((short) 8).putInt(x.capacity());
        // string pool, UTF-8
        x.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0)
                .putInt(0x100).putInt(28 + 4 * strings.length).putInt(0);
        for (int o : offsets) x.putInt(o);
        x.put(pool.toByteArray());
        // The package attribute has no namespace, name string 1 and raw value string 2, then a
        // typed value of size 8 and type 3, a string, again pointing at string 2.
        start(x, 0, 1).putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(2);
        start(x, 3, 0);
        end(x, 3);
        end(x, 0);
        File apk = new File(dir, pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(x.array());
            zip.closeEntry();
        }
        return apk;
    }

    private static ByteBuffer start(ByteBuffer x, int name, int attrs) {
        return x.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * attrs).putInt(1).putInt(-1)
                .putInt(-1).putInt(name).putShort((short) 20).putShort((short) 20).putShort((short) attrs)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
    }

    private static void end(ByteBuffer x, int name) {
        x.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(name);
    }
}
