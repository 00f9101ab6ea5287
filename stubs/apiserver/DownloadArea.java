/*
 * Part of the API server stand-in (see ApiServer): the download paths. It makes the files it
 * serves: images as solid PNGs of the asked size and colour (/download/img/<name>.png?w=&h=&color=),
 * the app package of a version (/download/app/jalrorix-<version>.apk, a zip naming the version), and
 * each offline page folder of the data folder (pages/<page>/) as a zip (/download/page/<page>.zip).
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadArea implements ApiServer.Area {

    static final int MAX_SIDE = 4096;

    @Override
    public void register(ApiServer server) {
        server.route("/download/img/", ex -> {
            int w = Math.min(MAX_SIDE, Math.max(1, ex.queryInt("w", 64)));
            int h = Math.min(MAX_SIDE, Math.max(1, ex.queryInt("h", 64)));
            ex.send(200, "image/png", png(w, h, parseColor(ex.query("color"), ex.path())));
        });
        server.route("/download/app/", ex -> {
            String name = ex.path().substring("/download/app/".length());
            if (!name.matches("jalrorix-\\d+\\.apk")) {
                ex.status(404, "no such package: " + name);
                return;
            }
            ex.send(200, "application/vnd.android.package-archive", apk(name.replaceAll("\\D", "")));
        });
        server.route("/download/page/", ex -> {
            String name = ex.path().substring("/download/page/".length());
            byte[] zip = name.endsWith(".zip") ? pageZip(ex.server(), name.substring(0, name.length() - 4)) : null;
            if (zip == null) {
                ex.status(404, "no such page: " + name);
            } else {
                ex.send(200, "application/zip", zip);
            }
        });
    }

    /** The colour of a "RRGGBB" value, else one made from the path, so each image tells itself apart. */
    static int parseColor(String value, String path) {
        try {
            return Integer.parseInt(value, 16) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return (path.hashCode() & 0x7F7F7F) | 0x404040;
        }
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The package of one version: a zip whose entries name it (the same bytes each time). */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("META-INF/version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionCode=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The page folder pages/<page>/ as a zip holding <page>/..., or null when there is none. */
    static byte[] pageZip(ApiServer server, String page) throws IOException {
        File dir = server.dataFile("pages/" + page);
        if (!page.matches("[\\w.-]+") || !dir.isDirectory()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addDir(zip, dir, page + "/");
        }
        return out.toByteArray();
    }

    private static void addDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addDir(zip, file, prefix + file.getName() + "/");
                continue;
            }
            ZipEntry entry = new ZipEntry(prefix + file.getName());
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
