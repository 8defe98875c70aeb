package com.solsatia.motogame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton that draws the pseudo-3D road as sliceCount one-pixel rows, using fixed-point tables
 * built once in initTables().
 */
public class RoadRenderer
{
	private static final RoadRenderer INSTANCE = new RoadRenderer();
	private Bike bikes = Bike.getInstance();
	private final short cameraDepth = 70; // distance of camera to screen
	final short sliceCount = 60;// count of drawn strips along the track
	private final short horizonCenterX = 120;
	final short nearRoadWidth = 750;
	/**
	 * Strip widths run from minStripWidth to this value, so every road row is drawn from a
	 * prepared image between 30 and 368 pixels wide.
	 */
	static final short maxStripWidth = 370;// width of the widest strip image
	private final short stripAreaWidth = maxStripWidth;
	private final short minStripWidth = 30;
	private final short stripStep = 2;
	private Image stripImages[][];
	/**
	 * Static and filled only once; initTables() skips all table building when this is already set,
	 * so scaleTable and the curve tables of a later instance would stay null.
	 */
	static short[] perspectiveDistances = null;// distances along the track where strips are drawn, array of [sliceCount]
	
	short[] scaleTable = null;// scale (x256) of the strip image at each of perspectiveDistances[]
	private short scaleOffset = 10;
	
	private short[] curveLeft = null;
	private short[] curveRight = null;
	static final short screenCenterX = 120;
	static final short groundBottomY = 286;
	static short cameraX = 185;
	private short leftEdgeX;
	private short rightEdgeX;
	
	short roadLength;
	static short[] roadCurve = null;
	byte stage;
	byte difficulty;
	byte colorScheme;

	// back ground
	private Image foregroundImage;
	private short fgTileWidth = 300;
	short fgOffset;

	private Image backgroundImage;
	private short bgTileWidth = 300;
	short bgOffset;

	private byte[] bgIndexes = { 0, 1, 2, 3, 1, 2, 3, 3, 1, 4, 5 };

	private int skyColor;
	private int[] skyColors	= { 0x0B3385, 0x2558E3, 0x33A6D0, 0x0A95FF, 0x11BFFF, 0x987DF9 };

	private int groundColor;
	private int[] groundColors = { 0x364903, 0x259602, 0x259602, 0x259602, 0x259602, 0x259602, 
			0x259602, 0x259602, 0x259602, 0xE9F3FF, 0x364903 };
	
	private short[] lineFileIndex = { 3, 1, 1, 1, 1, 1, 1, 1, 1, 5, 3 };
	private int[] stripPalette = { 0xFF0000, 0xFFFFFF, 0x831F00, 0x898989, 0xF7D207, 0xDDDDDD };
	private short[] paletteIndex = { 2, 0, 0, 0, 0, 0, 0, 0, 0, 4, 2 };

	// spans of the curve tables for the current segment
	private short leftNearSpan;
	private short leftFarSpan;
	private short rightNearSpan;
	private short rightFarSpan;

	short animPhase = 0;
	private static final byte maxEdgeMarkWidth = 15;
	private final short pitchStep = 7;
	/**
	 * 2^8 - 1 = 255; used to wrap animPhase while keeping its low bits, so the 128-unit strip
	 * alternation keeps going.
	 */
	private final short animMask = (short) (pow(2, 8) - 1);
	final short lapDistance = 3000;
	private Image promptImage;

	private byte edgeMarkThreshold = 50;

	final short trackLength = 3000;

	private final short horizonDepth = sliceCount + 10;
	static int bendDistance = 0;
	
	/**
	 * Sine values from 0 to 90 degrees, offset by -32768. sin() and cos() add 32768 back, giving
	 * results from 0 to 65535 that act as fractions of 65536.
	 */
	private short[] sineTable	 =
	{
			-32768, -31624, -30481, -29338, -28197, -27056, -25918, -24781, -23647, -22516, -21388,
			-20263, -19143, -18026, -16914, -15806, -14704, -13607, -12517, -11432, -10354, -9282,
			-8218, -7161, -6113, -5072, -4039, -3016, -2001, -996, -1, 985, 1960, 2925, 3879, 4821,
			5753, 6672, 7579, 8475, 9357, 10227, 11083, 11927, 12756, 13572, 14374, 15161, 15934,
			16692, 17435, 18162, 18874, 19571, 20251, 20915, 21563, 22194, 22809, 23406, 23987,
			24550, 25096, 25624, 26134, 26627, 27101, 27557, 27995, 28414, 28815, 29197, 29559,
			29903, 30228, 30534, 30820, 31087, 31335, 31563, 31771, 31960, 32129, 32279, 32408,
			32518, 32607, 32677, 32727, 32757, 32767 };
	
