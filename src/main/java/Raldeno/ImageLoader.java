package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw resources from the MIDlet's jar.
 */
public final class ImageLoader {

    /**
     * Throws when the image is missing or cannot be decoded; the callers catch it.
     */
    public static Image loadImage(final String path) throws IOException {
        return Image.createImage(path);
    }

    /**
     * The stream of an absolute resource path, or null when there is none. The resource is read
     * whole, so that the readers' skip() and read() get every byte they ask for, as they do from
     * the emulator's own resource streams. A system class (Font.loadTextureAtlas passes
     * StringBuffer) has no loader that sees the game's jar on newer Java; the game's own class
     * reads the resource then.
     */
    public static InputStream openResource(final Class cls, final String path) {
        final InputStream in = (cls.getClassLoader() == null ? ImageLoader.class : cls).getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        }
        catch (IOException e) {
            return null;
        }
    }
}
