/*
 * Plays keyframed sprite animations inside a MessageBox. Each frame is an int table: row 0 holds a
 * tick delay or a negative marker, and every later row holds {ImageBank index, x, y}. update
 * counts ticks while KeyState reports code 73, the code the shared frame timer is registered with,
 * and calls stepFrame once a frame's delay is exceeded. stepFrame moves frameIndex forward or
 * backward, wraps, turns or stops by bit flags, and starts vertical-travel or horizontal-slide
 * phases on marker frames. draw paints the box, any persistent images, then the current frame
 * shifted by those phases. The frame timer and stepSpeed are static, so all instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Flag bits used across the methods: 2 steps backward, 4 calls handleEnd at the last frame, 8
 * turns around at either end, 0x100 wraps to frame 0, and 0x10000 pauses. 0x20000 asks for one
 * more pass over frames 0 to 3. 0x1000000 ends a turn-around run once both 0x2000000 (end reached)
 * and 0x4000000 (start reached) are set. 0x10000000, 0x20000000 and 0x40000000 mark the active
 * upward, downward and slide phases.
 */
public final class AnimatedSprite extends MessageBox {

	/**
	 * Animation offsets.
	 */
	public int offsetX = 0, offsetY = 0, yTravel = 0;
	/**
	 * Added to the x position in draw; stepFrame moves it only during the 0x40000000 slide and
	 * resets it to 0 when the slide ends.
	 */
	public int slideOffset = 0;
	/**
	 * Set by stepFrame to -1 when a slide starts, so the offset first moves toward smaller x, and
	 * to 1 once slideOffset drops below -20.
	 */
	public int slideDirection;
	
	/**
	 * Null until setFrames runs. update skips counting ticks while it is null, but draw reads it,
	 * so setFrames or setFrameRange must run before the first draw.
	 */
	private int[][][] frames = null;
	/**
	 * frameIndex points into frames. frameTicks counts ticks since the last step and is compared
	 * with the current frame's row-0 delay.
	 */
	private int frameIndex = 0, frameTicks = 0;
	/**
	 * Replaced as a whole by setFrames; changed bit by bit by stepFrame, handleEnd and resume.
	 */
	private int flags;

	/**
	 * Starts a new animation. It sets the shared timer's period from the set, installs frames,
	 * flags and the start index, and zeroes frameTicks so the start frame waits its full delay.
	 * frameIndex is not range-checked and must be valid for frames.
	 */
	public final void setFrames(int[][][] frames, int flags, int frameIndex) {
		// Sets are matched by reference (==), so only the static arrays frameSetA and frameSetB
		// get their own periods. The 73 passed here is the code update polls through
		// KeyState.isPressed before counting a tick.
		if (frames == frameSetA) {
			Lifecycle.setTimer(frameTimerId,0,30,73, true);
		}
		else if (frames == frameSetB) {
			Lifecycle.setTimer(frameTimerId,0,10,73, true);
		}
		else {
			// Every other set uses period 100, the same period the timer is created with. That
			// covers frameSetC to frameSetJ and any array built by setFrameRange.
			Lifecycle.setTimer(frameTimerId,0,100,73, true);
		}
		
		// handleEnd runs against the outgoing frames and flags. Its change to flags is overwritten
		// just below. If the old flags still held 0x20000, it makes a nested setFrames call on
		// frames 0 to 3 of the old set, which also sets the timer period again before the
		// assignments here replace the frames.
		handleEnd();
		this.frames = frames;
		this.flags = flags;
		this.frameTicks = 0;
		this.frameIndex = frameIndex;
	}

	/**
	 * Builds a new table that refers to frames[low] through frames[high] inclusive and plays it
	 * from index 0. For example, low 0 and high 3 give four entries. The inner frame arrays are
	 * shared with the source, not copied. Requires 0 <= low <= high < frames.length; a high more
	 * than one below low fails with a negative array size.
	 */
	public final void setFrameRange(int[][][] frames, int flags, int low, int high) {
		int[][][] newFrames = new int[high - low + 1][][];
		int newFrameIndex = 0;
		for (int i = low; i <= high; i++) {
			newFrames[newFrameIndex] = frames[i];
			newFrameIndex++;
		}
		// newFrames is a fresh array, so setFrames gives it period 100 even when frames is
		// frameSetA or frameSetB.
		setFrames(newFrames, flags, 0);
	}

	/**
	 * Clears the pause bit 0x10000. update checks that bit before stepping, and stepFrame checks
	 * it before starting a travel or slide phase.
	 */
	public final void resume() {
		flags &= ~0x10000;
	}

	/**
	 * Called by stepFrame when an animation finishes, and by setFrames on the outgoing state. With
	 * 0x20000 set, it replays frames 0 to 3 of the current set with flags 0x1000008: forward, then
	 * back via bit 8, then a second handleEnd pauses once both ends have been hit. Otherwise it
	 * sets 0x10000, which freezes the sprite on its current frame until resume or the next
	 * setFrames.
	 */
	public final void handleEnd() {
		// 0x20000: play the first four frames once more before stopping
		if ((flags & 0x20000) != 0) {
			flags &= ~0x20000;
			// The current set must have at least four frames.
			setFrameRange(frames, 0x1000008, 0, 3);
		} else {
			// frameIndex is left unchanged, so draw keeps showing the frame the sprite stopped on.
			flags |= 0x10000;
		}
	}

	/**
	 * Pixels moved per step in the travel and slide phases: 10 normally, 3 while a slide runs. It
	 * is static, so a slide on one sprite also slows the travel of every other sprite until that
	 * slide ends.
	 */
	private static int stepSpeed = 10;
	
