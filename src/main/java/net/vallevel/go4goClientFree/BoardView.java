package net.vallevel.go4goClientFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class BoardView extends View implements View.OnLongClickListener {
	SharedPreferences prefs;

	private boolean showDoubleBorder;

	private Paint gridPaint;
	private Paint highlightPaint;
	private Paint dimPaint;
	private Paint blackStonePaint;
	private Paint whiteStonePaint;
	private Paint stoneOutlinePaint;
	private Canvas boardCanvas;

	private int boardSize; // board size in pixel
	private int cellSize; // grid cell size in pixel
	private int lastCellSize; // just for deciding whether the cell size changed
	private int stoneSize; // stone size in pixel
	private int markerSize; // marker size in pixel

	private Bitmap woodTexture; // wooden teture bitmap
	private Bitmap boardBitmap; // board bitmap

	private Bitmap blackStoneRaw; // black stone bitmap in default size
	private Bitmap whiteStoneRaw; // white stone bitmap in default size
	private Bitmap blackStoneScaled; // scaled (re-sized) black stone bitmap
	private Bitmap whiteStoneScaled; // scaled (re-sized) white stone bitmap

	private int currentMove = -1; // current move, default value is (-1) on init
	private int maxMove = -1; // max move, which is the length of a game
	private int[][] board; // two dimensional array storing the position
	private int[][] marks; // two dimensional array storing marks
	private int[][] scratchBoard; // used as scratch board in counting
	private int nextPlayer; // the one who owns the next move
	private int firstPlayerCaptures;
	private int secondPlayerCaptures;
	private BoardPoint lastMove; // last move
	private BoardPoint koPoint; // ko point
	private String rawSgf; // raw game record in sgf format
	private boolean hasMarks = false;

	private boolean longPressed = false;
	private boolean patternMode = false;

	private int coordinateMode = 0;
	private int autoPlayInterval = 1; // stored preference value plus 1
	private int reservedLevel = 1;
	private int boardTheme = 1; // 0 - no texture; otherwise board texture
	private int lastBoardTheme = 1;
	private boolean reservedFlag = false;
	private int initialBoardStatus = 1; // 0 - start at the first move
	private int initialMoveMode = 999; // 999 - latest move, 1 - first move

	private final Rect textBounds = new Rect();

	private float zoomScale = 1.0f; // board zoom-scale

	private int touchState; // 20 - touch up, 21 - one pointer down, 22 - more pointers down
	private float touchX; // last touch X-coordinate
	private float touchY; // last touch Y-coordinate
	private float dragStartX = 0.0f; // start X-coordinate while dragging
	private float dragStartY = 0.0f; // start Y-coordinate while dragging
	private float panX = 0.0f; // pan X-coodinate
	private float panY = 0.0f; // pan Y-coodinate
	private float savedPanX = 0.0f; // saved pan X-coodinate
	private float savedPanY = 0.0f; // saved pan Y-coodinate
	private boolean dragged = true; // to mark whether dragging occurred or not
	private int touchCount = 0; // touch count

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public BoardView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public BoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/*
	 * initialize the parameters
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {

		prefs = context.getSharedPreferences("Go4Go_pref", Context.MODE_PRIVATE);

		// init some graph objects

		boardCanvas = null; // will be re-set in onDraw() method

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(0);
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint.setFilterBitmap(true);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setStrokeWidth(3);
		highlightPaint.setStyle(Paint.Style.STROKE);

		dimPaint = new Paint();
		// Alpha 100 of 255.
		dimPaint.setAlpha(100);

		blackStonePaint = new Paint();
		blackStonePaint.setAntiAlias(true);
		blackStonePaint.setColor(Color.BLACK);
		blackStonePaint.setStrokeWidth(0);
		blackStonePaint.setStyle(Paint.Style.FILL);

		whiteStonePaint = new Paint();
		whiteStonePaint.setAntiAlias(true);
		whiteStonePaint.setColor(Color.WHITE);
		whiteStonePaint.setStrokeWidth(0);
		whiteStonePaint.setStyle(Paint.Style.FILL);

		stoneOutlinePaint = new Paint();
		stoneOutlinePaint.setAntiAlias(true);
		stoneOutlinePaint.setColor(Color.BLACK);
		stoneOutlinePaint.setStrokeWidth(1.5f);
		stoneOutlinePaint.setStyle(Paint.Style.STROKE);

		woodTexture = null; // will be re-set in onDraw() method

		// load stone bitmap as RAW images into memory
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Decodes at native pixel size without density scaling, since the bitmaps are scaled to
		// stoneSize in onDraw.
		option.inScaled = false;
		blackStoneRaw = BitmapFactory.decodeResource(getResources(), R.drawable.bstone, option);
		whiteStoneRaw = BitmapFactory.decodeResource(getResources(), R.drawable.wstone, option);

		// init board (3 array) with all zeros
		board = new int[19][19];
		marks = new int[19][19];
		scratchBoard = new int[19][19];

		setOnLongClickListener(this);

		// init scalar detector
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float preScale = zoomScale;
						zoomScale *= detector.getScaleFactor();
						// Zoom is limited to 1x..2x. At 1x the onDraw clamp forces the pan back to
						// 0.
						zoomScale = Math.max(1.0f, Math.min(zoomScale, 2.0f));
						// Relative zoom change, used to keep the pinch focus fixed on screen. The
						// screen x is zoomScale * x + panX. For example, zooming from 1.0 to 1.5
						// about focus 200 with panX 0 gives panX = -100, and content x 200 stays
						// at 1.5 * 200 - 100 = 200.
						float adjustment = zoomScale / preScale - 1.0f;
						panX = panX - (detector.getFocusX() - panX) * adjustment;
						panY = panY - (detector.getFocusY() - panY) * adjustment;
						return true;
					}
				});

		// init gesture detector
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return true;
					}
				});
	}

	/*
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// force the grid to be a square
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();
		// Uses the smaller side. onDraw relies on width == height because it sizes everything from
		// getWidth().
		int viewSize = viewWidth > viewHeight ? viewHeight : viewWidth;
		setMeasuredDimension(viewSize, viewSize);
	}

	/*
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Lets the base View run its click and long-press detection, which is what calls
		// onLongClick.
		super.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// touchCount restarts at 0 here and counts later events, so a tap with no move events
			// ends at 1 (see isSingleTouch).
			touchCount = 0;
			touchX = event.getX();
			touchY = event.getY();
			touchState = 21;

			// Storing the offset from the saved pan makes a new drag continue from where the last
			// one ended, not snap back to 0.
			dragStartX = event.getX() - savedPanX;
			dragStartY = event.getY() - savedPanY;
			break;

		case MotionEvent.ACTION_MOVE:
			touchCount++;
			touchX = event.getX();
			touchY = event.getY();
			panX = event.getX() - dragStartX;
			panY = event.getY() - dragStartY;

			// Distance from the ACTION_DOWN point (dragStart + savedPan), so any movement at all
			// marks a drag.
			double distance = Math.sqrt(Math.pow(event.getX() - (dragStartX + savedPanX), 2)
					+ Math.pow(event.getY() - (dragStartY + savedPanY), 2));
			if (distance > 0.0) {
				dragged = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			touchCount++;
			longPressed = false;
			touchState = 20;
			dragged = false;
			// The pan is saved on lift so the next gesture starts from it.
			savedPanX = panX;
			savedPanY = panY;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			touchCount++;
			touchState = 22;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			touchCount++;
			touchState = 21;
			savedPanX = panX;
			savedPanY = panY;
			break;

		default:
			break;
		}

		// detect pinch gesture
		scaleDetector.onTouchEvent(event);

		// invalidate for redrawing
		if ((touchState == 21 && zoomScale != 1.0f && dragged)
				|| (touchState == 22) || (longPressed && dragged)
				|| (touchState == 20)) {
			invalidate();
		}

		// Every event is consumed so the following MOVE and UP events keep arriving.
		return true;
	}

	/*
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View view) {
		longPressed = true;
		return true;
	}

	/*
	 * Snap a pixel coordinate to the nearest grid line
	 */
	private float snapToGrid(float pixel) {
		// the pixel of grid's left (or top) border
		int drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;

		// add offset if coordinate is disabled
		float border = coordinateMode == 0 ? drawStart - cellSize : drawStart;

		int grid = (int) ((pixel - border) / cellSize - 0.5f + 0.5f);
		// this is to prevent under-flow and over-flow
		if (grid < 1) {
			grid = 1;
		} else if (grid > 19) {
			grid = 19;
		}

		return (grid + 0.5f) * cellSize + border;
	}

	/*
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// the view is expected to be square
		if (getWidth() != getHeight()) {
			Log.d("GO4GO", "none-square board should not happen!");
		}

		// read preferences
		String coordinate = prefs.getString("board_coordinate", "0");
		try {
			// Preferences are re-read on every draw, so changes apply without recreating the view.
			// Mode 0 shows no labels, 1 shows top and left labels, 2 shows labels on all four
			// sides.
			coordinateMode = Integer.parseInt(coordinate);
		} catch (Exception err) {
			coordinateMode = 0;
		}

		showDoubleBorder = prefs.getBoolean("board_double_border", true);

		// the stored value is zero-based, here plus 1
		autoPlayInterval = prefs.getInt("auto_play_interval", 0) + 1;

		String board_texture = prefs.getString("board_theme", "1");
		try {
			boardTheme = Integer.parseInt(board_texture);
		} catch (Exception err) {
			boardTheme = 2;
		}

		if (boardTheme == 0) {
			highlightPaint.setColor(Color.BLUE);
		} else {
			highlightPaint.setColor(Color.WHITE);
		}

		// read size of the view
		boardSize = this.getWidth();

		// calculate relative parameters
		cellSize = boardSize / (19 + coordinateMode);
		// Stones are 97% of a cell so neighbours do not touch. markerSize is half the side of the
		// marker squares. For example, cellSize 52 gives stoneSize 50, markerSize 10, and a 20 px
		// square.
		stoneSize = (int) (cellSize * 0.97);
		markerSize = (int) (stoneSize * 0.2);

		// Text is capped at 32 px so labels stay readable on large views.
		float textSize = Math.min((float) (cellSize * 0.6), 32f);
		gridPaint.setTextSize(textSize);

		// reset scaled stone bitmaps when the cell size changed
		if (lastCellSize != cellSize) {
			// The scaled stones are rebuilt only when the cell size changes, and the board bitmap
			// only when the theme changes.
			blackStoneScaled = null;
			whiteStoneScaled = null;
			lastCellSize = cellSize;
		}

		// reset board bitmaps when the theme changed
		if (lastBoardTheme != boardTheme) {
			woodTexture = null;
			boardBitmap = null;
			lastBoardTheme = boardTheme;
		}

		// load wood texture
		if (woodTexture == null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inScaled = false;
			// Themes 1 and 2 select the two wood textures. Theme 0 draws on a plain white
			// background instead.
			if (boardTheme == 1) {
				woodTexture = BitmapFactory.decodeResource(getResources(), R.drawable.wood_00,
						option);
			} else if (boardTheme == 2) {
				woodTexture = BitmapFactory.decodeResource(getResources(), R.drawable.wood_04,
						option);
			}
		}

		// scale board bitmap
		if ((boardBitmap == null) && boardTheme != 0) {
			boardBitmap = Bitmap.createScaledBitmap(woodTexture, boardSize, boardSize, true);
		}

		// scale stone bitmaps
		if (blackStoneScaled == null) {
			blackStoneScaled = Bitmap.createScaledBitmap(blackStoneRaw, stoneSize, stoneSize, true);
		}
		if (whiteStoneScaled == null) {
			whiteStoneScaled = Bitmap.createScaledBitmap(whiteStoneRaw, stoneSize, stoneSize, true);
		}

		// save() and restore() bracket the zoom and pan so they do not persist on the canvas.
		boardCanvas = canvas;

		// start scaling and transformation
		boardCanvas.save();

		// scaling
		boardCanvas.scale(zoomScale, zoomScale);

		// translation
		if (((-1.0f) * panX) < 0.0f) {
			// Pan is clamped to [(1 - zoomScale) * boardSize, 0] so the scaled board always covers
			// the view. For example, at zoom 2 and 1000 px the range is -1000..0.
			panX = 0.0f;
		} else if (((-1.0f) * panX) > ((zoomScale - 1.0f) * boardSize)) {
			panX = ((1.0f - zoomScale) * boardSize);
		}

		if (((-1.0f) * panY) < 0.0f) {
			panY = 0.0f;
		} else if (((-1.0f) * panY) > ((zoomScale - 1.0f) * boardSize)) {
			panY = ((1.0f - zoomScale) * boardSize);
		}

		// The translate runs after scale, so the screen-pixel pan is divided by zoomScale.
		boardCanvas.translate((panX / zoomScale), (panY / zoomScale));

		// draw the board bitmap
		if (boardTheme != 0) {
			boardCanvas.drawBitmap(boardBitmap, 0, 0, gridPaint);
		} else {
			this.setBackgroundColor(Color.WHITE);
		}

		// draw grid
		drawGrid();

		// draw stones
		drawStones();

		// draw marker to last move
		drawLastMoveMarker();

		// draw marks
		if (hasMarks) {
			drawMarks();
		}

		// draw pattern box
		if (patternMode) {
			drawPatternBox(1, 1, 19, 19);
		}

		// snap the selector to the grid
		if (longPressed) {
			snapToGrid(touchX);
			snapToGrid(touchY);
		}

		boardCanvas.restore();
	}

	/**
	 * setRawSGF
	 * This called to parse and process a sgf game-record
	 */
	public void setRawSGF(String sgf) {
		// Passing -1 makes replayMoves recount maxMove from the new record.
		rawSgf = sgf;
		replayMoves(-1);
	}

	/**
	 * replayMoves
	 * Replay moves till move#, if -1 replay all moves
	 */
	private void replayMoves(int moveNum) {
		// remove whitespace from the SGF record and drop the first two characters
		String rawBoardStatus = rawSgf.replaceAll("\\s+", "").substring(2);

		// separate the initial board status and the moves
		int rootEndIndex = rawBoardStatus.indexOf(';');
		// Once the leading "(;" is dropped, the first ';' ends the root node and each later ';'
		// starts one move node. Whitespace is removed first, so indices count only visible
		// characters. If no ';' remains, indexOf gives -1 and substring throws.

		// 1st information section
		String initialInfo = rawBoardStatus.substring(0, rootEndIndex);
		// 2nd information section
		String mainLine = rawBoardStatus.substring(rootEndIndex + 1);

		// get maximum moves / game length
		if (moveNum == -1) {
			// count moves
			StringTokenizer st = new StringTokenizer(mainLine, ";");
			maxMove = st.countTokens();

			// set current move
			if (currentMove == -1) {
				// Only the first load of a view picks the start position from preferences. Later
				// records keep the current move index.
				String tmp = prefs.getString("initial_board_status", "1");
				try {
					initialBoardStatus = Integer.parseInt(tmp);
				} catch (Exception ex) {
					initialBoardStatus = 1; // default option
				}

				if (initialBoardStatus == 0) {
					initialMoveMode = 1;
				}

				if (initialMoveMode == 999) { // show latest board
					currentMove = maxMove;
				} else if (initialMoveMode == 1) { // show board status after
													// the first move
					currentMove = 1;
				}
			}
		}

		// clean the board
		for (int i = 0; i < 19; i++) {
			for (int j = 0; j < 19; j++) {
				board[i][j] = 0;
				scratchBoard[i][j] = 0;
			}
		}

		// reset capture counts
		firstPlayerCaptures = 0;
		secondPlayerCaptures = 0;

		// build the board based on the first status
		/* Black setup stone: AB[jd][jc][jb]...[jb] */
		/* White setup stone: AW[pb][pc][pd]...[pd] */
		if (initialInfo.length() <= 5) {
			// A root node of at most 5 characters, such as "GM[1]", counts as having no setup, and
			// black (1) moves first. Otherwise the setup stones are placed and white (2) moves first.
			nextPlayer = 1;
		} else {
			String boardStatus = initialInfo.substring(4);

			// initial black pawn
			int offset = 0;
			int initialBlackStoneIndex = boardStatus.indexOf("AB");
			if (initialBlackStoneIndex != -1) {
				do {
					// offset lands on '[', and the two pre-increments read the column and row
					// letters. offset + 2 is the character after ']'. For example, for
					// "AB[dd][pp]" the first pass reads d,d at 3 and 4 and finds '[' at 6, then
					// continues from offset 4. Only the first AB (or AW) list is read, and each
					// point needs exactly two letters.
					offset = initialBlackStoneIndex + 2;
					char c = boardStatus.charAt(++offset);
					char r = boardStatus.charAt(++offset);
					board[c - 'a'][r - 'a'] = 1;
					int nextIndex = offset + 2;
					if (nextIndex < boardStatus.length() && boardStatus.charAt(nextIndex) == '[')
						initialBlackStoneIndex = offset;
					else
						break;
				} while (true);
			}

			// initial white pawn
			int initialWhiteStoneIndex = boardStatus.indexOf("AW");
			if (initialWhiteStoneIndex != -1) {
				do {
					offset = initialWhiteStoneIndex + 2;
					char c = boardStatus.charAt(++offset);
					char r = boardStatus.charAt(++offset);
					board[c - 'a'][r - 'a'] = 2;
					int nextIndex = offset + 2;
					if (nextIndex < boardStatus.length() && boardStatus.charAt(nextIndex) == '[')
						initialWhiteStoneIndex = offset;
					else
						break;
				} while (true);
			}

			nextPlayer = 2;
		}

		// all board moves
		String move = null;
		int moves = 0;

		// get moves from
		StringTokenizer st = new StringTokenizer(mainLine, ";");
		// The board is always rebuilt from an empty board up to currentMove, not from the moveNum
		// argument, so callers set currentMove first. A value past the last token simply stops at
		// the end.
		while (st.hasMoreTokens() && moves < currentMove) {
			move = st.nextToken();
			// Token "B[pd]" gives 'p','d' at indices 2 and 3, so the move must be the first
			// property of its node. "tt" maps to 19,19, which playMove treats as a pass.
			playSgfMove(move.charAt(2), move.charAt(3));
			++moves;
		}

		// When currentMove is 0 no token is read, and lastMove keeps its earlier value.
		// drawLastMoveMarker skips it because currentMove > 0 is false.
		if (move != null) {
			lastMove = new BoardPoint(move.charAt(2) - 'a', move.charAt(3) - 'a');
		}
	}

	/*
	 * Play a move given in SGF letters ('a' - 's' for 0 - 18)
	 */
	private void playSgfMove(char column, char row) {
		playMove(column - 'a', row - 'a');
	}

	/*
	 * Move stone at c (column), r (row)
	 */
	private void playMove(int column, int row) {

		if (column == 19 && row == 19) {
			switchTurn();
			return;
		}

		if (nextPlayer == 1) {
			board[column][row] = 1;
		} else if (nextPlayer == 2) {
			board[column][row] = 2;
		}

		// A set, so a group touching the new stone on two sides is counted and removed once. Only
		// opponent groups are checked; the mover's own group is never removed here.
		Set<BoardPoint> capturedStones = new HashSet<BoardPoint>();

		// check adjacent four points
		// left
		if (column != 0) {
			// 3 - c gives the opponent colour (1 <-> 2). The stone is placed before this check
			// because it may fill the last liberty.
			if (board[column - 1][row] == 3 - board[column][row]) {
				Set<BoardPoint> group = findGroup(column - 1, row);
				if (isCaptured(group))
					capturedStones.addAll(group);
			}
		}
		// right
		if (column != 18) {
			if (board[column + 1][row] == 3 - board[column][row]) {
				Set<BoardPoint> group = findGroup(column + 1, row);
				if (isCaptured(group))
					capturedStones.addAll(group);
			}
		}
		// top
		if (row != 0) {
			if (board[column][row - 1] == 3 - board[column][row]) {
				Set<BoardPoint> group = findGroup(column, row - 1);
				if (isCaptured(group))
					capturedStones.addAll(group);
			}
		}
		// bottom
		if (row != 18) {
			if (board[column][row + 1] == 3 - board[column][row]) {
				Set<BoardPoint> group = findGroup(column, row + 1);
				if (isCaptured(group))
					capturedStones.addAll(group);
			}
		}

		int capturedStonesSize = capturedStones.size();
		if (capturedStonesSize > 0) {
			// Counters are kept by the colour of the removed stones. Black capturing white stones
			// raises secondPlayerCaptures, which matches getCapturedCount(2).
			if (nextPlayer == 1) {
				secondPlayerCaptures += capturedStonesSize;
			} else if (nextPlayer == 2) {
				firstPlayerCaptures += capturedStonesSize;
			}
		}

		removeStones(capturedStones);

		// update ko point
		if (capturedStones.size() == 1) {
			// Set to the played point after a single-stone capture and reset to (-1,-1) after any
			// other move.
			koPoint = new BoardPoint(column, row);
		} else {
			koPoint = new BoardPoint(-1, -1);
		}

		// Flips even after a capture, so passes and moves alternate strictly 1, 2, 1...
		nextPlayer = 3 - nextPlayer;
	}

	/*
	 * Check whether a group has no liberty left
	 */
	private boolean isCaptured(Set<BoardPoint> captured) {

		// A group is captured only when none of its stones has an empty orthogonal neighbour.
		Object[] capturedArray = captured.toArray();

		for (int i = 0; i < capturedArray.length; i++) {

			int x = ((BoardPoint) (capturedArray[i])).column;
			int y = ((BoardPoint) (capturedArray[i])).row;
			// left
			if (x != 0) {
				if (board[x - 1][y] == 0) {
					return false;
				}
			}
			// right
			if (x != 18) {
				if (board[x + 1][y] == 0) {
					return false;
				}
			}
			// top
			if (y != 0) {
				if (board[x][y - 1] == 0) {
					return false;
				}
			}
			// bottom
			if (y != 18) {
				if (board[x][y + 1] == 0) {
					return false;
				}
			}
		}

		return true;
	}

	/*
	 * Return the connected group of same stones for a liberty check
	 */
	private Set<BoardPoint> findGroup(int column, int row) {
		// Breadth-first flood fill over equal-valued neighbours, one ring per loop pass.
		Set<BoardPoint> current_set = new HashSet<BoardPoint>();
		Set<BoardPoint> total_set = new HashSet<BoardPoint>();
		current_set.add(new BoardPoint(column, row));

		while (current_set.size() > 0) {
			Object[] currentArray = current_set.toArray();
			total_set.addAll(current_set);
			current_set.clear();

			for (int i = 0; i < currentArray.length; i++) {

				int x = ((BoardPoint) (currentArray[i])).column;
				int y = ((BoardPoint) (currentArray[i])).row;
				BoardPoint temp;
				// left
				if (x != 0) {
					if (board[x - 1][y] == board[x][y]) {
						temp = new BoardPoint(x - 1, y);
						// The visited check requires BoardPoints with equal coordinates to be
						// equal in a HashSet. Otherwise points are re-added and the loop never
						// ends.
						if (!total_set.contains(temp)) {
							current_set.add(temp);
						}
					}
				}
				// right
				if (x != 18) {
					if (board[x + 1][y] == board[x][y]) {
						temp = new BoardPoint(x + 1, y);
						if (!total_set.contains(temp)) {
							current_set.add(temp);
						}
					}
				}
				// top
				if (y != 0) {
					if (board[x][y - 1] == board[x][y]) {
						temp = new BoardPoint(x, y - 1);
						if (!total_set.contains(temp)) {
							current_set.add(temp);
						}
					}
				}
				// bottom
				if (y != 18) {
					if (board[x][y + 1] == board[x][y]) {
						temp = new BoardPoint(x, y + 1);
						if (!total_set.contains(temp)) {
							current_set.add(temp);
						}
					}
				}
			}
		}

		return total_set;
	}

	/*
	 * Remove stone from the board
	 */
	private void removeStones(Set<BoardPoint> capturedStones) {
		for (Iterator<BoardPoint> it = capturedStones.iterator(); it.hasNext();) {
			BoardPoint culprit = it.next();
			board[culprit.column][culprit.row] = 0;
		}
	}

	/*
	 * Draw grid
	 */
	private void drawGrid() {

		int drawStart;

		// calc start point
		drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;

		// compensate upper-left line if coordinate enabled
		if (coordinateMode == 0) {
			// draw board in the middle
			drawStart -= cellSize;
		}

		// vertical lines
		for (int i = 1; i <= 19; ++i) {
			boardCanvas.drawLine((float) (drawStart + cellSize * (0.5 + i)),
					(float) (drawStart + 1.5 * cellSize),
					(float) (drawStart + cellSize * (0.5 + i)),
					(float) (drawStart + 19.5 * cellSize), gridPaint);
		}

		// horizontal lines
		for (int j = 1; j <= 19; ++j) {
			boardCanvas.drawLine((float) (drawStart + 1.5 * cellSize),
					(float) (drawStart + cellSize * (0.5 + j)),
					(float) (drawStart + 19.5 * cellSize),
					(float) (drawStart + cellSize * (0.5 + j)), gridPaint);
		}

		// double border if enables
		if (showDoubleBorder) {

			// left top and right top
			boardCanvas.drawLine(
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					gridPaint);

			// left top and left bottom
			boardCanvas.drawLine(
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					gridPaint);

			// right bottom and right top
			boardCanvas.drawLine(
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					gridPaint);

			// right bottom and left bottom
			boardCanvas.drawLine(
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					(float) (drawStart - 3 + 1.5 * cellSize),
					(float) (drawStart + 3 + 19.5 * cellSize),
					gridPaint);

		}

		// draw star points
		float pointSize = (float) (0.10 * cellSize);

		boardCanvas.drawCircle((float) (drawStart + 4.5 * cellSize), (float) (drawStart + 4.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 10.5 * cellSize), (float) (drawStart + 4.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 16.5 * cellSize), (float) (drawStart + 4.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 4.5 * cellSize), (float) (drawStart + 10.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 10.5 * cellSize), (float) (drawStart + 10.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 16.5 * cellSize), (float) (drawStart + 10.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 4.5 * cellSize), (float) (drawStart + 16.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 10.5 * cellSize), (float) (drawStart + 16.5 * cellSize), pointSize, gridPaint);
		boardCanvas.drawCircle((float) (drawStart + 16.5 * cellSize), (float) (drawStart + 16.5 * cellSize), pointSize, gridPaint);

		// x-axis text (column coordinate)
		if (coordinateMode >= 1) {
			// Caution!!! 'I' is purposely removed!
			final String xCoordinate[] = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T" };

			for (int i = 1; i <= 19; ++i) {
				drawCenteredText(xCoordinate[i - 1], (float) (drawStart + cellSize * (0.5 + i)), (float) (drawStart + 0.5 * cellSize),
						gridPaint);
			}

			if (coordinateMode == 2) {
				for (int i = 1; i <= 19; ++i) {
					drawCenteredText(xCoordinate[i - 1], (float) (drawStart + cellSize * (0.5 + i)), (float) (drawStart + 20.5 * cellSize),
							gridPaint);
				}
			}
		}

		// y-axis text (row coordinate)
		if (coordinateMode >= 1) {
			final String yCoordinate[] = { "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2",
					"1" };

			for (int i = 1; i <= 19; ++i) {
				drawCenteredText(yCoordinate[i - 1], (float) (drawStart + 0.5 * cellSize), (float) (drawStart + cellSize * (0.5 + i)),
						gridPaint);
			}

			if (coordinateMode == 2) {
				for (int i = 1; i <= 19; ++i) {
					drawCenteredText(yCoordinate[i - 1], (float) (drawStart + 20.5 * cellSize), (float) (drawStart + cellSize * (0.5 + i)),
							gridPaint);
				}
			}
		}
	}

	/*
	 * Draw stones
	 */
	private void drawStones() {
		int drawStart;

		// calc start point
		drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;

		// add offset if coordinate is not enabled
		if (coordinateMode == 0) {
			drawStart -= cellSize;
		}

		// draw the stones in each board position.
		for (int i = 0; i < 19; ++i) {
			for (int j = 0; j < 19; ++j) {

				// draw black stone
				if (board[i][j] == 1) {

					// Point i sits on grid line i + 1, at (i + 1.5) cells, and the bitmap's
					// top-left is offset by half a stone.
					float leftBorder = (float) (drawStart + cellSize * (1 + i + 0.5) - stoneSize / 2.0);
					float topBorder = (float) (drawStart + cellSize * (j + 1 + 0.5) - stoneSize / 2.0);

					// texture board
					if (boardTheme != 0) {
						boardCanvas.drawBitmap(blackStoneScaled, leftBorder, topBorder, gridPaint);
					} else { // no texture if boardTheme is 0
						boardCanvas.drawCircle(leftBorder + stoneSize / 2.0f, topBorder + stoneSize / 2.0f, stoneSize / 2.0f, blackStonePaint);
						boardCanvas.drawCircle(leftBorder + stoneSize / 2.0f, topBorder + stoneSize / 2.0f, stoneSize / 2.0f, stoneOutlinePaint);
					}
				} else if (board[i][j] == 2) { // draw white stone

					float leftBorder = (float) (drawStart + cellSize * (1 + i + 0.5) - stoneSize / 2.0);
					float topBorder = (float) (drawStart + cellSize * (j + 1 + 0.5) - stoneSize / 2.0);

					if (boardTheme != 0) {
						boardCanvas.drawBitmap(whiteStoneScaled, leftBorder, topBorder, gridPaint);
					} else { // no texture if boardTheme is 0
						boardCanvas.drawCircle(leftBorder + stoneSize / 2.0f, topBorder + stoneSize / 2.0f, stoneSize / 2.0f, whiteStonePaint);
						boardCanvas.drawCircle(leftBorder + stoneSize / 2.0f, topBorder + stoneSize / 2.0f, stoneSize / 2.0f, stoneOutlinePaint);
					}
				}
			}
		}
	}

	/*
	 * Draw marker to the last move
	 */
	private void drawLastMoveMarker() {
		int drawStart;
		// calc start point
		drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;
		// add offset if coordinate is not enabled
		if (coordinateMode == 0) {
			drawStart -= cellSize;
		}

		if (currentMove > 0) {
			float centerHorizontal = (float) (drawStart + cellSize * (lastMove.column + 1 + 0.5));
			float centerVertical = (float) (drawStart + cellSize * (lastMove.row + 1 + 0.5));

			// gridPaint is shared with the grid and labels, so its colour is restored to black
			// after use.
			gridPaint.setColor(Color.RED);
			boardCanvas.drawRect(centerHorizontal - markerSize, centerVertical - markerSize, centerHorizontal + markerSize, centerVertical
					+ markerSize, gridPaint);
			gridPaint.setColor(Color.BLACK);
		}
	}

	/*
	 * Draw marks
	 */
	private void drawMarks() {
		// calc start point
		int drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;

		// add offset if coordinate is not enabled
		if (coordinateMode == 0) {
			drawStart -= cellSize;
		}

		// draw marks
		for (int r = 0; r < 19; ++r) {
			for (int c = 0; c < 19; ++c) {
				// A mark is drawn only where no stone of the mark's own colour sits, so it shows
				// on empty points and on opposite-coloured stones.
				if ((marks[r][c] == 1) && (board[r][c] != 1)) {
					// put a black square mark
					float centerHorizontal = (float) (drawStart + cellSize * (r + 1 + 0.5));
					float centerVertical = (float) (drawStart + cellSize * (c + 1 + 0.5));

					boardCanvas.drawRect(centerHorizontal - markerSize, centerVertical - markerSize, centerHorizontal + markerSize,
							centerVertical + markerSize, gridPaint);
					gridPaint.setColor(Color.BLACK);
				} else if ((marks[r][c] == 2) && (board[r][c] != 2)) {
					// put a white square mark
					if (boardTheme == 0) { // no board texture
						gridPaint.setColor(Color.LTGRAY);
					} else {
						gridPaint.setColor(Color.WHITE);
					}

					float centerHorizontal = (float) (drawStart + cellSize * (r + 1 + 0.5));
					float centerVertical = (float) (drawStart + cellSize * (c + 1 + 0.5));
					boardCanvas.drawRect(centerHorizontal - markerSize, centerVertical - markerSize, centerHorizontal + markerSize,
							centerVertical + markerSize, gridPaint);
					gridPaint.setColor(Color.BLACK);
				}
			}
		}
	}

	/*
	 * Redo (sgf game)
	 */
	public void nextMove() {
		// skip if cureent move is the end
		if (currentMove == maxMove) {
			return;
		}

		currentMove = currentMove + 1;

		// replay
		replayMoves(currentMove);

		// invalidate for redrawing
		invalidate();
	}

	/*
	 * List all stones positions in sgf format
	 */
	public String getStonePositions(int color) {
		// Column-major list of SGF coordinates separated by ':'. The result is an empty string
		// when no stone of that colour is present.
		StringBuilder positions = new StringBuilder();
		BoardPoint point = new BoardPoint(-1, -1);

		for (int col = 0; col < 19; ++col) {
			for (int row = 0; row < 19; ++row) {
				if (board[col][row] == color) {
					point.column = col;
					point.row = row;
					positions.append(point.toSgfCoordinate());
					positions.append(":");
				}
			}
		}

		// remove the last ":"
		if (positions.length() > 1) {
			positions.deleteCharAt(positions.length() - 1);
		}

		// return string
		return positions.toString();
	}

	/*
	 * Undo (sgf game)
	 */
	public void previousMove() {
		// skip if cureent move is the beginning
		if (currentMove == 0) {
			return;
		}

		currentMove = currentMove - 1;

		// replay
		replayMoves(currentMove);

		// invalidate for redrawing
		invalidate();
	}

	/*
	 * Add marks on board
	 */
	public int[] markTerritory(int color, String positions) {
		int emptyPoints = 0;
		int territoryPoints = 0;

		hasMarks = true;

		/*
		 * mark color: 1 - black, 2 - white
		 */

		// Points are in the SGF coordinate system:
		// - the value `a` means 0, ..., `s` means 18
		//
		StringTokenizer st = new StringTokenizer(positions, ":");
		while (st.hasMoreTokens()) {
			String position = st.nextToken();

			// get column and row from the position string
			int column = position.charAt(0) - 'a';
			// Each position must be two letters 'a'..'s', or the array index goes out of range.
			int row = position.charAt(1) - 'a';

			// set a mark on the point
			marks[column][row] = color;

			// calculate current territory (rough estimation)
			if ((board[column][row] == 0)) {
				emptyPoints++;
			} else if (board[column][row] == 3 - color) {
				territoryPoints++;
			}
		}

		// invalidate for redrawing
		invalidate();

		// Returns {marked empty points, marked points holding the opposite colour}. Marks
		// accumulate until clearTerritory.
		return new int[] { emptyPoints, territoryPoints };
	}

	public void clearTerritory() {
		for (int r = 0; r < 19; ++r) {
			for (int c = 0; c < 19; ++c) {
				marks[r][c] = 0;
			}
		}

		hasMarks = false;

		// invalidate for redrawing
		invalidate();
	}

	/*
	 * Pattern demonstration mode
	 */
	public void setPatternMode(boolean enable) {
		patternMode = enable;
	}

	/*
	 * Whether zoomed
	 */
	public boolean isZoomed() {
		return zoomScale > 1.0f;
	}

	/*
	 * Is last touch a single one
	 */
	public boolean isSingleTouch() {
		// True only for a down followed directly by an up, with no move or second-pointer events
		// in between.
		return touchCount == 1;
	}

	/*
	 * Whether the touching point is on the left side of the Board-view
	 */
	public boolean isTouchInLeftHalf() {
		// Compares the raw screen coordinate, ignoring zoom and pan.
		return touchX < this.getWidth() / 2;
	}

	/*
	 * Auto-play interval
	 */
	public int getAutoPlayInterval() {
		return autoPlayInterval;
	}

	/*
	 * Next player's turn
	 */
	public void switchTurn() {
		nextPlayer = 3 - nextPlayer;
	}

	/*
	 * Return current move
	 */
	public int getCurrentMove() {
		return currentMove;
	}

	/*
	 * Return maximum move
	 */
	public int getMaxMove() {
		return maxMove;
	}

	/*
	 * Return next player's turn
	 */
	public String getNextTurn() {
		if (nextPlayer == 1) {
			return "black";
		} else {
			return "white";
		}
	}

	/*
	 * Return number of captured stones (by color)
	 */
	public int getCapturedCount(int color) {
		if (color == 1) {
			return firstPlayerCaptures;
		} else if (color == 2) {
			return secondPlayerCaptures;
		} else {
			// Any colour other than 1 or 2 falls back to the black counter.
			return firstPlayerCaptures;
		}
	}

	/*
	 * Return raw sgf record
	 */
	public String getRawSGF() {
		return rawSgf;
	}

	/*
	 * Set current game move
	 */
	public void setCurrentMove(int move) {
		// Values outside 0..maxMove are not checked. The replay just plays whatever tokens exist.
		currentMove = move;
		replayMoves(currentMove);
		invalidate();
	}

	/*
	 * Draw rectangle box
	 */
	private void drawPatternBox(int startCol, int startRow, int endCol, int endRow) {
		int drawStart = (boardSize - cellSize * (19 + coordinateMode)) / 2;

		// add offset if coordinate is not enabled
		if (coordinateMode == 0) {
			drawStart -= cellSize;
		}

		// The arguments are 1-based grid lines, the same indices drawGrid uses. Arguments
		// 1,1,19,19 frame the whole grid.
		float left = (float) (drawStart + cellSize * (startCol + 0.5));
		float top = (float) (drawStart + cellSize * (startRow + 0.5));
		float right = (float) (drawStart + cellSize * (endCol + 0.5));
		float bottom = (float) (drawStart + cellSize * (endRow + 0.5));
		boardCanvas.drawRect(left, top, right, bottom, highlightPaint);
		// The small squares at each corner are half a cell. cellSize / 2 is integer division.
		boardCanvas.drawRect(left, top, left + cellSize / 2, top + cellSize / 2, highlightPaint);
		boardCanvas.drawRect(left, bottom - cellSize / 2, left + cellSize / 2, bottom, highlightPaint);
		boardCanvas.drawRect(right - cellSize / 2, bottom - cellSize / 2, right, bottom, highlightPaint);
		boardCanvas.drawRect(right - cellSize / 2, top, right, top + cellSize / 2, highlightPaint);
	}

	/*
	 * Draw text, vertically center and horizontally center
	 */
	private void drawCenteredText(String text, float centerHorizontal, float centerVertical, Paint paint) {
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// The bounds are relative to the baseline, so subtracting their exact centre puts the
		// glyph's centre on the point.
		boardCanvas.drawText(text, centerHorizontal - textBounds.exactCenterX(), centerVertical - textBounds.exactCenterY(), paint);
	}
}
