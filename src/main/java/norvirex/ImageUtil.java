package norvirex;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtil {

    // Draws the logo half transparent over the lower right corner of the image and writes the
    // result to file as a PNG. A null file (a cancelled dialog) writes nothing.
    public static void addImageWatermark(BufferedImage image, File file) {
        if (file == null)
            return;
        try {
            BufferedImage logo = ImageIO.read(ImageUtil.class.getResource("logo.png"));
            Graphics2D g = image.createGraphics();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g.drawImage(logo, image.getWidth() - logo.getWidth(), image.getHeight() - logo.getHeight(), null);
            g.dispose();
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
    }
}
