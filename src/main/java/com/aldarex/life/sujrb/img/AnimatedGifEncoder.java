/*
 * Builds a GIF sequence with javax.imageio. start binds a GIF writer to an in-memory cached stream
 * over the caller's stream. addFrame converts each image to ARGB and edits the writer's default
 * frame metadata for delay and disposal, and on the first frame only for the loop count. finish
 * ends the sequence. The settings are read at each addFrame, so changing one affects only later
 * frames. start, addFrame and finish return false instead of throwing.
 */
package com.aldarex.life.sujrb.img;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Node;

/**
 * Writes an animated GIF through javax.imageio's GIF writer: start, the settings, one addFrame per
 * frame, finish. Each frame replaces the one before.
 */
public class AnimatedGifEncoder {

	private static final String IMAGE_FORMAT = "javax_imageio_gif_image_1.0";

	private OutputStream out;

	private ImageOutputStream ios;

	private ImageWriter writer;

	/** -1 = play once, 0 = forever, n = n loops */
	private int repeat = -1;

	/** milliseconds, for the following frames */
	private int delay = 0;

	/** pixels of this colour are written transparent */
	private Color transparent;

	private boolean firstFrame = true;

	public boolean start(OutputStream os) {
		try {
			// With no GIF writer installed, next() throws and the catch turns that into false.
			Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("gif");
			writer = writers.next();
			out = os;
			ios = new MemoryCacheImageOutputStream(os);
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			firstFrame = true;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setRepeat(int iter) {
		repeat = iter;
	}

	public void setDelay(int ms) {
		delay = ms;
	}

	public void setTransparent(Color c) {
		transparent = c;
	}

	public boolean addFrame(BufferedImage im) {
		if (writer == null || im == null) {
			return false;
		}
		try {
			BufferedImage frame = toArgb(im);
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), param);
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(IMAGE_FORMAT);
			IIOMetadataNode gce = child(root, "GraphicControlExtension");
			gce.setAttribute("disposalMethod", "restoreToBackgroundColor");
			gce.setAttribute("userInputFlag", "FALSE");
			// GIF delays count hundredths of a second, so milliseconds are divided by 10 and
			// truncated: 75 becomes 7, which plays as 70 ms.
			gce.setAttribute("delayTime", String.valueOf(delay / 10));
			// Only the first frame carries the loop block, so setRepeat must be called before the
			// first addFrame; with repeat -1 no block is written.
			if (firstFrame && repeat >= 0) {
				IIOMetadataNode apps = child(root, "ApplicationExtensions");
				if (apps == null) {
					apps = new IIOMetadataNode("ApplicationExtensions");
					root.appendChild(apps);
				}
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				// Sub-block 1 holds the loop count as a little-endian 16-bit value: repeat 300
				// gives bytes 44 and 1.
				app.setUserObject(new byte[] { 1, (byte) (repeat & 0xff), (byte) ((repeat >> 8) & 0xff) });
				apps.appendChild(app);
			}
			meta.setFromTree(IMAGE_FORMAT, root);
			writer.writeToSequence(new IIOImage(frame, null, meta), param);
			firstFrame = false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Ends the GIF and flushes it to the stream given to start (which stays open).
	 */
	public boolean finish() {
		if (writer == null) {
			return false;
		}
		try {
			writer.endWriteSequence();
			ios.close();
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Disposing in finally leaves the encoder unusable after any finish, whether it
			// succeeded or not, until start is called again.
			writer.dispose();
			writer = null;
		}
	}

	/** ARGB copy; transparent-colour and mostly transparent pixels become fully transparent. */
	private BufferedImage toArgb(BufferedImage im) {
		int w = im.getWidth();
		int h = im.getHeight();
		BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// With no transparent colour the key is -1, which no 24-bit RGB value equals, so only the
		// alpha test clears pixels.
		int key = transparent == null ? -1 : transparent.getRGB() & 0xffffff;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = im.getRGB(x, y);
				// A GIF pixel is either transparent or opaque, so alpha under 128 becomes 0 and
				// any other alpha becomes 255.
				boolean clear = (argb >>> 24) < 128 || (argb & 0xffffff) == key;
				frame.setRGB(x, y, clear ? 0 : argb | 0xff000000);
			}
		}
		return frame;
	}

	private static IIOMetadataNode child(Node node, String name) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return (IIOMetadataNode) n;
			}
		}
		return null;
	}
}