	/**
	 * tan of 0..88 degrees times 1024, e.g. tan2(45) = 1024; entry 88 is 29324.
	 */
	private short[] tanTable= {
			0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313,
			333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691,
			717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024, 1060, 1098, 1137, 1178, 1220,
			1265, 1311, 1359, 1409, 1462, 1518, 1577, 1639, 1704, 1774, 1847, 1926, 2010, 2100,
			2196, 2300, 2412, 2534, 2668, 2813, 2974, 3152, 3349, 3571, 3822, 4107, 4435, 4818,
			5268, 5807, 6465, 7286, 8340, 9743, 11704, 14644, 19539, 29324 };

	
	private RoadRenderer()
	{
	}
	
	public static RoadRenderer getInstance()
	{
		return INSTANCE;
	}
	
	public void init(Player player) throws Exception
	{
		initTables();
		loadStripImages();
		loadBackground();
		loadPromptImage();
		applyState(player);
	}

	public void applyState(Player player)
	{
		// Spans come from the segment after the current one, so roadCurve must have at least
		// Player.currentSegment + 2 entries.
		setCurveSpans(Player.currentSegment + 1, player.segmentLength);

		// Centers a 300-wide tile on the 240-pixel screen: -(300 - 240) / 2 = -30.
		bgOffset = (short) (-(bgTileWidth - 240) / 2);
		fgOffset = (short) (-(fgTileWidth - 240) / 2);

		cameraX = player.position;
		
		animPhase = 0;
	}

	public void loadPromptImage() throws Exception
	{
		this.promptImage = Image.createImage("/icon_prompt.png");
	}

	public void releaseImages()
	{
		backgroundImage = null;
		foregroundImage = null;
		promptImage = null;
	}
	
	/**
	 * Layout, big-endian: short length, byte difficulty, byte colorScheme, byte stage, signed byte
	 * curve count, then that many shorts. The stream is closed only on failure, and any read error
	 * is rethrown as a single generic Exception.
	 */
	public void loadRoad(byte[] datas) throws Exception
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(datas);
		DataInputStream dis = new DataInputStream(bais);
		
		try
		{
			// decode road data
			this.roadLength = dis.readShort();
			this.difficulty = dis.readByte();
			this.colorScheme = dis.readByte();
			this.stage = dis.readByte();
			
			// A count byte of 128 or more reads as negative, so the array allocation throws and
			// the catch below reports it as a decode failure.
			roadCurve = new short[dis.readByte()];
			for (int i = 0; i < roadCurve.length; i++)
			{
				roadCurve[i] = dis.readShort();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (dis != null)
					dis.close();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			throw new Exception("decode road data failed");
		}
		
	}
	
	public void initTables() throws Exception
	{
		if (RoadRenderer.perspectiveDistances == null)
		{
			perspectiveDistances = new short[sliceCount];

			for (short i = 0; i < sliceCount; i++)
			{
				// Distance along the track for row i: 120*i / (70 - i). Row 0 gives 0, row 30
				// gives 90 and row 59 gives 7080 / 11 = 643. cameraDepth must stay above
				// sliceCount or the divisor reaches zero.
				perspectiveDistances[i] = (short) (120 * i / (cameraDepth - i));
			}
			
			// scale of the strip images
			scaleTable = new short[sliceCount];

			for (short i = 0; i < sliceCount; i++)
			{
				// Scale x256 for each row: 30720 / (d + 120) - 10, so row 0 gives 256 - 10 = 246
				// and row 59 gives 30720 / 763 - 10 = 30.
				scaleTable[i] = (short) (30720 / (perspectiveDistances[i] + 120) - scaleOffset);
			}

			// circular edge offsets for a curve of radius 750
			curveLeft = new short[Math.min(nearRoadWidth, perspectiveDistances[sliceCount - 1] + 1)];
			int radius = (nearRoadWidth * nearRoadWidth);
			for (int i = 0; i < curveLeft.length; i++)
			{
				// Circle sagitta: how far the edge bends away from a straight line i units ahead,
				// on a radius of 750.
				curveLeft[i] = (short) (nearRoadWidth - sqrt2(radius - i * i));
			}

			// circular edge offsets for a curve of radius 1120
			int rad = 1120 * 1120;
			// Same as curveLeft but with radius 1120 and also capped at 644 entries.
			curveRight = new short[Math.min(1120, perspectiveDistances[sliceCount - 1] + 1)];
			for (int i = 0; i < curveRight.length; i++)
			{
				curveRight[i] = (short) (1120 - sqrt2(rad - i * i));
			}
		}
	}
	
