package Raldeno;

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
     * The stream of an absolute resource path, or null when there is none.
     */
    public static InputStream openResource(final Class cls, final String path) {
        return cls.getResourceAsStream(path);
    }
}
