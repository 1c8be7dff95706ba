// Stand-in for the app's backend server, which cannot be had: the files it serves back by URL
// (uploads, seed images made in code, app files).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files kept in memory under a name and served at {@link #BASE} + name. Image URLs end in
 * "?WxH", the size suffix the app's image code reads.
 */
public final class Media {

    /** Every file URL starts with this; the host reaches the server through the proxy. */
    public static final String BASE = "http://media.example/files/";

    /** One stored file. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int seq;

    /** Stores bytes under the given name and answers its URL (with the size suffix for images). */
    public synchronized String put(String name, byte[] bytes, String contentType) {
        files.put(name, new StoredFile(name, contentType, bytes));
        return urlOf(name, bytes);
    }

    /** Stores an upload under a new name kept from its extension and answers its URL. */
    public synchronized String store(byte[] bytes, String fileName, String contentType) {
        String ext = extension(bytes, fileName);
        String name = "u" + (++seq) + ext;
        String type = contentType != null && !contentType.startsWith("application/octet")
                ? contentType : typeOf(name);
        return put(name, bytes, type);
    }

    public synchronized StoredFile get(String name) {
        return files.get(name);
    }

    public synchronized Map<String, StoredFile> all() {
        return new LinkedHashMap<>(files);
    }

    /** Makes a solid-colour PNG of the given size, stores it and answers its URL. */
    public String image(String name, int width, int height, int rgb) {
        return put(name, png(width, height, rgb), "image/png");
    }

    /** Makes a small zip file standing for an app package, stores it and answers its URL. */
    public String appFile(String packageName, String appName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write((packageName + "\n" + appName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return put(packageName + ".apk", out.toByteArray(), "application/vnd.android.package-archive");
    }

    private static String urlOf(String name, byte[] bytes) {
        int[] size = imageSize(bytes);
        return size == null ? BASE + name : BASE + name + "?" + size[0] + "X" + size[1];
    }

    /** Width and height of a PNG, GIF or JPEG, or null for anything else. */
    static int[] imageSize(byte[] b) {
        if (b == null || b.length < 24) {
            return null;
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[] {int32(b, 16), int32(b, 20)};
        }
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return new int[] {(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xff) {
                    i++;
                    continue;
                }
                int marker = b[i + 1] & 0xff;
                int length = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    int h = (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff);
                    int w = (b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff);
                    return new int[] {w, h};
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static String extension(byte[] bytes, String fileName) {
        if (bytes != null && bytes.length > 3) {
            if ((bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
                return ".png";
            }
            if ((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
                return ".jpg";
            }
            if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
                return ".gif";
            }
        }
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && dot > fileName.lastIndexOf('/') && fileName.length() - dot <= 6) {
                return fileName.substring(dot).toLowerCase();
            }
        }
        return ".bin";
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".spx")) {
            return "audio/ogg";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static int int32(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }

    /** A truecolour PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            idat.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        put32(ihdr, 0, width);
        put32(ihdr, 4, height);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        put32(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        put32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void put32(byte[] b, int i, int v) {
        b[i] = (byte) (v >>> 24);
        b[i + 1] = (byte) (v >>> 16);
        b[i + 2] = (byte) (v >>> 8);
        b[i + 3] = (byte) v;
    }
}