	public void loadStripImages() throws Exception
	{
		if (stripImages == null)
		{
			// (370 - 30 - 1) / 2 + 1 = 170 images per set, for widths 30, 32, ..., 368. A width w
			// maps to index (w - 30) / 2.
			stripImages = new Image[2][(maxStripWidth - minStripWidth - 1) / stripStep + 1];
		}

		// line picture data array
		int[] linePixels = loadStrip("/line_" + lineFileIndex[stage] + ".dat", 0);
		// The second image set always comes from the file numbered one above the stage's entry in
		// lineFileIndex.
		int[] linePixels2 = loadStrip("/line_" + (lineFileIndex[stage] + 1) + ".dat", 0);

		for (int i = minStripWidth; i < maxStripWidth; i += stripStep)
		{
			// image[0][]
			if (stripImages[0][(i - minStripWidth) / stripStep] == null)
			{
				stripImages[0][(i - minStripWidth) / stripStep] = Image.createImage(i, 1);// strip height = 1
			}

			// Each prepared image is the full 370-pixel line file row squeezed horizontally to
			// width i.
			stripImages[0][(i - minStripWidth) / stripStep].getGraphics().drawRGB(resampleStrip(linePixels, maxStripWidth, (short) 1, (short) i, (short) 1),
					0, i, 0, 0, i, 1, false);

			// image[1][]
			if (stripImages[1][(i - minStripWidth) / stripStep] == null)
			{
				stripImages[1][(i - minStripWidth) / stripStep] = Image.createImage(i, 1);
			}

			stripImages[1][(i - minStripWidth) / stripStep].getGraphics()
					.drawRGB(resampleStrip(linePixels2, maxStripWidth, (short) 1, (short) i, (short) 1), 0, i, 0, 0, i, 1, false);
		}
	}
	
	void loadBackground() throws Exception
	{
		// Foreground files are numbered by stage; background files and the sky color are shared
		// through bgIndexes.
		foregroundImage = Image.createImage("/FG_" + (stage + 1) + ".png");
		backgroundImage = Image.createImage("/BG_" + (bgIndexes[stage] + 1) + ".png");
		
		skyColor = skyColors[bgIndexes[stage]];
		groundColor = groundColors[stage];
	}
	
	/**
	 * The sign of roadCurve[capturedIdx] picks which radius (750 or 1120) feeds the near and far
	 * spans. Spans are the tables scaled by sin and cos, e.g. sin(90) = 65535 gives 750 * 65535 >>
	 * 16 = 749.
	 */
	public void setCurveSpans(int capturedIdx, short angle)
	{
		if (roadCurve[capturedIdx] > 0)
		{
			leftNearSpan = (short) (nearRoadWidth * sin(angle) >> 16);
			leftFarSpan = (short) (1120 * sin(angle) >> 16);

			rightNearSpan = (short) (nearRoadWidth - ((nearRoadWidth * cos(angle)) >> 16));
			rightFarSpan = (short) (1120 - (1120 * cos(angle) >> 16));
																							
		}
		else
		{
			leftFarSpan = (short) (nearRoadWidth * sin(angle) >> 16);

			leftNearSpan = (short) (1120 * sin(angle) >> 16);

			rightFarSpan = (short) (nearRoadWidth - (nearRoadWidth * cos(angle) >> 16));

			rightNearSpan = (short) (1120 - (1120 * cos(angle) >> 16));

		}
	}
	
