/*
 * Runs the rival bikes of a race: a pack of six bikes at the start, then a single rival ahead of
 * the player and one behind. setDifficulty loads and scales the sprite strip once and then calls
 * reset, which seeds positions from the tables. update is called each step with the Player. While
 * the pack is still in range it only advances the pack; after that it steers the ahead and behind
 * rivals from RoadRenderer's curve data. drawBikes, drawRider and drawIndicator read the same
 * state, shared through the singleton from getInstance.
 */
package com.solsatia.motogame;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Bike
{
	int difficulty;
	int rivalCount = 11;
	short maxDistance = 10000, stepDistance = 500;
	short spawnGaps[] = {100,400,800}, gearSteps[] = {35,25,15};

	int aheadDistance, behindDistance, aheadX, behindX, aheadLean, behindLean;
	/**
	 * Each row is one pose: destination x offset, source x in the strip, and source width. Row 0
	 * is upright, and rows 1 and 2 serve lean sizes 1 and 2.
	 */
	short baseOffsets[][] =
	{
		{
			-15, 0, 30
		},
		{
			-30, 30, 37
		},
		{
			-35, 67 , 41
		}
	};
	/**
	 * drawRider reads these as the ahead rival's screen x and its height above the 286 baseline.
	 */
	int aheadScreenX, aheadRow;
	final short groundY = 80, startX = 120;

	short screenX;
	short frameWidth;
	private static Bike instance = new Bike();
	Image frames[] = null;
	private short frameOffsets[][][] = null;

	static Random random = new Random();
	static final byte PACK_SIZE = 6;
	byte count = PACK_SIZE;
	/**
	 * Pairs of x and distance, one pair per pack bike: bike i uses index 2i for x and 2i+1 for
	 * distance, giving six pairs for PACK_SIZE.
	 */
	short[] baseDistances = {120, 100, 240, 78, 94, 62, 158, 45, 260,
		38, 70, 20};
	short[] positions = new short[baseDistances.length];
	short[] screenPos = new short[baseDistances.length];
	boolean packGone;
	boolean flags[] = new boolean[count];
	/**
	 * speedDecay is each pack bike's distance gain per update. speedDelta has 12 slots, but only
	 * the first count are filled and read.
	 */
	short speedDecay[] = {30, 29, 27, 25, 22, 20},
	speedDelta[] = new short[baseDistances.length];
	/**
	 * Rows are difficulty levels and columns are rank slots: column rank-2 for the rider ahead,
	 * and column 10 in reset. The values index distanceTable and accel.
	 */
	short levelSteps[][] =
	{
		{ 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0},
		{ 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0},
		{ 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1},
		{ 4, 4, 4, 4, 3, 3, 3, 2, 2, 1, 1},
		{ 4, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2}
	},
	distanceTable[] = new short[]
	{
		2000, 3000, 4000, 4500, 5500
	},
	timings[] = {50, 60, 70, 85, 110},accel[] = {9,9,10,11,12,12};

	private Bike()
	{
	}

	public static Bike getInstance()
	{
		return instance;
	}

	public void setDifficulty(int difficulty) throws Exception
	{
		if(frames == null)
		{
			// The last two ints of the strip hold the width and height of the pixel data before
			// them.
			int data[] = RoadRenderer.loadStrip("/moto.dat",0);
			int width = data[data.length-2];
			int height = data[data.length-1];
			int lastFrame = 6;

			// Width over height in 8.8 fixed point, e.g. width 60 and height 66 give 60*256/66 =
			// 232.
			int ratio = width  * 256/height;
			// There is one frame per height 6, 9, 12 and so on below full height, with the
			// unscaled image last. A height of 66 gives 60/3+1 = 21 frames, and index 20 is full
			// size.
			frames = new Image[(height-lastFrame)/3 + 1];
			frameOffsets = new short[frames.length][3][3];
			frames[frames.length-1] = Image.createRGBImage(data,width,height,true);
			frameOffsets[frameOffsets.length-1] = baseOffsets;

			// scaled copies of the sprite, one for every 3 pixels of height
			for(short offset = (short)lastFrame;offset < height;offset += 3)
			{
				short scaledHeight = offset;
				short scaledWidth = (short)(scaledHeight * ratio >> 8);
				frames[(offset-lastFrame)/3] = Image.createRGBImage(
					RoadRenderer.resampleStrip(data,(short)width,(short)height,scaledWidth,scaledHeight),scaledWidth,scaledHeight,true);
				// Pose offsets scale by the same factor as the width: scaledWidth 5 of 60 gives r
				// = 21, so an offset of 30 becomes 30*21>>8 = 2.
				int r = ((int)scaledWidth << 8)/width;
				short[][] temp1 = new short[3][3];

				for(int i = 0;i < 3;i++)
				{
					temp1[i][0] = (short)(baseOffsets[i][0] * r >> 8);
					temp1[i][1] = (short)(baseOffsets[i][1] * r >> 8);
					temp1[i][2] = (short)(baseOffsets[i][2] * r >> 8);
				}
				frameOffsets[(offset - lastFrame)/3] = temp1;
			}
		}
		this.difficulty = difficulty;
		reset();
	}

	public void reset()
	{
		// The start gap comes from column 10, e.g. difficulty 2 gives levelSteps[2][10] = 1 and
		// distanceTable[1] = 3000.
		aheadDistance = distanceTable[levelSteps[difficulty][rivalCount-1]];
		aheadX = Math.abs(random.nextInt())%150 + 60;
		// A negative behindDistance keeps drawIndicator from drawing until it is set.
		behindDistance = -1;
		behindX = -1;

		for(int i = 0;i < positions.length;i++)
		{
			positions[i] = baseDistances[i];
		}

		// Pack speeds are restored for each bike, since speedDelta is only read, never changed,
		// here.
		for(int i = 0;i < count;i++)
		{
			speedDelta[i] = speedDecay[i];
		}
		packGone = false;
	}

	public void unload()
	{
		frames = null;
	}

	public void update(Player player)
	{
		// The early returns keep the single-rival steering off until the pack has gone.
		if(!packGone)
		{
			// While the last entry is still within the farthest perspective distance, the pack
			// advances; once it passes, packGone is set and the branches below start running.
			if (positions[positions.length - 1] <= RoadRenderer.perspectiveDistances[RoadRenderer.perspectiveDistances.length - 1])
			{
				for(int i = 0;i < count;i++)
				{
					// Bikes within 200 gain 10 less per step, e.g. bike 0 gains 20 instead of 30.
					// Beyond 200 they also drift right by 5 until x reaches 215.
					if(positions[i * 2 + 1] <= 200)
					{
						positions[i * 2 + 1] += speedDelta[i] - 10;
					}
					else
					{
						positions[i * 2 + 1] += speedDelta[i];

						if(positions[i * 2] < 215)
						{
							positions[i * 2]  += 5;
						}
					}
				}
				return;
			}
			else
			{
				packGone = true;
				return;
			}
		}
		// Rank 1 means nobody is ahead, so only the behind rival is steered.
		if(player.rank != 1)
		{
			if(player.phase == 0)
			{
				// The ahead rival's distance counts as inside the current segment when it stays
				// within roadCurve[currentSegment]. The next entry's sign then picks the turn:
				// positive moves toward x 25 with a left lean, and otherwise toward 345 with a
				// right lean. For example, difficulty 0 and rank 2 step by accel[levelSteps[0][0]]
				// = accel[2] = 10.
				if(player.distance + aheadDistance <= RoadRenderer.roadCurve[Player.currentSegment])
				{
					if(RoadRenderer.roadCurve[Player.currentSegment + 1] > 0)
					{
						if(aheadX > 25)
						{
							// accel is indexed by a level step, which ranges 0..4; player.rank - 2
							// must be a valid section index 0..10.
							aheadX -= accel[levelSteps[difficulty][player.rank - 2]];

							if(aheadLean > -2)
								aheadLean --;

							// aheadX stays within 25..345 and aheadLean within -2..2 in every
							// branch.
							if(aheadX < 25) aheadX = 25;
						}
						else
						{
							if(aheadLean > 0)
								aheadLean --;
							else if (aheadLean < 0) aheadLean++;
						}
					}
					else
					{
						if(aheadX < 345)
						{
							aheadX += accel[levelSteps[difficulty][player.rank - 2]];

							if(aheadLean < 2)
								aheadLean ++;
							if(aheadX > 345) aheadX = 345;
						}
						else
						{
							if(aheadLean > 0)
								aheadLean --;
							else if (aheadLean < 0) aheadLean++;
						}
					}
				}
				else
				{
					// A rival past the segment but no farther than 500 beyond the farthest
					// perspective distance already turns for the next bend.
					if(aheadDistance <= RoadRenderer.perspectiveDistances[RoadRenderer.perspectiveDistances.length - 1] + 500)
					{
						if(RoadRenderer.roadCurve[Player.currentSegment + 1] > 0)
						{
							if(aheadLean > -2)
								aheadLean --;
							if(aheadX > 25)
							{
								aheadX -= accel[levelSteps[difficulty][player.rank - 2]];
								if(aheadX < 25) aheadX = 25;
							}
						}
						else
						{
							if(aheadLean < 2)
								aheadLean ++;

							if(aheadX < 345)
							{
								aheadX += accel[levelSteps[difficulty][player.rank - 2]];
								if(aheadX > 345) aheadX = 345;
							}
						}
					}
				}
			}
			else
			{
				// In the other phase, a rival nearer than bendDistance steers by the current
				// entry's own sign.
				if(aheadDistance < RoadRenderer.bendDistance)
				{
					if(RoadRenderer.roadCurve[Player.currentSegment] > 0)
					{
						if(aheadLean > -2)
							aheadLean --;
						if(aheadX > 25)
						{
							aheadX -= accel[levelSteps[difficulty][player.rank - 2]];
							if(aheadX < 25) aheadX = 25;
						}
					}
					else
					{
						if(aheadLean < 2)
							aheadLean ++;

						if(aheadX < 345)
						{
							aheadX += accel[levelSteps[difficulty][player.rank - 2]];
							if(aheadX > 345) aheadX = 345;
						}
					}
				}
				else
				{
					// Otherwise it looks two entries ahead, wrapping to index 1 on the last
					// segment. A zero entry matches neither branch, so nothing changes.
					if( (Player.currentSegment < RoadRenderer.roadCurve.length- 1
							&& RoadRenderer.roadCurve[Player.currentSegment + 2] > 0) ||
						( Player.currentSegment == RoadRenderer.roadCurve.length - 1
							&& RoadRenderer.roadCurve[1] > 0))
					{
						if(aheadX > 25)
						{
							aheadX -= accel[levelSteps[difficulty][player.rank - 2]];
							if(aheadLean > -2)
								aheadLean --;
							if(aheadX < 25) aheadX = 25;
						}
						else
						{
							if(aheadLean > 0)
								aheadLean --;
							else if (aheadLean < 0) aheadLean++;
						}
					}
					else if ((Player.currentSegment < RoadRenderer.roadCurve.length - 1
						&& RoadRenderer.roadCurve[Player.currentSegment + 2] < 0) ||
						( Player.currentSegment == RoadRenderer.roadCurve.length - 1
							&& RoadRenderer.roadCurve[1] < 0))
					{
						if(aheadX < 345)
						{
							aheadX += accel[levelSteps[difficulty][player.rank - 2]];
							if(aheadLean < 2)
								aheadLean ++;
							if(aheadX > 345) aheadX = 345;

						}
						else
						{
							if(aheadLean > 0)
								aheadLean --;
							else if (aheadLean < 0) aheadLean++;
						}
					}
				}
			}
		}

		// Lean follows the curve of the current segment on odd segments and of the next one on
		// even segments; it stays in -2..2 with behindX in 25..345.
		if(player.rank != rivalCount + 1)
		{
			if( (Player.currentSegment & 1) == 1)
			{
				if(RoadRenderer.roadCurve[Player.currentSegment] > 0)
				{
					if(behindLean > - 2)
						behindLean --;
					if(behindX > 25)
					{
						behindX -= 10;
						if(behindX < 25)
						{
							behindX = 25;
						}
					}
				}
				else
				{
					if(behindLean < 2)
						behindLean ++;
					if(behindX < 345)
					{
						behindX += 10;
						if(behindX > 345)
						{
							behindX = 345;
						}
					}
				}
			}
			else
			{
				if(RoadRenderer.roadCurve[Player.currentSegment + 1] > 0)
				{
					if(behindX > 25)
					{
						behindX -= 10;
						if(behindLean > - 2)
							behindLean --;
						if(behindX < 25)
						{
							behindX = 25;
						}
					}
					else
					{
						if(behindLean > 0)
							behindLean --;
						else if (behindLean < 0) behindLean++;
					}
				}
				else
				{
					if(behindX < 345)
					{
						behindX += 10;
						if(behindLean < 2)
							behindLean ++;
						if(behindX > 345)
						{
							behindX = 345;
						}
					}
					else
					{
						if(behindLean > 0)
							behindLean --;
						else if (behindLean < 0) behindLean++;
					}
				}
			}
		}

	}

	public void drawBikes(Graphics g)
	{
		if(!packGone)
		{
			for(int i = 0;i < count;i++)
			{
				if(positions[2 * i + 1] <= RoadRenderer.perspectiveDistances[RoadRenderer.perspectiveDistances.length - 1])
				{
					// The frame shrinks as the bike rises on screen, e.g. screenPos 30 gives frame
					// 19-10 = 9, scaled height 6+27 = 33.
					short frame = (short)(19-(screenPos[i * 2 + 1] / 3));
					int part = 0;
					int transform = 0;

					// This is the same condition under which update moves the bike right, so a
					// drifting bike is shown in the leaning pose, mirrored.
					if(positions[i * 2 + 1] > 200 && positions[i * 2] < 215)
					{
						part = 1; transform = Sprite.TRANS_MIRROR;
					}

					// The frame's bottom edge sits screenPos pixels above the 286 baseline.
					int frameY = 286 - screenPos[i * 2 + 1] -
						frames[frame].getHeight();
					g.drawRegion(frames[frame], frameOffsets[frame][part][1], 0,
							frameOffsets[frame][part][2], frames[frame].getHeight(),
							transform , screenPos[i << 1] + frameOffsets[frame][part][0], frameY, 0);
				}
			}
		}
	}

	public void drawRider(Graphics g)
	{
		int transform = 0;

		if(packGone)
		{
			if(aheadDistance >= 0 && aheadDistance <= RoadRenderer.perspectiveDistances[RoadRenderer.perspectiveDistances.length - 1])
			{
				// The frame is chosen from aheadRow the same way drawBikes uses screenPos.
				short frame = (short)(19 - aheadRow/3);

				if(aheadLean > 0)
				{
					transform = Sprite.TRANS_MIRROR;
				}

				int frameY = 286 - aheadRow - frames[frame].getHeight();
				// The size of aheadLean selects the pose row and its sign selects mirroring.
				byte thr = (byte)Math.abs(aheadLean);
				g.drawRegion(frames[frame],frameOffsets[frame][thr][1],0,
					frameOffsets[frame][thr][2],frames[frame].getHeight(),transform,
					aheadScreenX + frameOffsets[frame][thr][0],frameY,0);

				// The drawn width and left edge of the ahead rival are kept in frameWidth and
				// screenX.
				frameWidth = frameOffsets[frame][thr][2];
				screenX = (short)(aheadScreenX + frameOffsets[frame][thr][0]);
			}

		}
	}

	public void drawIndicator(Graphics g)
	{
		int y;
		int part = 0;
		int last = frames.length - 1;

		if(behindDistance >= 0)
		{
			// Nothing is drawn once behindDistance exceeds the full sprite height.
			y = frames[last].getHeight() - behindDistance;

			if(y >= 0)
			{
				part = Math.abs(behindLean);
				int transform = 0;

				if(behindLean > 0)
				{
					transform = Sprite.TRANS_MIRROR;
				}

				// With the top-left anchor the sprite's top is at 286 - y, so a larger
				// behindDistance slides it down past the baseline. For example, height 66 and
				// distance 20 give y = 46 and a top at 240.
				g.drawRegion(frames[last],baseOffsets[part][1],0,
					baseOffsets[part][2],frames[last].getHeight(), transform,
					startX - RoadRenderer.cameraX + behindX + baseOffsets[part][0],
					286 - y, 0);
			}
		}
	}

}
