package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Media for any other path: a file under stubs/media/ when there is one, else a small file
 * made here by its extension (a solid PNG, a tone as WAV or MP3, an APK-shaped zip, a page).
 */
public class Media {
    static final String DIR = System.getProperty("yzt.media", "stubs/media");
    private static final Map<String, byte[]> MADE = new HashMap<>();

    static Object file(Request r) throws IOException {
        File f = new File(DIR, r.path);
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        String ext = r.path.substring(r.path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
                // Every image extension gets PNG bytes, so a .jpg or .gif request receives PNG
                // data instead of a file in the format its name gives.
                return png(64, 64, Math.abs(r.path.hashCode()) & 0xffffff);
            case "wav":
                return wav(440, 1);
            case "mp3":
                return mp3();
            case "apk":
                return apk();
            case "html":
            case "htm":
                return page(r.path);
            default:
                return null;
        }
    }

    static String type(String path) {
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
            return "image/png";
        } else if (path.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (path.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    /** A page that names what it stands for. */
    public static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A solid w x h PNG of one colour. */
    public static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[raw.size() + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** A 16 kHz mono 16-bit tone of the given length. */
    public static byte[] wav(int hz, int seconds) throws IOException {
        int n = 16000 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeBytes("RIFF");
        o.writeInt(Integer.reverseBytes(36 + n * 2));
        o.writeBytes("WAVEfmt ");
        o.writeInt(Integer.reverseBytes(16));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeInt(Integer.reverseBytes(16000));
        o.writeInt(Integer.reverseBytes(32000));
        o.writeShort(Short.reverseBytes((short) 2));
        o.writeShort(Short.reverseBytes((short) 16));
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(n * 2));
        for (int i = 0; i < n; i++) {
            o.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000))));
        }
        return out.toByteArray();
    }

    /** The tone encoded as MP3 by jump3r (made once). */
    static synchronized byte[] mp3() throws IOException {
        byte[] made = MADE.get("mp3");
        if (made == null) {
            File wav = File.createTempFile("tone", ".wav");
            File mp3 = File.createTempFile("tone", ".mp3");
            Files.write(wav.toPath(), wav(440, 1));
            new de.sciss.jump3r.Main().run(new String[] {"--silent", "-m", "m", "-b", "24", wav.getPath(), mp3.getPath()});
            made = Files.readAllBytes(mp3.toPath());
            MADE.put("mp3", made);
            wav.delete();
            mp3.delete();
        }
        return made;
    }

    /** A zip in an APK's shape, for the update download. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The entry holds plain text, not the binary manifest Android expects, and the zip has
            // no code or signature, so an Android device cannot install it as an update.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("stand-in update package".getBytes("UTF-8"));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