	public void drawBackground(Graphics g)
	{
		// sky
		g.setColor(skyColor);
		g.fillRect(0, 0, 240, 320);
		
		// Backdrops sit on top of the ground band, whose top edge is 286 - 60 = 226.
		int offsetY = groundBottomY - sliceCount - backgroundImage.getHeight();
		// Two 300-wide tiles cover 240 pixels. An offset that has drifted more than one tile is
		// pulled back by one tile width, and the second tile is drawn on whichever side would
		// otherwise show sky.
		if (bgOffset > 240)
		{
			bgOffset = (short) (bgOffset - bgTileWidth);
			g.drawImage(backgroundImage, bgOffset, offsetY, 0);
			if (bgOffset > 0)
			{
				g.drawImage(backgroundImage, bgOffset - bgTileWidth, offsetY, 0);
			}
		}
		else if (bgOffset > 0)
		{
			g.drawImage(backgroundImage, bgOffset - bgTileWidth, offsetY, 0);
			g.drawImage(backgroundImage, bgOffset, offsetY, 0);
		}
		else if (bgOffset < -bgTileWidth)
		{
			bgOffset = (short) (bgOffset + bgTileWidth);
			g.drawImage(backgroundImage, bgOffset, offsetY, 0);
			if (bgOffset < -(sliceCount))
			{
				g.drawImage(backgroundImage, bgOffset + bgTileWidth, offsetY, 0);
			}
		}
		else if (bgOffset < -(sliceCount))
		{
			g.drawImage(backgroundImage, bgOffset, offsetY, 0);
			g.drawImage(backgroundImage, bgOffset + bgTileWidth, offsetY, 0);
		}
		else
		{
			g.drawImage(backgroundImage, bgOffset, offsetY, 0);
		}
		
		offsetY = groundBottomY - sliceCount - foregroundImage.getHeight();
		if (fgOffset > 240)
		{
			fgOffset = (short) (fgOffset - fgTileWidth);
			g.drawImage(foregroundImage, fgOffset, offsetY, 0);
			if (fgOffset > 0)
			{
				g.drawImage(foregroundImage, fgOffset - fgTileWidth, offsetY, 0);
			}
		}
		else if (fgOffset > 0)
		{
			g.drawImage(foregroundImage, fgOffset - fgTileWidth, offsetY, 0);
			g.drawImage(foregroundImage, fgOffset, offsetY, 0);
		}
		else if (fgOffset < -fgTileWidth)
		{
			fgOffset = (short) (fgOffset + fgTileWidth);
			g.drawImage(foregroundImage, fgOffset, offsetY, 0);
			if (fgOffset < -(sliceCount))
			{
				g.drawImage(foregroundImage, fgOffset + fgTileWidth, offsetY, 0);
			}
		}
		else if (fgOffset < -(sliceCount))
		{
			g.drawImage(foregroundImage, fgOffset, offsetY, 0);
			g.drawImage(foregroundImage, fgOffset + fgTileWidth, offsetY, 0);
		}
		else
		{
			g.drawImage(foregroundImage, fgOffset, offsetY, 0);
		}

		// ground
		g.setColor(groundColor);
		// Ground fills rows 226..285, the same rows the road strips are drawn on.
		g.fillRect(0, groundBottomY - sliceCount, 240, sliceCount);
	}

