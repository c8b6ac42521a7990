package com.ralleto.sdk;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Part of the recorder stand-in (see JniInterface): draws the pictures its cameras send. A camera
 * looks at a scene of buildings on a grid of degrees; the view's centre is the camera's pan and
 * tilt and its width the field of view divided by the zoom, so a move or a zoom shows. The
 * camera's name and the time are written on top, its PTZ position at the bottom, and while the
 * camera sees motion an object crosses the scene. Also turns a picture into the 3-byte pixels a
 * session asks for, scales it and saves it.
 */
class StubPicture 
{
	/** Pixel format codes, as NpDefine.NpPixelFormat.GetCode gives them. */
	static final int BGR24 = 1;
	static final int RGB24 = 2;

	/** Draws what camera sees at time from position (pan, tilt, zoom, focus), width by height pixels. */
	static BufferedImage draw(StubCamera camera, long time, double[] position, boolean motion, int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		double pan = position[0];
		double tilt = position[1];
		double hfov = camera.m_Fov / Math.max(1, position[2]);
		double vfov = hfov * height / width;
		double pxPerDegX = width / hfov;
		double pxPerDegY = height / vfov;

		// sky and ground, split at the horizon
		Color color = camera.m_Color;
		g.setColor(color.brighter());
		g.fillRect(0, 0, width, height);
		int horizon = y(0, tilt, vfov, height);
		g.setColor(color.darker().darker());
		g.fillRect(0, Math.max(0, horizon), width, height);

		// grid of degrees
		g.setStroke(new BasicStroke(1f));
		g.setColor(new Color(255, 255, 255, 70));
		for (int az = -180; az < 180; az += 15)
		{
			int x = x(az, pan, hfov, width);
			g.drawLine(x, 0, x, height);
		}
		for (int el = -90; el <= 90; el += 10)
		{
			int y = y(el, tilt, vfov, height);
			g.drawLine(0, y, width, y);
		}

		// buildings every 15 degrees, labelled with their azimuth
		Font labelFont = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, (int)(pxPerDegY * 1.6)));
		g.setFont(labelFont);
		FontMetrics labelMetrics = g.getFontMetrics();
		for (int i = 0; i < 24; i++)
		{
			int az = -180 + i * 15;
			double buildingHeight = 4 + (i * 7) % 13;
			int x0 = x(az - 5, pan, hfov, width);
			int x1 = x0 + (int)Math.round(10 * pxPerDegX);
			int y0 = y(buildingHeight, tilt, vfov, height);
			g.setColor(Color.getHSBColor(i / 24f, 0.4f, 0.9f));
			g.fillRect(x0, y0, x1 - x0, horizon - y0);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x0, y0, x1 - x0, horizon - y0);
			String label = az + "\u00b0";
			g.drawString(label, (x0 + x1 - labelMetrics.stringWidth(label)) / 2, y0 + labelMetrics.getAscent() + 2);
		}

		// an object crossing the scene while there is motion
		if (motion)
		{
			double az = camera.m_Home[0] - 20 + (time / 25 % 400) / 10.0;
			int x = x(az, pan, hfov, width);
			int r = Math.max(4, (int)(pxPerDegY * 2));
			g.setColor(Color.RED);
			g.fillOval(x - r, y(-4, tilt, vfov, height) - r, 2 * r, 2 * r);
		}

		// the camera's name and the time on top, its position at the bottom
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 20));
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		int bar = metrics.getHeight() + 4;
		g.setColor(new Color(0, 0, 0, 150));
		g.fillRect(0, 0, width, bar);
		g.fillRect(0, height - bar, width, bar);
		g.setColor(Color.WHITE);
		g.drawString(camera.m_Name, 4, 2 + metrics.getAscent());
		String timeText = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(time));
		g.drawString(timeText, width - 4 - metrics.stringWidth(timeText), 2 + metrics.getAscent());
		String positionText = String.format("P %.1f  T %.1f  Z %.1fx  F %.0f", position[0], position[1], position[2], position[3]);
		g.drawString(positionText, 4, height - bar + 2 + metrics.getAscent());
		if (motion)
		{
			g.setColor(Color.RED);
			g.drawString("MOTION", width - 4 - metrics.stringWidth("MOTION"), height - bar + 2 + metrics.getAscent());
		}
		g.dispose();
		return image;
	}

	private static int x(double azimuth, double pan, double hfov, int width)
	{
		double d = (azimuth - pan + 180) % 360;
		d = (d < 0 ? d + 360 : d) - 180;
		return (int)Math.round(width / 2.0 + d / hfov * width);
	}

	private static int y(double elevation, double tilt, double vfov, int height)
	{
		return (int)Math.round(height / 2.0 - (elevation - tilt) / vfov * height);
	}

	/** image at width by height; image itself when it has that size already. */
	static BufferedImage scale(BufferedImage image, int width, int height)
	{
		if (image.getWidth() == width && image.getHeight() == height)
		{
			return image;
		}
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	/**
	 * Copies image's pixels into buffer, 3 bytes each, top row first: red, green, blue for RGB24
	 * and blue, green, red otherwise. Returns 4 when buffer is too short.
	 */
	static int copy(BufferedImage image, int pixelFormat, byte[] buffer)
	{
		byte[] bgr = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
		if (buffer == null || buffer.length < bgr.length)
		{
			return 4;
		}
		System.arraycopy(bgr, 0, buffer, 0, bgr.length);
		if (pixelFormat == RGB24)
		{
			for (int i = 0; i < bgr.length; i += 3)
			{
				buffer[i] = bgr[i + 2];
				buffer[i + 2] = bgr[i];
			}
		}
		return 0;
	}

	/** Writes image to filename in the format its extension names; 4 when it cannot. */
	static int save(BufferedImage image, String filename)
	{
		int dot = filename.lastIndexOf('.');
		String format = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
		try
		{
			return ImageIO.write(image, format, new File(filename)) ? 0 : 4;
		}
		catch (IOException e)
		{
			return 4;
		}
	}
}