	/**
	 * Advances the animation one step. While a phase bit is set, it moves only that phase and
	 * returns, holding frameIndex. Otherwise it moves frameIndex by one and settles overrunning
	 * either end by the flags. Then, if the sprite isn't paused and the new frame's row-0 value is
	 * -1, -2 or -3, it starts a phase. Marker frames need an image row at index 1, since every
	 * phase reads its numbers there.
	 */
	private void stepFrame() {

		// Upward phase: yTravel shrinks by stepSpeed each step until it falls below the y of the
		// frame's first image row. If the image were 100 tall and that y were 60, yTravel would
		// run 100, 90, 80, 70, 60, 50 and the phase would end on the fifth step, snapping back to
		// 0.
		if ((flags & 0x10000000) != 0) {
			yTravel -= stepSpeed;
			if(yTravel < frames[frameIndex][1][2]) {
				// 0xEFFFFFFF clears only bit 0x10000000.
				flags &= 0xEFFFFFFF;
				yTravel = 0;
			}
			// Returning keeps frameIndex on the marker frame until the phase ends; the next step
			// after that advances normally.
			return;
		}
		
		// y travel
		else if ((flags & 0x20000000) != 0) {	
			// Downward phase: yTravel grows by stepSpeed until it reaches the first image row's y
			// minus 40. With the start value set by a -2 marker, say viewport.top 20, image height
			// 100 and y 60, yTravel starts at -20, runs -10, 0, 10, 20, and ends at 20 before
			// resetting to 0.
			yTravel += stepSpeed;
			if(yTravel >= frames[frameIndex][1][2] - 40) {
				// 0xDFFFFFFF clears only bit 0x20000000.
				flags &= 0xDFFFFFFF;
				yTravel = 0;
			}
			return;
		}
		else if((flags & 0x40000000) != 0) {
			// Slide phase: yTravel is held at 0 while slideOffset moves by stepSpeed in
			// slideDirection. The offset falls until it is below -20, turns, and ends the first
			// time it is 0 or more while rising. A start above 0 doesn't end at once because the
			// direction is still negative. From 19 at speed 3, it runs 16, 13 and so on down to
			// -23, turns, then climbs -20, -17 and so on to 1 and stops.
			yTravel = 0;
			slideOffset += (slideDirection * stepSpeed);
			if(slideOffset < -20) {
				slideDirection = 1;
			}
			else if(slideOffset >= 0 && slideDirection > 0) {
				// 0xBFFFFFFF clears only bit 0x40000000.
				flags &= 0xBFFFFFFF;	
				slideOffset = 0;
				// Restores the speed that the -3 marker lowered to 3. It also sets the shared
				// timer's period to 20 for every sprite until the next setFrames.
				stepSpeed = 10;
				Lifecycle.setTimer(frameTimerId,0,20,73, true);
			}
			return;
		}
		
		// y travel end

		if ((flags & 2) == 0) {
			// Bit 2 picks the direction: clear steps forward, set steps backward.
			frameIndex++;
		} else {
			frameIndex--;
		}

		// Past the end, bit 0x100 wraps to frame 0. Otherwise the index steps back onto the last
		// frame. Then bit 8 turns playback around and records 0x2000000, or bit 4 (without 8)
		// calls handleEnd. With none of these bits, the sprite stays on the last frame.
		if (frameIndex >= frames.length) {
			if ((flags & 0x100) != 0) {
				frameIndex = 0;
			} else {
				// Back onto the last valid index, so the final frame is held whatever follows.
				frameIndex--;
				if ((flags & 8) != 0) {
					flags |= 2;
					flags |= 0x2000000;
				} else if ((flags & 4) != 0) {
					// With the flags 0x20004 that update passes, this is where the replay of
					// frames 0 to 3 begins.
					handleEnd();
				}
			}

		} else if (frameIndex < 0) {
			// Before the start, only flags exactly equal to 514 (0x202: backward plus 0x200) wrap
			// to the last frame, and only flags exactly equal to 2 call handleEnd. Because these
			// are equality tests, any extra bit disables them. In every other case the index
			// clamps to 0, and bit 8 turns playback forward again, recording 0x4000000.
			if (flags == 514) {
				frameIndex = frames.length - 1;
			} else {
				frameIndex = 0;
				if ((flags & 8) != 0) {
					flags &= ~2;
					flags |= 0x4000000;
				} else if (flags == 2) {
					handleEnd();
				}
			}
		}

		// Ends a turn-around run started with 0x1000000 once both ends have been hit. For
		// 0x1000008 over four frames, the stepped indices are 1, 2, 3, 3 (end hit, turn), 2, 1, 0,
		// 0 (start hit). handleEnd then runs with frameIndex at 0.
		if (((flags & 0x1000000) != 0) && (((flags & 0x2000000) != 0) && ((flags & 0x4000000) != 0))) {
			handleEnd();
		}
		
		// Markers start a phase only when the sprite isn't paused, so a frame reached by the very
		// step that paused it starts nothing. A -1 marker starts the upward phase, with yTravel at
		// the marker image's height.
		if((frames[frameIndex][0][0] == -1) && (flags & 0x10000) == 0) {
			flags |= 0x10000000; // travel up
			// getHeight is called without the on-demand loading that draw does, so the marker's
			// image must already be in ImageBank.images.
			yTravel = ImageBank.images[frames[frameIndex][1][0]].getHeight();
		}

		// y travel down
		if((frames[frameIndex][0][0] == -2) && (flags & 0x10000) == 0) {
			flags |= 0x20000000;
			// A -2 marker starts the downward phase with yTravel = viewport.top - image height +
			// the row's y. The phase ends near that row's y minus 40, as traced above.
			yTravel = super.viewport.top - ImageBank.images[frames[frameIndex][1][0]].getHeight() + frames[frameIndex][1][2];
		}

		// horizontal slide
		if((frames[frameIndex][0][0] == -3) && (flags & 0x10000) == 0) {
			// A -3 marker starts the slide. stepSpeed drops to 3 for every sprite, the direction
			// turns negative, and slideOffset starts at viewport.height() minus the row's x. For
			// frameSetB's slide frame at x 161 in a viewport 180 high, that is 19.
			flags |= 0x40000000;
			stepSpeed = 3;
			slideDirection = -1;
			slideOffset = super.viewport.height() - frames[frameIndex][1][1]; 
		}
		
	}
	