	public void drawRoad(Graphics g, Player player)
	{
		// get render setting data
		short stageTraveled = player.phase;
		short capturedIdx = Player.currentSegment;
		short nextSegTravDist = player.trackTarget;
		short capturedSectionTDis = player.distance;
		short angle = player.segmentLength;
		short roll = player.segmentRemaining;
		

		int placeAheadBike = 0;

		// check if the bike ahead is in view
		if (bikes.aheadDistance <= perspectiveDistances[perspectiveDistances.length - 1] && bikes.packGone)
		{
			placeAheadBike = 1;
		}
		else if (!bikes.packGone)
		{
			// get the pack's bikes in view
			for (int i = 0; i < bikes.count; i++)
			{
				// Odd entries of positions hold the bikes' distances and even entries hold lateral
				// offsets. Only bikes within view are flagged for placement below.
				if (bikes.positions[2 * i + 1] <= perspectiveDistances[perspectiveDistances.length - 1])
				{
					bikes.flags[i] = true;
				}
				else
				{
					bikes.flags[i] = false;
				}
			}
		}
		
		// Reset every frame to one past the farthest row. The stage-1 branch lowers it to the
		// first row where the road bends.
		bendDistance = perspectiveDistances[perspectiveDistances.length - 1] + 1;

		short border = 3000;
		for (short i = 0; i < sliceCount; i++)
		{
			// draw start line
			int draw = -1;

			boolean markLeftEdge = false;
			boolean markRightEdge = false;
			// check left boundary
			if (stageTraveled == 0)
			{
				// start line
				if (Player.currentSegment == 0 && Math.abs(perspectiveDistances[i] + capturedSectionTDis - border) < 15)
				{
					if (perspectiveDistances[i] + capturedSectionTDis >= border)
					{
						draw = 1;
					}
					else
					{
						draw = 0;
					}
				}

				// Rows before the next segment boundary stay straight. Rows past it follow the
				// circular table up to the span, then continue in a straight line at tan(angle).
				if (perspectiveDistances[i] + capturedSectionTDis < nextSegTravDist)
				{
					if (perspectiveDistances[i] + capturedSectionTDis <= perspectiveDistances[perspectiveDistances.length - 1] && ((capturedIdx != 0 && 
							Math.abs(roadCurve[capturedIdx - 1]) > edgeMarkThreshold) || (capturedIdx == 0 && Math.abs(roadCurve[roadCurve.length - 1]) > edgeMarkThreshold)))
					{
						markLeftEdge = true;
					}
	
					leftEdgeX = (short) (-cameraX);
				}
				else if (perspectiveDistances[i] + capturedSectionTDis - nextSegTravDist <= leftNearSpan)
				{
					if (Math.abs(roadCurve[capturedIdx + 1]) > edgeMarkThreshold)
					{
						markLeftEdge = true;
					}
					
					if (roadCurve[capturedIdx + 1] > 0)
					{
						// The table index is the distance past the boundary, so it has to stay
						// below 644.
						leftEdgeX = (short) (-cameraX - curveLeft[perspectiveDistances[i] + capturedSectionTDis - nextSegTravDist]);
					}
					else
					{
						leftEdgeX = (short) (-cameraX + curveRight[perspectiveDistances[i] + capturedSectionTDis - nextSegTravDist]);
					}
				}
				else
				{
					if (Math.abs(roadCurve[capturedIdx + 1]) > edgeMarkThreshold)
					{
						markLeftEdge = true;
					}
	
					// Straight run past the span: the offset grows by (distance beyond span) * tan
					// / 1024, e.g. 100 units at 45 degrees adds 100.
					int width = ((int) (perspectiveDistances[i] - leftNearSpan - (nextSegTravDist - capturedSectionTDis)) * tan2(angle)) >> 10;
					if (roadCurve[capturedIdx + 1] > 0)
					{
						leftEdgeX = (short) (-cameraX - rightNearSpan - width);
					}
					else
					{
						leftEdgeX = (short) (-cameraX + rightNearSpan + width);
					}
				}

				// check right boundary
				if (perspectiveDistances[i] + capturedSectionTDis < nextSegTravDist)
				{
					if (perspectiveDistances[i] + capturedSectionTDis <= perspectiveDistances[perspectiveDistances.length - 1] && ((capturedIdx != 0 && 
							Math.abs(roadCurve[capturedIdx - 1]) > edgeMarkThreshold) || (capturedIdx == 0 && Math.abs(roadCurve[roadCurve.length - 1]) > edgeMarkThreshold)))
					{
						markRightEdge = true;
					}
	
					// The road is maxStripWidth units wide in world space, with the camera offset
					// cameraX from its left edge.
					rightEdgeX = (short) (maxStripWidth - cameraX);
				}
				else if (perspectiveDistances[i] + capturedSectionTDis - nextSegTravDist <= leftFarSpan)
				{
					if (Math.abs(roadCurve[capturedIdx + 1]) > edgeMarkThreshold)
					{
						markRightEdge = true;
					}
	
					if (roadCurve[capturedIdx + 1] > 0)
					{
						rightEdgeX = (short) (maxStripWidth - cameraX - curveRight[perspectiveDistances[i] + capturedSectionTDis - nextSegTravDist]);
					}
					else
					{
						rightEdgeX = (short) (maxStripWidth - cameraX + curveLeft[perspectiveDistances[i] + capturedSectionTDis  - nextSegTravDist]);
					}
				}
				else
				{
					if (Math.abs(roadCurve[capturedIdx + 1]) > edgeMarkThreshold)
					{
						markRightEdge = true;
					}
	
					int width = ((int) (perspectiveDistances[i] - leftFarSpan - (nextSegTravDist - capturedSectionTDis)) * tan2(angle)) >> 10;
					if (roadCurve[capturedIdx + 1] > 0)
					{
						rightEdgeX = (short) (maxStripWidth - cameraX - rightFarSpan - width);
					}
					else
					{
						rightEdgeX = (short) (maxStripWidth - cameraX + rightFarSpan + width);
					}
				}
			}
			else if (stageTraveled == 1)
			{
				// check left boundary
				if (perspectiveDistances[i] <= leftNearSpan)
				{
					if (Math.abs(roadCurve[capturedIdx]) > edgeMarkThreshold)
					{
						markLeftEdge = true;
					}
	
					if (roadCurve[capturedIdx] > 0)
					{
						leftEdgeX = (short) (-cameraX - curveLeft[perspectiveDistances[i]]);
					}
					else
					{
						leftEdgeX = (short) (-cameraX + curveRight[perspectiveDistances[i]]);
					}
				}
				else
				{
					if (Math.abs(roadCurve[capturedIdx]) > edgeMarkThreshold)
					{
						markLeftEdge = true;
					}
	
					// tan2 throws for roll outside 0..88, which would abort the frame.
					int width = ((int) (perspectiveDistances[i] - leftNearSpan) * tan2(roll)) >> 10;
					if (roadCurve[capturedIdx] > 0)
					{
						leftEdgeX = (short) (-cameraX - rightNearSpan - width);
						if (bendDistance > perspectiveDistances[i])
						{
							bendDistance = perspectiveDistances[i];
						}
					}
					else
					{
						leftEdgeX = (short) (-cameraX + rightNearSpan + width);
					}
				}

				// check right boundary
				if (perspectiveDistances[i] <= leftFarSpan)
				{
					if (Math.abs(roadCurve[capturedIdx]) > edgeMarkThreshold)
					{
						markRightEdge = true;
					}
	
					if (roadCurve[capturedIdx] > 0)
					{
						rightEdgeX = (short) (maxStripWidth - cameraX - curveRight[perspectiveDistances[i]]);
					}
					else
					{
						rightEdgeX = (short) (maxStripWidth - cameraX + curveLeft[perspectiveDistances[i]]);
					}
				}
				else
				{
					if (Math.abs(roadCurve[capturedIdx]) > edgeMarkThreshold)
					{
						markRightEdge = true;
					}
	
					int width = ((perspectiveDistances[i] - leftFarSpan) * tan2(roll)) >> 10;
					if (roadCurve[capturedIdx] > 0)
					{
						rightEdgeX = (short) (maxStripWidth - cameraX - rightFarSpan - width);
					}
					else
					{
						if (bendDistance > perspectiveDistances[i])
						{
							bendDistance = perspectiveDistances[i];
						}
						rightEdgeX = (short) (maxStripWidth - cameraX + rightFarSpan + width);
					}
				}

			}

			// draw section
			int leftDrawX = (leftEdgeX * scaleTable[i]) >> 8;
			int rightDrawX = (rightEdgeX  * scaleTable[i]) >> 8;
			short stripWidth = (short) (rightDrawX - leftDrawX);
			
			// Width must map to an existing image: below 30 it becomes 30, and 370 or above it
			// becomes 368, the widest prepared image.
			if (stripWidth < minStripWidth)// clamp strip width to the range of prepared images
				stripWidth = minStripWidth;
			if (stripWidth >= maxStripWidth)
				stripWidth = (short) (maxStripWidth - stripStep);
			
			// Edge marks scale with strip width: 370 gives 15 pixels, 30 gives 1.
			int thick = stripWidth * 15 / maxStripWidth;
			
			// alternate the two strip image sets every 128 units of distance
			if (((animPhase + perspectiveDistances[i]) >> 7 & 0x01) == 0)
			{
				g.drawImage(stripImages[1][(stripWidth - minStripWidth) / stripStep], screenCenterX + leftDrawX,
						groundBottomY - i - 1,
						0);
				
				if (markLeftEdge || markRightEdge)
				{
					// The two image sets use neighbouring palette entries for their edge marks, so
					// paletteIndex[stage] + 1 must stay inside stripPalette.
					g.setColor(stripPalette[paletteIndex[stage] + 1]);
					g.fillRect(screenCenterX + leftDrawX, groundBottomY - i - 1,  
							thick, 1);
					g.fillRect(screenCenterX + rightDrawX - thick - 1, groundBottomY - i - 1,  
							thick, 1);
				}
			}
			else
			{
				g.drawImage(stripImages[0][(stripWidth - minStripWidth) / stripStep], screenCenterX + leftDrawX, 
						groundBottomY - i - 1, 
						0);
				
				if (markLeftEdge || markRightEdge)
				{
					g.setColor(stripPalette[paletteIndex[stage]]);
					g.fillRect(screenCenterX + leftDrawX, groundBottomY - i - 1,  
							thick, 1);
					
					g.fillRect(screenCenterX + rightDrawX - thick - 1, groundBottomY - i - 1,  
							thick, 1);
				}
			}

			// Keeps animPhase small. Masking to 255 keeps bit 7, so the band pattern does not jump
			// when it wraps.
			if (animPhase > 1000)
			{
				animPhase &= animMask;
			}

			// start line dashes
			if (draw == 0)
			{
				g.setColor(0xFFFFFF);
				for (int j = 15; j < 320; j += 30)
				{
					g.drawLine(
							screenCenterX + (((leftEdgeX + j) * scaleTable[i]) >> 8), groundBottomY - i - 1,
							screenCenterX + Math.min(rightDrawX, ((leftEdgeX + j + 15) * scaleTable[i]) >> 8),groundBottomY - i - 1);
				}
			}
			else if (draw == 1)
			{
				g.setColor(0xFFFFFF);
				for (int j = 30; j < 340; j += 30)
				{
					g.drawLine(
							screenCenterX + (((leftEdgeX + j) * scaleTable[i]) >> 8), groundBottomY - i - 1,
							screenCenterX + Math.min(rightDrawX, ((leftEdgeX + j + 15) * scaleTable[i]) >> 8),groundBottomY - i - 1);
				}
			}
			
			if (placeAheadBike != 0)// place the bike ahead
			{
				// The bike ahead takes the first row at or beyond its distance. Clearing
				// placeAheadBike stops it from being placed again on later rows.
				if (bikes.aheadDistance <= perspectiveDistances[i])
				{
					bikes.aheadScreenX = screenCenterX + (((leftEdgeX + bikes.aheadX) * scaleTable[i]) >> 8);
					bikes.aheadRow = i;
					placeAheadBike = 0;
				}
			}
			else if (!bikes.packGone)// place the pack's bikes
			{
				for (int j = 0; j < bikes.count; j++)
				{
					// Each bike is placed once, on the first row reaching its distance, and
					// its flag is then cleared.
					if (bikes.positions[j * 2 + 1] <= perspectiveDistances[i] && bikes.flags[j])
					{
						bikes.screenPos[j * 2] = (short) (screenCenterX + (((leftEdgeX + bikes.positions[j * 2]) * scaleTable[i]) >> 8));
						bikes.screenPos[j * 2 + 1] = i;
						bikes.flags[j] = false;
					}
				}
			}
			
		}

	}
	
