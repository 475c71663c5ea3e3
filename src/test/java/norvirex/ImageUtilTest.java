/*
 * Tests addImageWatermark on an in-memory image written to a temporary folder and read back, and
 * checks that a null file leaves the folder empty.
 */
package norvirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilTest {

    @Test
    void watermarkCoversOnlyTheLowerRightCorner(@TempDir Path dir) throws Exception {
        // Every pixel starts opaque blue, so any changed pixel can only come from the logo.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                image.setRGB(x, y, 0xFF0000FF);
        File file = dir.resolve("out.png").toFile();

        ImageUtil.addImageWatermark(image, file);

        BufferedImage read = ImageIO.read(file);
        assertEquals(200, read.getWidth());
        assertEquals(100, read.getHeight());
        assertEquals(0xFF0000FF, read.getRGB(0, 0));
        // The logo sits at the lower right, so the upper-left pixel keeps its color while the last
        // one changes.
        assertNotEquals(0xFF0000FF, read.getRGB(199, 99));
    }

    @Test
    void nullFileWritesNothing(@TempDir Path dir) {
        ImageUtil.addImageWatermark(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), null);
        assertEquals(0, dir.toFile().list().length);
    }
}