	/**
	 * Paints the MessageBox, then the persistent images of sets whose frame 4 is a -10 marker,
	 * then the current frame. gameGraphics is only tested for null; when it is null, the viewport
	 * background is painted first. clipSave is built from graphics before any drawing, and its
	 * applyClip is the last call.
	 */
	public final void draw(Graphics graphics, GameGraphics gameGraphics) {	
		
		GameGraphics clipSave = new GameGraphics(graphics);
		
		if(null == gameGraphics) {
			super.viewport.drawBackground(graphics);
		}
		
		// MessageBox.draw receives clipSave, not the gameGraphics argument.
		super.draw(graphics,clipSave);
		
		int[][] control = null;
		// Throws if frames is still null, so a frame set has to be installed first.
		int length = (control = frames[frameIndex]).length;
		Image[] imgs = ImageBank.images;
		
		// frames marked -10 stay drawn once reached
		if(frames.length > 10
				&& frames[4][0][0] == -10 
				&& frameIndex >= 4) {
			
			// Once reached, earlier images stay on screen: frame 4's first image from index 4,
			// frame 5's from 6, frame 8's from 8 and frame 11's from 11. They are drawn at raw
			// table coordinates, without viewport, offsets, travel or slide, and without on-demand
			// loading. Reaching index 11 implies at least 12 frames, so frames[11] exists whenever
			// it is read.
			graphics.drawImage(imgs[frames[4][1][0]], frames[4][1][1], frames[4][1][2], Graphics.TOP | Graphics.LEFT);
		
			if(frameIndex >= 6) {
				graphics.drawImage(imgs[frames[5][1][0]], frames[5][1][1], frames[5][1][2], Graphics.TOP | Graphics.LEFT);
			}
		
			if(frameIndex >= 8) {
				graphics.drawImage(imgs[frames[8][1][0]], frames[8][1][1], frames[8][1][2], Graphics.TOP | Graphics.LEFT);
			}
		
			if(frameIndex >= 11) {
				graphics.drawImage(imgs[frames[11][1][0]], frames[11][1][1], frames[11][1][2], Graphics.TOP | Graphics.LEFT);
			}
		}
	
		// animation sprite iterator
		int x = offsetX + super.viewport.left + slideOffset;
		// Frame rows are offsets from the viewport's top-left corner, shifted by the public
		// offsets plus the phase values: slideOffset horizontally and yTravel vertically.
		int y = offsetY + super.viewport.top + yTravel;
		
		// Row 0 is the delay, so images start at row 1, and a frame with only row 0 draws nothing.
		// An image whose ImageBank slot is null is first requested through loadResource with its
		// index, then drawn at its row offsets.
		for (int i = 1; i < length; i++) {
			if(imgs[control[i][0]] == null) {
				QuizCanvas.resources.loadResource(1,control[i][0]);
			}
			graphics.drawImage(imgs[control[i][0]], x + control[i][1], y + control[i][2], Graphics.TOP | Graphics.LEFT);
		}

		clipSave.applyClip(graphics);
	}
	
	/**
	 * leftHost decides which key codes update reacts to, and so which frame sets it can start.
	 * frames stays null until setFrames.
	 */
	public AnimatedSprite(GameGraphics gameGraphics, boolean leftHost) {	
		super(gameGraphics);
		this.leftHost = leftHost;
	}

	public boolean leftHost;

	

	/**
	 * One timer shared by every sprite, created at class initialization with period 100 and code
	 * 73. setFrames and the end of a slide change its period for all instances.
	 */
	private static int frameTimerId = Lifecycle.createTimer(100,73, true);
	/**
	 * Points for frameSetC are absolute screen points minus hostPositions[1], fixed once at class
	 * initialization, so the table holds positions relative to that host. If hostPositions[1] were
	 * {140, 0}, pointXC1 would be 147 - 140 = 7. The leading 00 is an octal zero and adds nothing.
	 */
	private static final int originXC = QuizCanvas.hostPositions[1][0], originYC = QuizCanvas.hostPositions[1][1], pointXC1 = 00 + 147 - originXC, pointYC1 = 00 + 10 - originYC, pointXC2 = 00 + 147 - originXC, pointYC2 = 00 + 10 - originYC, pointXC3 = 00 + 147 - originXC, pointYC3 = 00 + 10 - originYC, pointXC4 = 00 + 147 - originXC, pointYC4 = 00 + 10 - originYC, pointXC5 = 00 + 160 - originXC, pointYC5 = 00 + 29 - originYC, pointXC6 = 00 + 165 - originXC, pointYC6 = 00 + 151 - originYC;
	/**
	 * Like the other tables, each frame is {delay} followed by {image, x, y} rows. Literals such
	 * as 05 and 01 are octal and equal their decimal values only because every digit is below 8:
	 * 010 would mean 8, and 08 would not compile. A delay of 5 holds a frame for six counted
	 * ticks.
	 */
	public static final int[][][] frameSetC = { { { 05, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 80, pointXC2, pointYC2 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } },
			{ { 05, }, { 80, pointXC2, pointYC2 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 80, pointXC2, pointYC2 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } },
			{ { 01, }, { 80, pointXC2, pointYC2 }, { 83, pointXC5, pointYC5 } }, { { 05, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 }, { 85, pointXC6, pointYC6 } },
			{ { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 }, { 85, pointXC6, pointYC6 } }, { { 05, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 81, pointXC3, pointYC3 } },
			{ { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 82, pointXC4, pointYC4 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 81, pointXC3, pointYC3 } },
			{ { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 82, pointXC4, pointYC4 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 81, pointXC3, pointYC3 } },
			{ { 05, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 }, { 85, pointXC6, pointYC6 } }, { { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } },
			{ { 01, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 }, { 85, pointXC6, pointYC6 } }, { { 05, }, { 79, pointXC1, pointYC1 }, { 83, pointXC5, pointYC5 } } };