	public void drawPrompt(Graphics g, Player player)
	{
		if (MotoRacerCanvas.subState == 2)
		{
			// Only on even segments and in subState 2. The arrow shows the direction of the
			// segment that follows.
			if ((Player.currentSegment & 1) == 0 && ((roadCurve[Player.currentSegment]) - player.distance) < 3000)
			{
				// choose the arrow frame and mirror it by the curve direction
				short angle = roadCurve[Player.currentSegment + 1];
				// Transform 2 mirrors the 29x25 arrow for curves of the other sign. The frame at x
				// 29 is used for curves sharper than 70.
				int key = (angle > 0 ? 2 : 0);
	
				int xOffset = 0;
				if (Math.abs(angle) > 70)
					xOffset = 29;
	
				g.drawRegion(this.promptImage, xOffset, 0, 29, 25, key, screenCenterX, 80, Graphics.TOP
								| Graphics.HCENTER);
			}
		}
	}
	
	/**
	 * Resize image to new width and height
	 *
	 * @param src
	 *            source image RGB data
	 * @param ws
	 *            source width
	 * @param hs
	 *            source height
	 * @param wd
	 *            destination width
	 * @param hd
	 *            destination height
	 * @return new RGB data with size wd x hd
	 * @exception NullPointerException
	 *                if src is null
	 */
	public static int[] resampleStrip(int[] src, short ws, short hs, short wd, short hd) throws NullPointerException, IllegalArgumentException
	{

		// Output uses the same layout as decodeStrip: wd*hd pixels followed by width and height.
		int[] data = new int[(wd * hd) + 2];
		int x;
		int y;
		int w = 8;
		// Nearest-neighbour sampling with 8-bit fixed point. For ws 370 and wd 30, kx = 7680 / 370
		// = 20 and destination x 0 samples source (0 + 128) / 20 = 6. If wd << 8 is less than ws,
		// kx becomes 0 and the division throws.
		int kx = ((wd << w) / ws);
		int ky = ((hd << w) / hs);
		for (int yd = 0; yd < hd; yd++)
		{
			for (int xd = 0; xd < wd; xd++)
			{
				y = (((yd << w) + (1 << (w - 1))) / ky);
				x = (((xd << w) + (1 << (w - 1))) / kx);

				if (y < 0)
					y = 0;
				if (y >= hs)
					y = hs - 1;

				if (x < 0)
					x = 0;
				if (x >= ws)
					x = ws - 1;

				data[yd * wd + xd] = src[y * ws + x];
			}
		}

		data[wd * hd] = wd;
		data[wd * hd + 1] = hd;

		return data;
	}
	
