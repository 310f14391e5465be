/*
 * Decodes every frame of a GIF into full-canvas ARGB snapshots. read walks the frames in order and
 * draws each one at its offset onto a running canvas. It stores a copy of the canvas with the
 * frame's delay, then applies the frame's disposal so the next frame is drawn over the right
 * background. The loop count comes from a looping application extension found in any frame's
 * metadata. The getters read the lists the last read filled, so they only make sense after read,
 * and each read starts from empty lists.
 */
package com.aldarex.life.sujrb.img;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Reads the frames of a (possibly animated) GIF through javax.imageio's GIF reader. Each frame is
 * returned whole, at the logical screen size, as it shows after the earlier frames' disposal.
 */
public class GifDecoder {

	private static final String IMAGE_FORMAT = "javax_imageio_gif_image_1.0";

	private static final String STREAM_FORMAT = "javax_imageio_gif_stream_1.0";

	private final List<BufferedImage> frames = new ArrayList<BufferedImage>();

	/** delay of each frame in milliseconds */
	private final List<Integer> delays = new ArrayList<Integer>();

	/** NETSCAPE2.0 loop count, 0 = forever, -1 = the stream has none */
	private int loopCount = -1;

	/**
	 * Reads all frames; returns 0 when the stream was read, 1 when it is no readable GIF.
	 */
	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		loopCount = -1;
		ImageReader reader = null;
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(is);
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
			reader = readers.next();
			// Passing false for seekForwardOnly lets the reader return to earlier images when
			// read(i) and getImageMetadata(i) are called by index.
			reader.setInput(in, false);
			// Passing true for allowSearch makes the reader scan the whole stream to count the
			// frames.
			int count = reader.getNumImages(true);
			int width = 0;
			int height = 0;
			IIOMetadata streamMeta = reader.getStreamMetadata();
			if (streamMeta != null) {
				IIOMetadataNode screen = child(streamMeta.getAsTree(STREAM_FORMAT), "LogicalScreenDescriptor");
				if (screen != null) {
					width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
					height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
				}
			}
			BufferedImage canvas = null;
			for (int i = 0; i < count; i++) {
				BufferedImage raw = reader.read(i);
				Node root = reader.getImageMetadata(i).getAsTree(IMAGE_FORMAT);
				IIOMetadataNode desc = child(root, "ImageDescriptor");
				int x = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
				int y = Integer.parseInt(desc.getAttribute("imageTopPosition"));
				if (canvas == null) {
					// The canvas is sized once, from the logical screen or from the first frame's
					// extent if that is larger. Without stream metadata, width and height stay 0
					// and the first frame alone sets the size. Parts of later frames that fall
					// outside the canvas are clipped.
					canvas = new BufferedImage(Math.max(width, x + raw.getWidth()),
							Math.max(height, y + raw.getHeight()), BufferedImage.TYPE_INT_ARGB);
				}
				String disposal = "none";
				int delay = 0;
				IIOMetadataNode gce = child(root, "GraphicControlExtension");
				if (gce != null) {
					disposal = gce.getAttribute("disposalMethod");
					// delayTime counts hundredths of a second, so 7 becomes 70 ms.
					delay = Integer.parseInt(gce.getAttribute("delayTime")) * 10;
				}
				IIOMetadataNode apps = child(root, "ApplicationExtensions");
				if (apps != null) {
					for (Node n = apps.getFirstChild(); n != null; n = n.getNextSibling()) {
						IIOMetadataNode app = (IIOMetadataNode) n;
						byte[] data = (byte[]) app.getUserObject();
						if ("NETSCAPE".equals(app.getAttribute("applicationID")) && data != null && data.length >= 3) {
							// The loop count is a little-endian 16-bit value in bytes 1 and 2, so
							// bytes 44 and 1 give 300. A later block overwrites an earlier one.
							loopCount = (data[1] & 0xff) | ((data[2] & 0xff) << 8);
						}
					}
				}
				// restoreToPrevious needs the canvas as it was before this frame is drawn, so it
				// is copied first.
				BufferedImage previous = "restoreToPrevious".equals(disposal) ? copy(canvas) : null;
				Graphics2D g = canvas.createGraphics();
				g.drawImage(raw, x, y, null);
				g.dispose();
				// A copy is stored because the canvas keeps changing as later frames are drawn.
				frames.add(copy(canvas));
				delays.add(delay);
				if ("restoreToBackgroundColor".equals(disposal)) {
					Graphics2D c = canvas.createGraphics();
					// Clear makes the frame's rectangle transparent instead of painting a
					// background colour.
					c.setComposite(AlphaComposite.Clear);
					c.fillRect(x, y, raw.getWidth(), raw.getHeight());
					c.dispose();
				} else if (previous != null) {
					canvas = previous;
				}
			}
			return 0;
		} catch (Exception e) {
			// Frames decoded before the failure stay in the lists, so getFrameCount can be above 0
			// even when 1 is returned.
			return 1;
		} finally {
			if (reader != null) {
				reader.dispose();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public BufferedImage getFrame(int n) {
		// An n out of range throws IndexOutOfBoundsException from the list.
		return frames.get(n);
	}

	/** milliseconds */
	public int getDelay(int n) {
		return delays.get(n);
	}

	/** 0 = forever, -1 = not looped */
	public int getLoopCount() {
		return loopCount;
	}

	private static BufferedImage copy(BufferedImage image) {
		BufferedImage c = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = c.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return c;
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