	/**
	 * frameSetD's points follow the same scheme, relative to hostPositions[1] and fixed at class
	 * initialization.
	 */
	private static final int originXD = QuizCanvas.hostPositions[1][0], originYD = QuizCanvas.hostPositions[1][1], pointXD1 = 00 + 146 - originXD, pointYD1 = 00 + 9 - originYD, pointXD2 = 00 + 146 - originXD, pointXD3 = 00 + 146 - originXD, pointYD2 = 00 + 9 - originYD, pointYD3 = 00 + 14 - originYD, pointXD4 = 00 + 161 - originXD,
			pointYD4 = 00 + 49 - originYD;
	/**
	 * Has no negative markers, so no travel, slide or persistent images apply. It uses delays 5
	 * and 1 only.
	 */
	public static final int[][][] frameSetD = { { { 05, }, { 65, pointXD1, pointYD1 } }, { { 01, }, { 65, pointXD1, pointYD1 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 65, pointXD1, pointYD1 } }, { { 01, }, { 65, pointXD1, pointYD1 }, { 68, pointXD4, pointYD4 } },
			{ { 05, }, { 65, pointXD1, pointYD1 } }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, },
			{ { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, },
			{ { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, },
			{ { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 66, pointXD2, pointYD3 }, },
			{ { 01, }, { 67, pointXD3, pointYD2 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 65, pointXD1, pointYD1 }, }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, },
			{ { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, },
			{ { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, },
			{ { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, }, { { 01, }, { 66, pointXD2, pointYD3 }, }, { { 01, }, { 67, pointXD3, pointYD2 }, },
			{ { 01, }, { 65, pointXD1, pointYD1 }, { 68, pointXD4, pointYD4 } }, { { 01, }, { 65, pointXD1, pointYD1 }, }, { { 01, }, { 65, pointXD1, pointYD1 }, { 68, pointXD4, pointYD4 } }, { { 05, }, { 65, pointXD1, pointYD1 }, } };

	/**
	 * frameSetE's points are relative to hostPositions[1].
	 */
	private static final int originXE = QuizCanvas.hostPositions[1][0], originYE = QuizCanvas.hostPositions[1][1], pointXE1 = 00 + 146 - originXE, pointYE1 = 00 + 10 - originYE, pointXE2 = 00 + 146 - originXE, pointYE2 = 00 + 10 - originYE, pointXE3 = 00 + 158 - originXE, pointYE3 = 00 + 36 - originYE,
			pointXE4 = 00 + 159 - originXE, pointYE4 = 00 + 40 - originYE, pointXE5 = 00 + 163 - originXE, pointYE5 = 00 + 51 - originYE, pointXE6 = 00 + 166 - originXE, pointYE6 = 00 + 53 - originYE, pointXE7 = 00 + 166 - originXE, pointYE7 = 00 + 53 - originYE, pointXE8 = 00 + 140 - originXE,
			pointYE8 = 00 + 42 - originYE, pointXE9 = 00 + 149 - originXE, pointYE9 = 00 + 15 - originYE, pointXE10 = 00 + 223 - originXE, pointYE10 = 00 + 68 - originYE, pointXE11 = 00 + 216 - originXE, pointYE11 = 00 + 18 - originYE, pointXE12 = 00 + 129 - originXE, pointYE12 = 00 + 33 - originYE,
			pointXE13 = 00 + 212 - originXE, pointYE13 = 00 + 68 - originYE, pointXE14 = 00 + 146 - originXE, pointYE14 = 00 + 10 - originYE, pointXE15 = 00 + 212 - originXE, pointYE15 = 00 + 20 - originYE, pointXE16 = 00 + 129 - originXE, pointYE16 = 00 + 3 - originYE;
	/**
	 * No markers; delays are 3, 1 and 5. Several frames draw image 63 twice at different points.
	 */
	public static final int[][][] frameSetE = { { { 03, }, { 86, pointXE1, pointYE1 }, { 89, pointXE3, pointYE3 } }, { { 01, }, { 86, pointXE1, pointYE1 }, { 89, pointXE3, pointYE3 }, { 88, pointXE5, pointYE5 } }, { { 01, }, { 86, pointXE1, pointYE1 }, { 89, pointXE3, pointYE3 } },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 89, pointXE3, pointYE3 }, { 88, pointXE5, pointYE5 + 2 } }, { { 03, }, { 86, pointXE1, pointYE1 }, { 89, pointXE3, pointYE3 } }, { { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 91, pointXE6, pointYE6 } }, { { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE8, pointYE8 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE10, pointYE10 }, { 64, pointXE12, pointYE12 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE9, pointYE9 }, { 64, pointXE13, pointYE13 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE10, pointYE10 }, { 64, pointXE14, pointYE14 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE8, pointYE8 }, { 63, pointXE9, pointYE9 }, { 64, pointXE15, pointYE15 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE10, pointYE10 }, { 63, pointXE11, pointYE11 }, { 64, pointXE16, pointYE16 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE8, pointYE8 }, { 63, pointXE9, pointYE9 }, { 64, pointXE13, pointYE13 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE11, pointYE11 }, { 63, pointXE10, pointYE10 }, { 64, pointXE14, pointYE14 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE8, pointYE8 }, { 63, pointXE9, pointYE9 }, { 64, pointXE15, pointYE15 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE10, pointYE10 }, { 63, pointXE11, pointYE11 }, { 64, pointXE16, pointYE16 } },
			{ { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE8, pointYE8 }, { 63, pointXE9, pointYE9 }, { 64, pointXE13, pointYE13 } },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, { 63, pointXE11, pointYE11 }, { 64, pointXE14, pointYE14 } }, { { 01, }, { 87, pointXE2 + 2, pointYE2 }, { 90, pointXE4 + 2, pointYE4 }, { 91, pointXE6, pointYE6 }, { 63, pointXE9, pointYE9 }, },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, { 92, pointXE7, pointYE7 }, },
			{ { 05, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 87, pointXE2, pointYE2 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, { 88, pointXE5 + 1, pointYE5 + 2 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, { 88, pointXE5 + 1, pointYE5 + 2 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, },
			{ { 01, }, { 86, pointXE1, pointYE1 }, { 90, pointXE4, pointYE4 }, }, };

	/**
	 * frameSetF's points are relative to hostPositions[1].
	 */
	private static final int originXF = QuizCanvas.hostPositions[1][0], originYF = QuizCanvas.hostPositions[1][1], pointXF1 = 00 + 144 - originXF, pointYF1 = 00 + 9 - originYF, pointXF2 = 00 + 178 - originXF, pointYF2 = 00 + 60 - originYF, pointXF3 = 00 + 178 - originXF, pointYF3 = 00 + 54 - originYF,
			pointXF4 = 00 + 183 - originXF, pointYF4 = 00 + 54 - originYF, pointXF5 = 00 + 183 - originXF, pointYF5 = 00 + 62 - originYF, pointXF6 = 00 + 178 - originXF, pointYF6 = 00 + 60 - originYF, pointXF7 = 00 + 183 - originXF, pointYF7 = 00 + 60 - originYF, pointXF8 = 00 + 186 - originXF,
			pointYF8 = 00 + 59 - originYF, pointXF9 = 00 + 176 - originXF, pointYF9 = 00 + 60 - originYF, pointXF10 = 00 + 166 - originXF, pointYF10 = 00 + 62 - originYF, pointXF11 = 00 + 164 - originXF, pointYF11 = 00 + 59 - originYF, pointXF12 = 00 + 162 - originXF, pointYF12 = 00 + 62 - originYF,
			pointXF13 = 00 + 164 - originXF, pointYF13 = 00 + 65 - originYF, pointXF14 = 00 + 166 - originXF, pointYF14 = 00 + 62 - originYF, pointXF15 = 00 + 155 - originXF, pointYF15 = 00 + 27 - originYF, pointXF16 = 00 + 162 - originXF, pointYF16 = 00 + 51 - originYF, pointXF17 = 00 + 166 - originXF,
			pointYF17 = 00 + 159 - originYF;

	/**
	 * No markers; one frame waits 4 counted delay units, the others 1 or 5.
	 */
	public static final int[][][] frameSetF = { { { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 4 } }, { { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 } }, { { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 } }, { { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 } }, { { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 } },
			{ { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 4 } }, { { 01, }, { 69, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 + 4 }, { 74, pointXF16, pointYF16 }, },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 4 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 + 4 }, { 74, pointXF16, pointYF16 }, }, { { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 + 4 } }, { { 01, }, { 73, pointXF1, pointYF1 }, },
			{ { 01, }, { 70, pointXF1, pointYF1 }, }, { { 01, }, { 71, pointXF1, pointYF1 }, }, { { 01, }, { 70, pointXF1, pointYF1 }, }, { { 04, }, { 72, pointXF1, pointYF1 }, { 76, pointXF17, pointYF17 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 72, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 }, }, { { 01, }, { 72, pointXF1, pointYF1 }, { 76, pointXF17, pointYF17 }, { 77, pointXF15, pointYF15 } }, { { 01, }, { 72, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 }, },
			{ { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF2, pointYF2 }, { 78, pointXF10, pointYF10 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF3, pointYF3 }, { 78, pointXF11, pointYF11 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF4, pointYF4 }, { 78, pointXF12, pointYF12 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF5, pointYF5 }, { 78, pointXF13, pointYF13 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF3, pointYF3 }, { 78, pointXF11, pointYF11 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF4, pointYF4 }, { 78, pointXF12, pointYF12 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF5, pointYF5 }, { 78, pointXF13, pointYF13 }, { 77, pointXF15, pointYF15 } },
			{ { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF7, pointYF7 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF8, pointYF8 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF7, pointYF7 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF12, pointYF12 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14 + 2, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF7, pointYF7 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF8, pointYF8 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF7, pointYF7 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF12, pointYF12 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF9, pointYF9 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } }, { { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 }, { 74, pointXF16, pointYF16 }, },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 77, pointXF15, pointYF15 }, { 74, pointXF16, pointYF16 }, },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } },
			{ { 01, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 + 6 } },
			{ { 05, }, { 69, pointXF1, pointYF1 }, { 75, pointXF6, pointYF6 }, { 78, pointXF14, pointYF14 }, { 77, pointXF15, pointYF15 } }, };

	/**
	 * Points for the left host's sets (G, H and I, the ones update picks when leftHost is true)
	 * are relative to hostPositions[0].
	 */
	private static final int originXG = QuizCanvas.hostPositions[0][0], originYG = QuizCanvas.hostPositions[0][1], pointXG1 = 00 + 11 - originXG, pointYG1 = 00 + 31 - originYG, pointXG2 = 00 + 11 - originXG, pointYG2 = 00 + 31 - originYG, pointXG3 = 00 + 11 - originXG, pointYG3 = 00 + 36 - originYG,
			pointXG4 = 00 + 63 - originXG, pointYG4 = 00 + 41 - originYG, pointXG5 = 00 + 63 - originXG, pointYG5 = 00 + 41 - originYG, pointXG6 = 00 + 61 - originXG, pointYG6 = 00 + 30 - originYG;
	/**
	 * No markers. Keys 49 and 47 both start this set.
	 */
	public static final int[][][] frameSetG = { { { 05, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 } }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 37, pointXG4, pointYG4 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 } }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 } }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 } }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 } }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 } }, { { 01, }, { 36, pointXG3, pointYG3 }, { 39, pointXG6 + 2, pointYG6 + 11 }, { 38, pointXG5 + 1, pointYG5 + 6 } },
			{ { 01, }, { 35, pointXG2, pointYG2 }, { 39, pointXG6 + 2, pointYG6 + 6 }, { 38, pointXG5 + 1, pointYG5 + 1 } },
			{ { 01, }, { 36, pointXG3, pointYG3 }, { 39, pointXG6 + 2, pointYG6 + 11 }, { 38, pointXG5 + 1, pointYG5 + 6 } },
			{ { 01, }, { 35, pointXG2, pointYG2 }, { 39, pointXG6 + 2, pointYG6 + 6 }, { 38, pointXG5 + 1, pointYG5 + 1 } },
			{ { 01, }, { 36, pointXG3, pointYG3 }, { 39, pointXG6 + 2, pointYG6 + 11 }, { 38, pointXG5 + 1, pointYG5 + 6 } },
			{ { 01, }, { 35, pointXG2, pointYG2 }, { 39, pointXG6 + 2, pointYG6 + 6 }, { 38, pointXG5 + 1, pointYG5 + 1 } },
			{ { 01, }, { 36, pointXG3, pointYG3 }, { 39, pointXG6 + 2, pointYG6 + 11 }, { 38, pointXG5 + 1, pointYG5 + 6 } },
			{ { 01, }, { 35, pointXG2, pointYG2 }, { 39, pointXG6 + 2, pointYG6 + 6 }, { 38, pointXG5 + 1, pointYG5 + 1 } },
			{ { 01, }, { 36, pointXG3, pointYG3 }, { 39, pointXG6 + 2, pointYG6 + 11 }, { 38, pointXG5 + 1, pointYG5 + 6 } },
			{ { 01, }, { 35, pointXG2, pointYG2 }, { 39, pointXG6 + 2, pointYG6 + 6 }, { 38, pointXG5 + 1, pointYG5 + 1 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 38, pointXG5, pointYG5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 + 5 }, { 39, pointXG6, pointYG6 + 11 }, { 38, pointXG5, pointYG5 + 5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 38, pointXG5, pointYG5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 + 5 }, { 39, pointXG6, pointYG6 + 11 }, { 38, pointXG5, pointYG5 + 5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 38, pointXG5, pointYG5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 + 5 }, { 39, pointXG6, pointYG6 + 11 }, { 38, pointXG5, pointYG5 + 5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 38, pointXG5, pointYG5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 + 5 }, { 39, pointXG6, pointYG6 + 11 }, { 38, pointXG5, pointYG5 + 5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 38, pointXG5, pointYG5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 + 5 }, { 39, pointXG6, pointYG6 + 11 }, { 38, pointXG5, pointYG5 + 5 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, }, { { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, { 37, pointXG4, pointYG4 } },
			{ { 01, }, { 34, pointXG1, pointYG1 }, { 39, pointXG6, pointYG6 + 6 }, } };

	/**
	 * frameSetH's points are relative to hostPositions[0].
	 */
	private static final int originXH = QuizCanvas.hostPositions[0][0], originYH = QuizCanvas.hostPositions[0][1], pointXH1 = 00 + 10 - originXH, pointYH1 = 00 + 28 - originYH, pointXH2 = 00 + 61 - originXH, pointYH2 = 00 + 32 - originYH, pointXH3 = 00 + 63 - originXH,
			pointYH3 = 00 + 38 - originYH;
	/**
	 * Delays written as 10 have no leading zero, so they are decimal and hold a frame for eleven
	 * counted ticks. The set has more than ten frames, but frame 4's delay is 1, so draw shows no
	 * persistent images for it.
	 */
	public static final int[][][] frameSetH = { { { 05, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } }, { { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 49, pointXH3 + 1, pointYH3 + 1 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } }, { { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 49, pointXH3 + 1, pointYH3 + 1 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } }, { { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 50, pointXH3 + 1, pointYH3 + 1 } }, { { 01, }, { 42, pointXH1, pointYH1 }, },
			{ { 10, }, { 43, pointXH1, pointYH1 }, }, { { 01, }, { 42, pointXH1, pointYH1 }, },
			{ { 10, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 50, pointXH3 + 1, pointYH3 + 1 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3 + 1, pointYH3 + 1 } },
			{ { 01, }, { 44, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 52, pointXH3, pointYH3 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 52, pointXH3, pointYH3 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 52, pointXH3, pointYH3 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 52, pointXH3, pointYH3 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 52, pointXH3, pointYH3 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 45, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 44, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3, pointYH3 + 1 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3 + 1, pointYH3 + 1 } },
			{ { 10, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, }, { { 10, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 - 7 } },
			{ { 01, }, { 46, pointXH1, pointYH1 + 2 }, { 53, pointXH2, pointYH2 + 2 }, }, { { 01, }, { 47, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } },
			{ { 01, }, { 46, pointXH1, pointYH1 + 2 }, { 53, pointXH2, pointYH2 + 2 }, }, { { 01, }, { 47, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } },
			{ { 01, }, { 46, pointXH1, pointYH1 + 2 }, { 53, pointXH2, pointYH2 + 2 }, }, { { 01, }, { 47, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } },
			{ { 01, }, { 46, pointXH1, pointYH1 + 2 }, { 53, pointXH2, pointYH2 + 2 }, }, { { 01, }, { 47, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 } },
			{ { 05, }, { 48, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, }, { { 10, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 - 7 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, }, { { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3 + 1, pointYH3 + 1 } },
			{ { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, }, { { 01, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, { 51, pointXH3 + 1, pointYH3 + 1 } },
			{ { 10, }, { 40, pointXH1, pointYH1 }, { 53, pointXH2, pointYH2 }, }, };

	/**
	 * frameSetI's points are relative to hostPositions[0].
	 */
	private static final int originXI = QuizCanvas.hostPositions[0][0], originYI = QuizCanvas.hostPositions[0][1], pointXI1 = 00 + 8 - originXI, pointYI1 = 00 + 28 - originYI, pointXI2 = 00 + 60 - originXI, pointYI2 = 00 + 38 - originYI, pointXI3 = 00 + 70 - originXI, pointYI3 = 00 + 44 - originYI,
			pointXI4 = 00 + 60 - originXI, pointYI4 = 00 + 39 - originYI, pointXI5 = 00 + 62 - originXI, pointYI5 = 00 + 32 - originYI, pointXI6 = 00 + 55 - originXI, pointYI6 = 00 + 27 - originYI, pointXI7 = 00 + 90 - originXI, pointYI7 = 00 + 16 - originYI, pointXI8 = 00 + 14 - originXI,
			pointYI8 = 00 + 75 - originYI, pointXI9 = 00 + 90 - originXI, pointYI9 = 00 + 88 - originYI, pointXI10 = 00 + 90 - originXI, pointYI10 = 00 + 16 - originYI, pointXI11 = 00 + 86 - originXI, pointYI11 = 00 + 82 - originYI, pointXI12 = 00 + 8 - originXI, pointYI12 = 00 + 72 - originYI;
	/**
	 * Frame 3 waits 10 counted delay units, the longest in this set; there are no markers.
	 */
	public static final int[][][] frameSetI = { { { 05, }, { 54, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 } }, { { 01, }, { 54, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 57, pointXI2, pointYI2 + 1 } },
			{ { 01, }, { 54, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 } }, { { 10, }, { 56, pointXI1, pointYI1 }, { 62, pointXI6, pointYI6 } },
			{ { 01, }, { 55, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI7, pointYI7 } },
			{ { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI7, pointYI7 }, { 64, pointXI10, pointYI10 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI8, pointYI8 }, { 63, pointXI9, pointYI9 }, { 64, pointXI10, pointYI10 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI8, pointYI8 }, { 63, pointXI7, pointYI7 }, { 64, pointXI11, pointYI11 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI7, pointYI7 }, { 63, pointXI9, pointYI9 }, { 64, pointXI12, pointYI12 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI8, pointYI8 }, { 63, pointXI9, pointYI9 }, { 64, pointXI10, pointYI10 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI8, pointYI8 }, { 63, pointXI7, pointYI7 }, { 64, pointXI11, pointYI11 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI7, pointYI7 }, { 63, pointXI9, pointYI9 }, { 64, pointXI12, pointYI12 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI8, pointYI8 }, { 63, pointXI9, pointYI9 }, { 64, pointXI10, pointYI10 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI8, pointYI8 }, { 63, pointXI7, pointYI7 }, { 64, pointXI11, pointYI11 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI7, pointYI7 }, { 63, pointXI9, pointYI9 }, { 64, pointXI12, pointYI12 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI8, pointYI8 }, { 63, pointXI9, pointYI9 }, { 64, pointXI10, pointYI10 } },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, { 59, pointXI3, pointYI3 }, { 63, pointXI8, pointYI8 }, { 63, pointXI7, pointYI7 }, { 64, pointXI11, pointYI11 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 60, pointXI4, pointYI4 }, { 63, pointXI8, pointYI8 }, { 63, pointXI9, pointYI9 }, },
			{ { 01, }, { 56, pointXI1 + 6, pointYI1 }, { 61, pointXI5 + 4, pointYI5 }, }, { { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } }, { { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } }, { { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } },
			{ { 01, }, { 56, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 - 3 } }, { { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 } },
			{ { 05, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 58, pointXI2, pointYI2 } },
			{ { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 57, pointXI2 + 1, pointYI2 } },
			{ { 01, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, { 58, pointXI2, pointYI2 } }, { { 05, }, { 55, pointXI1, pointYI1 }, { 61, pointXI5, pointYI5 }, }, };

	/**
	 * setFrames gives this set period 30. Its coordinates are raw, not host-relative. Frame 0
	 * draws nothing. Frame 1's -1 marker runs the upward phase for image 25 toward y 60, and
	 * frames 2 and 3 then draw it at y 65 and 60.
	 */
	public static final int[][][] frameSetA = { { { 01, }, }, { { -1, }, { 25, 00, 60 } }, { { 01, }, { 25, 00, 65 } }, { { 01 }, { 25, 00, 60 } } };
	/**
	 * setFrames gives this set period 10. Frame 1 is a -2 downward marker, frame 5 a -3 slide, and
	 * frames 4, 6, 9 and 12 are -10 markers. Because frame 4 is -10 and there are 15 frames, draw
	 * keeps the images of frames 4, 5, 8 and 11 once reached. A negative delay is always exceeded,
	 * so update steps off a marker on the next counted tick.
	 */
	public static final int[][][] frameSetB = { { { 01, }, }, { { -2, }, { 26, 05, 60 } }, { { 01 }, { 26, 05, 55 } }, { { 01, }, { 26, 05, 60 } }, { { -10, }, { 26, 05, 60 } },
			{ { -3, }, { 27, 161, 07 } }, { { -10 } }, { { 05, }, { 29, 13, 98 } }, { { 03, }, { 28, 27, 115 } }, { { -10 } }, { { 05, }, { 33, 160, 98 } }, { { 03 }, { 32, 169, 112 } }, { { -10 } },
			{ { 05, }, { 31, 13, 142 } }, { { 03 }, { 30, 27, 147 } }, };
	/**
	 * Each frame places eight images at fixed viewport-relative points. No key in update selects
	 * this set, and while it is current the key checks are skipped.
	 */
	public static final int[][][] frameSetJ = { { { 01, }, { 111, 17, 41 }, { 112, 57, 117 }, { 110, 10, 93 }, { 113, 00, 123 }, { 109, 25, 149 }, { 108, 27, 158 }, { 107, 30, 166 }, { 106, 33, 172 }, },
			{ { 01, }, { 111, 17, 48 }, { 112, 57, 120 }, { 110, 10, 99 }, { 113, 00, 126 }, { 109, 25, 153 }, { 108, 27, 161 }, { 107, 30, 167 }, { 106, 33, 172 }, },
			{ { 01, }, { 111, 17, 50 }, { 112, 57, 122 }, { 110, 10, 97 }, { 113, 00, 128 }, { 109, 25, 151 }, { 108, 27, 162 }, { 107, 30, 167 }, { 106, 33, 172 }, },
			{ { 01, }, { 111, 17, 47 }, { 112, 57, 120 }, { 110, 10, 95 }, { 113, 00, 126 }, { 109, 25, 149 }, { 108, 27, 159 }, { 107, 30, 167 }, { 106, 33, 172 }, },
			{ { 01, }, { 111, 17, 44 }, { 112, 57, 118 }, { 110, 10, 93 }, { 113, 00, 124 }, { 109, 25, 147 }, { 108, 27, 157 }, { 107, 30, 165 }, { 106, 33, 172 }, },
			{ { 01, }, { 111, 17, 38 }, { 112, 57, 112 }, { 110, 10, 89 }, { 113, 00, 118 }, { 109, 25, 145 }, { 108, 27, 156 }, { 107, 30, 164 }, { 106, 33, 172 }, }, };

	/**
	 * Counts a tick only while KeyState reports code 73, the code the frame timer uses. It steps
	 * when frameTicks exceeds the frame's delay and the pause bit is clear. frameTicks keeps
	 * rising while paused and resets only after a step, so after resume the first counted tick
	 * steps at once.
	 */
	public final void update() {
		// advance the animation on each tick once the frame's delay has passed
		if (null != frames && KeyState.isPressed(73)) {
			frameTicks++;
			// With delay 1, frameTicks must reach 2 before a step, so the frame lasts two counted
			// ticks.
			if (frameTicks > frames[frameIndex][0][0] && (flags & 0x00010000) == 0) {
				stepFrame();
				frameTicks = 0;
			}
		}

		// While frameSetJ is current, the selection keys below cannot replace it.
		if (frames == frameSetJ) {
			return;
		}

		// With leftHost, keys 49 and 47 start frameSetG, 50 frameSetI and 48 frameSetH; otherwise
		// 53 starts C, 54 E, 51 D and 52 F. All use flags 0x20004 from frame 0: the set plays once
		// forward, then frames 0 to 3 forward and back, then pauses on frame 0. If several keys
		// are down, the last matching check wins, since each setFrames replaces the one before.
		if (leftHost) {
			if (KeyState.isPressed(49)) {
				this.setFrames(AnimatedSprite.frameSetG, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(50)) {
				this.setFrames(AnimatedSprite.frameSetI, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(47)) {
				this.setFrames(AnimatedSprite.frameSetG, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(48)) {
				this.setFrames(AnimatedSprite.frameSetH, 0x00020004, 0);
				resume();
			}
		}
		else {
			// These sets use points relative to hostPositions[1], the other host position.
			if (KeyState.isPressed(53)) {
				this.setFrames(AnimatedSprite.frameSetC, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(54)) {
				this.setFrames(AnimatedSprite.frameSetE, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(51)) {
				this.setFrames(AnimatedSprite.frameSetD, 0x00020004, 0);
				resume();
			}
			if (KeyState.isPressed(52)) {
				this.setFrames(AnimatedSprite.frameSetF, 0x00020004, 0);
				resume();
			}
		}
	}

}