	static int[] loadStrip(String path, int stripID) throws IOException
	{
		Class clazz = path.getClass();
		// The stream and its wrapper are never null here, so this check never returns. A missing
		// resource fails later when the first read fails.
		DataInputStream ds0 = new DataInputStream(clazz.getResourceAsStream(path));

		if (ds0 == null)
			return null;

		byte[] allPLEDatas = null, imgDatas = null;
		try
		{
			// File layout: short count, count int offsets, offset[0] bytes of run data, then
			// blocks of color data whose sizes are the differences between offsets. count must be
			// at least stripID + 2.
			short count = ds0.readShort();
			int offset[] = new int[count];
			for (int i = 0; i < count; i++)
			{
				offset[i] = ds0.readInt();
			}

			allPLEDatas = new byte[offset[0]];// datas of all strips
			ds0.readFully(allPLEDatas);

			for (int i = 1; i <= stripID; i++)
			{
				ds0.skip(offset[i] - offset[i - 1]);
			}
			
			imgDatas = new byte[offset[stripID + 1] - offset[stripID]];// get current strip datas
			ds0.readFully(imgDatas);

			ds0.close();
		}
		catch (IOException ex)
		{
			ds0.close();
			throw ex;
		}

		return decodeStrip(imgDatas, allPLEDatas);
	}
	
	/**
	 * Decodes run-length encoded palette indexes into RGB values.
	 *
	 * @param imgData
	 *            color table of the strip
	 * @param paletteData
	 *            image width and height followed by pairs of color index and run length
	 * @return an array of integers representing rgb color values, followed by width and height
	 */
	static int[] decodeStrip(byte[] imgData, byte[] paletteData)
	{
		final int w = readUnsignedShort(paletteData, 0); // image width
		final int h = readUnsignedShort(paletteData, 2); // image height

		int data[] = new int[(w * h) + 2]; // 2 reserve for image size at the end of data
		int plePtr = 0;
		int rgb888Data = 0;
		int img7;
		int pleColorOffset;
		final int arraySize = paletteData.length;
		// From byte 4 on, the data is pairs of palette index and run length, each one unsigned
		// byte. Colors are read as 4-byte big-endian values at 2 + index * 4 in imgData. Runs must
		// add up to exactly w*h, or the size fields at the end get overwritten or the array
		// overflows.
		for (int i = 4; i < arraySize; i += 2)
		{
			try
			{
				pleColorOffset = 2 + ((paletteData[i]&0xFF) * 4); // 4 here is color encoding size of PLE
				rgb888Data = readInt(imgData, pleColorOffset);
			}
			catch (Exception ex)
			{
				// On a bad palette index, the previous run's color is reused.
				System.out.println("ple idx: " + (paletteData[i]&0xFF) + " | ple offset: " + (2 + ((paletteData[i]&0xFF) * 4)));
			}

			img7 = paletteData[i+1]&0xFF;
			for (int j = 0; j < img7; j++)
			{// img7 is length of the same color block
				data[plePtr++] = rgb888Data;
			}
		}
		data[w * h] = w; // final two sizes
		data[w * h + 1] = h; // final two sizes
		
		return data;
	}
	
	/**
	 * Read a big-endian unsigned short
	 *
	 * @param x
	 *            array of bytes
	 * @param offset
	 *            offset
	 * @return unsigned integer
	 */
	final static int readUnsignedShort(byte[] x, int offset)
	{
		return (((x[offset++]&0xFF) << 8) + 
				((x[offset]&0xFF)));
	}
	
	/**
	 * Read a big-endian integer
	 *
	 * @param x
	 *            an array of bytes
	 * @param offset
	 *            offset
	 * @return the integer value
	 */
	final static int readInt(final byte x[], int offset)
	{
		return (((x[offset++]&0xFF) << 24) + ((x[offset++]&0xFF) << 16)
				+ ((x[offset++]&0xFF) << 8) + (x[offset]&0xFF));
	}
	
	/************************************************/
	/**
	 * calculate sine from the fixed point table
	 * @param degree angle in degrees
	 */
	public final int sin(int degree) {
		// Any integer degree is folded into 0..359 and then mirrored onto the 0..90 table. The
		// result is scaled by 65536, e.g. sin(30) = -1 + 32768 = 32767, about half of 65536.
		degree =degree%360;
		if(degree<0) 
			degree+=360;
		if (degree<=90) 
			return sineTable[degree ] + 32768;
		else if(degree<180) 
			return sineTable[180 - degree] + 32768;
		else if(degree<270) 
			return -sineTable[degree - 180] + 32768;
		else 
			return -sineTable[360 - degree] + 32768;
		}
	/**
	 * calculate cosine from the fixed point table
	 * @param degree angle in degrees
	 */
	public final int cos(int degree)
	{
		degree =degree%360;
		if(degree<0) degree+=360;
		if (degree<=90) 
			return sineTable[90 - degree] + 32768;
		else if(degree<180) 
			return -sineTable[degree - 90] + 32768;
		else if(degree<270) 
			return -sineTable[270 - degree] + 32768;
		else 
			return sineTable[degree - 270] + 32768;	
	}
	/**
	 * calculate tan (each tangent is mult by 1024)
	 * @param degree in (0..88)
	 */
	public final int tan2(int degree){
		if ( degree<=88 &&  degree>=0)
		return tanTable[ degree ];
		else
			throw new ArithmeticException("tan():angle > " + 88 + " or angle <0");
	}
	/**
	 	* Calculate square root
	 	*
	 	* @param num	
	 	*            calculated number
	 	* @return the number^0.5
		* @exception ArithmeticException
	 	*                if the number is negative
	 	*/
	public final int sqrt2(int num)
	{
		final int Jmax = 32;
		int J=0;
		int x,x2;
		if (num < 0) throw new ArithmeticException("sqrt():number < 0");
			if (num == 0) return(0);
			// Newton iteration starting at num / 2, capped at 32 steps. Because of integer
			// rounding it may stop after 32 steps, alternating between two values, rather than
			// converging.
			x2 = x = num >>1;
			while (J < Jmax){
			    x2=(x + num/x) >>1;
			    if (x2==x) break;// no longer changes
			    x=x2;
			    J++;
			}// while (J < Jmax)
			if (x2 < 0) throw new ArithmeticException("sqrt():overflow");
			return(x2);
	}  // sqrt2() 
	  public final int pow(int num,int h)
	  {	  int tmp=1;  
		  for (int i = 0; i < h; i++)tmp*=num;  
		  return tmp;
	  }
}
