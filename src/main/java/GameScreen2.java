/*
 * Shows and edits five local high-score tables of nine rows each on a full-screen canvas, and
 * sends rows to a remote score service. The int field state selects what paint, keyPressed and run
 * do: 0 and 1 edit a name (and in 1 a password) with a blinking caret and TouchKeyboard, 2 lists a
 * table, and 3 to 8 show a message, animated with moving stripes in 3, 5 and 8. State changes go
 * through setState wherever a message or animation is needed, because it builds the message lines
 * and starts or replaces the run thread. Each table is kept as parallel per-row arrays indexed
 * [tableIndex][row], loaded from and saved to a record store named HS plus the table number.
 * Uploads scramble a comma-separated request with a running XOR, hex-encode it into the query of
 * an HTTP GET and read back a status prefix.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the same object is both the canvas and the body of its animation thread;
 * run exits once the thread field no longer holds the running thread.
 */
public final class GameScreen2 extends Canvas implements Runnable {
		/**
		 * Static, so the orientation seen by the last paint is shared by every instance; paint
		 * uses a change in it to call hideNotify or showNotify once per switch.
		 */
		private static boolean landscape = false;
		/**
		 * The thread currently allowed to loop in run; replacing or nulling it ends the previous
		 * loop after its current pass.
		 */
		private Thread thread = null;
		private Font font = null;
		/**
		 * Message lines built by setState for states 3 to 8 and drawn by drawMessage; stays null
		 * until one of those states is entered.
		 */
		private Vector lines = null;
		/**
		 * Draws backgrounds, boxes, rows and soft key labels, and receives onBack from the table
		 * view.
		 */
		private Listener renderer = null;
		
		/**
		 * Edit buffers for the two fields; setEdit replaces both, and typeChar only ever appends
		 * or overwrites the last of at most eight characters.
		 */
		private StringBuffer nameInput = new StringBuffer();
		private StringBuffer passwordInput = new StringBuffer();
		
		private boolean cursorOn = false;
		/**
		 * Character to be typed next, taken from TouchKeyboard on select or from keyLetters on
		 * pointer release; typeChar reads only its first char.
		 */
		private String pendingChar = null;
		private String gameName = null;
		// 0 = name, 1 = password
		private int editField = 0;
		/**
		 * Which of the five tables every per-row array access, loadTable, saveTable and uploadRow
		 * uses; public, so other code can switch it.
		 */
		public int tableIndex = 0;
		/**
		 * One caret count shared by both fields; setEdit puts it at the end of the focused field,
		 * and while it is 0 the right soft key means back rather than delete.
		 */
		private int caretPos = 0;
		/**
		 * Highlighted row 0 to 8 in the table view, also the row an edit or upload applies to; it
		 * is not reset when the table changes.
		 */
		public int selectedRow = 0;
		private int tableCount = 0;
	    private int leftKeyCode = 0;
		private int rightKeyCode = 0;
	    private int lineHeight = 0;
		public int nameLabelY= 0;
		private int nameLabelX = 0;
		public int nameBoxY = 0;
		private int nameBoxX = 0;
		private int nameBoxWidth = 0;
		private int passwordLabelY = 0;
		private int passwordLabelX = 0;
		private int passwordBoxY = 0;
		private int passwordBoxX = 0;
		private int passwordBoxWidth  = 0;
		/**
		 * Screen mode: 0 name entry, 1 name and password entry, 2 table view, 4, 6 and 7 static
		 * messages, 3, 5 and 8 animated messages, and -1 briefly while a typed name is saved.
		 */
		public int state = 0;
		private int screenWidth = 0;
		private int screenHeight = 0;
		private int stripeOffset = 0;
		private int stripeX = 0;
		private int stripeY = 0;
		private int stripeWidth = 0;
		/**
		 * Colour of the moving stripe squares in the animated message states.
		 */
		private int highlightColor  = 0xffffff;
		/**
		 * Side of each stripe square and the stripe inset; computed in steps of five pixels from
		 * the canvas width.
		 */
		private int cellPadding = 0;
		private int tableX  = 0;
		private int tableY  = 0;
		private int tableWidth  = 0;
		private int tableHeight  = 0;
		/**
		 * Label index for the table view's left soft key: back at first, switched to the OK label
		 * once insertScore has added a row.
		 */
		private int hintLabelIndex = 0;
		
		/**
		 * Letters in keyboard row order plus a space, indexed by pressedKeyIndex when a pointer is
		 * released.
		 */
		private String keyLetters[] = new String[]{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " "};
		private int cellSize;
		/**
		 * -99 means no on-screen key is pending for pointerReleased.
		 */
		private int pressedKeyIndex = -99;
		
		private long lastKeyTime = 0;

	/**
	 * Rank returned by the service for each row, -1 until an upload succeeds.
	 */
	private int[][] ranks  = null;
	/**
	 * Position number printed beside each row; -1 hides it, and a gap or -1 in the next row makes
	 * paint draw an ellipsis row.
	 */
	private int[][] rankNumbers = null;
	/**
	 * filled marks rows holding a real score; emptyRow is its opposite as written by the
	 * constructor and insertScore, and is what the table view checks before offering send.
	 */
	private boolean[][] filled = null;
	private boolean[][] emptyRow   = null;

	/**
	 * Per-row name, password and score of each table, parallel to the arrays above.
	 */
	private String[][] names = null;
	private String[][] passwords = null;
	private int[][] scores = null;

	/**
	 * Static nickname reused as the name of the next inserted score; saved with and restored from
	 * every table's record, so after the constructor it holds the value read from the last table
	 * loaded.
	 */
	private static String selectedName = "";

	// strings
	private static int passwordLabelIndex = 1;
	/**
	 * Indices into GameMidlet.menuScreen.labels used for the edit form, the soft keys and the
	 * messages.
	 */
	private static int okLabelIndex = 2;
	private static int clearLabelIndex = 3; 
	private static int sendLabelIndex = 4;
	private static int passForUserLabelIndex = 5;
	private static int verifyingLabelIndex = 6;
	private static int connectErrorLabelIndex = 7;
	private static int wrongPassLabelIndex = 8;
	private static int sendingLabelIndex = 9;
	private static int backLabelIndex = 10; 
	/**
	 * synchLabelIndex labels the right soft key when there is no row to send, while
	 * synchroLabelIndex is the message shown in state 8.
	 */
	private static int synchLabelIndex = 11;
	private static int synchroLabelIndex = 12;

	/**
	 * Set by a left or right key in the edit states, cleared on every key press, and passed to
	 * TouchKeyboard.update on each pass of run.
	 */
	private boolean rightPressed;
	private boolean leftPressed;

	/**
	 * The hex-encoded request is appended directly after a= in this address.
	 */
	private static String serviceUrl = "http://scores.example/scoreservice.php?a=";
	/**
	 * Replies begin with one of these five-character prefixes; httpGet without listen keeps
	 * exactly five characters so validate can compare whole strings.
	 */
	private static String okPrefix = "ss:OK";
	private static String errorPrefix = "ss:ER";
	/**
	 * Record id of each table's single record, -1 until loadTable finds one or saveTable adds one.
	 */
	private int [] recordIds = null;
	
	/**
	 * Counts rows of the current table flagged filled, from 0 to 9.
	 */
	private int countFilled(){
		int filledRows=0;
		for(int i = 8; i>=0; i--)
		{
			if(filled[tableIndex][i]) filledRows++;
		}
		return filledRows;
	}
	
	/**
	 * A score enters the current table only if it is positive and either beats the last row or no
	 * row is filled yet. With the last row at 50 and three rows filled, 50 and 40 are refused and
	 * 51 qualifies; with no rows filled any score above 0 qualifies.
	 */
	public final boolean qualifies(int score)
	{
        if (scores[tableIndex][8] >= score && countFilled() >= 1	||
        		score <= 0)	return false;
        return true;
	}

	/**
	 * Sets up the table view (state 2) for five tables, loads each from its record store and lays
	 * out the edit form relative to the table area; any exception during setup is swallowed,
	 * leaving fields not yet set at their defaults.
	 */
	public GameScreen2(String gameName, Listener renderer, Font font, int leftKeyCode, int rightKeyCode, int tableX, int tableY, int tableWidth, int tableHeight, int screenWidth, int screenHeight) {
		this.setFullScreenMode(true);
		try{
		this.gameName = gameName;
		this.renderer = renderer;
		this.font = font;
		this.state = 2;
		tableCount = 5;
		
		this.tableX  = tableX;
		this.tableY  = tableY;
		this.tableWidth  = tableWidth;
		this.tableHeight  = tableHeight;
		this.screenWidth  = screenWidth;
		this.screenHeight  = screenHeight;
	    // Width of ten cells across the screen after a 10-pixel margin on each side.
	    this.cellSize = (screenWidth-2*10)/10;
		
		hintLabelIndex = backLabelIndex;
		
        // Soft key codes are stored as absolute values because keyPressed compares
        // Math.abs(keyCode) against them, so negative device codes still match.
        this.leftKeyCode = Math.abs(leftKeyCode);
		this.rightKeyCode = Math.abs(rightKeyCode);
		
		pendingChar = "";
		// Division comes first, so width 240 gives 240/50 = 4 and a padding of 20; widths under 50
		// give 0.
		cellPadding = this.getWidth()/50*5;

		// alloc ondata arrays.
		recordIds = new int[tableCount];
		ranks = new int[tableCount][9];
		rankNumbers = new int[tableCount][9];
		filled = new boolean[tableCount][9];
		emptyRow = new boolean[tableCount][9];
		names = new String[tableCount][9];
		passwords = new String[tableCount][9];
		scores = new int[tableCount][9];
		// Every row starts unfilled with rank -1, a blank name, an empty password, score 0 and
		// position number row+1, so a missing record store still yields a full table.
		for (int x = 0; x < tableCount; x++)
		{
			recordIds[x] = -1;
			for (int y = 0; y < 9; y++)
			{
				ranks[x][y] = -1;
				rankNumbers[x][y] = y+1;
				names[x][y] = " ";
				passwords[x][y] = "";
				scores[x][y] = 0;
				filled[x][y] = false;
				emptyRow[x][y] = true;
			}
		}

		// load all tables
			this.loadTable();
			// loadTable works on tableIndex, so each table is loaded by setting the index first;
			// it is set back to 0 afterwards so the view opens on the first table.
			for (int i = 1; i < tableCount; i++)
			{
				this.tableIndex = i;
				this.loadTable();
			}
		this.tableIndex = 0;
		// Font height plus 3 pixels of padding above and below.
		lineHeight = (font.getHeight() + 3*2);
		this.setNameBoxX(10);
		this.setNameLabelY(0);
		this.setPasswordBoxX(10);
		this.setPasswordLabelY(nameBoxY+lineHeight);
		
		// When the form ends above the bottom of the table area, the spare height is split in
		// thirds to spread the fields. With font height 14 and lineHeight 20 the form first ends
		// at 68; a table bottom of 200 gives diff 132 and delta 44, so the name label moves to 44
		// and the password label to 88+20+14 = 122.
		if (passwordBoxY+lineHeight < tableY+tableHeight)
		{
			int diff = (tableY+tableHeight)-(passwordBoxY+lineHeight);
			int delta = diff/3;
			this.setNameLabelY(delta);
			this.setPasswordLabelY((delta*2)+lineHeight+font.getHeight());
		}
		
		// Both boxes take three quarters of the screen width; 240 gives 180.
		nameBoxWidth = screenWidth-(screenWidth>>2);
		passwordBoxWidth = screenWidth-(screenWidth>>2);
		stripeX = cellPadding + 2;
		// The stripe lies just above the bottom edge, one cellPadding tall, inset by cellPadding
		// plus 2 on each side.
		stripeY = screenHeight - (cellPadding << 1) -2;
		stripeWidth = screenWidth - (cellPadding << 1)-4;
		TouchKeyboard.init(ScreenSize.screenWidth,font);
		
		TouchKeyboard.setTop(ScreenSize.screenHeight / 3 << 1);
		}
		catch (Exception ex){
			
		}
	}
	
	/**
	 * Redraws at once so paint can re-check the orientation.
	 */
	protected final void sizeChanged(int w,int h)
	{
		this.repaintNow();
	}

	/**
	 * Adds a qualifying score to the current table under selectedName, selects the new row and
	 * opens name entry (state 0) so it can be edited; a score that does not qualify leaves
	 * everything unchanged.
	 */
	public final void insertScore(int score) 
	{
		if (this.qualifies(score)) {
			this.setState(0);
			String password = "";
			String name = GameScreen2.selectedName;

			int index = this.findInsertRow(score);
			// With no filled rows the scan below stops at row 8 immediately, so the shift loop
			// runs zero times; the last score is then zeroed and the insert row looked up again.
			if (this.countFilled() < 1) {
				int killIdx = 0;
				for (killIdx = 8; this.filled[this.tableIndex][killIdx]; killIdx--) {
				}
				for (int i = killIdx; i < 8; i++) {
					this.ranks[this.tableIndex][i] = this.ranks[this.tableIndex][i+1];
					this.rankNumbers[this.tableIndex][i] = -1;
					this.names[this.tableIndex][i] = this.names[this.tableIndex][i+1];
					this.passwords[this.tableIndex][i] = this.passwords[this.tableIndex][i+1];
					this.scores[this.tableIndex][i] = this.scores[this.tableIndex][i+1];
					this.filled[this.tableIndex][i] = this.filled[this.tableIndex][i+1];
					this.emptyRow[this.tableIndex][i] = this.emptyRow[this.tableIndex][i+1];
				}
				this.scores[this.tableIndex][8] = 0;
				index = this.findInsertRow(score);
			}
			// Rows from index to 7 move down one place, dropping row 8, and the new row is written
			// at index. Inserting 70 into scores 90, 80, 60 gives index 2, and 60 moves to row 3.
			if (index != -1) {
				for (int i = 7; i >= index; i--) {
					this.ranks[this.tableIndex][i+1] = this.ranks[this.tableIndex][i];
					this.rankNumbers[this.tableIndex][i+1] = this.rankNumbers[this.tableIndex][i];
					this.names[this.tableIndex][i+1] = this.names[this.tableIndex][i];
					this.passwords[this.tableIndex][i+1] = this.passwords[this.tableIndex][i];
					this.scores[this.tableIndex][i+1] = this.scores[this.tableIndex][i];
					this.filled[this.tableIndex][i+1] = this.filled[this.tableIndex][i];
					this.emptyRow[this.tableIndex][i+1] = this.emptyRow[this.tableIndex][i];
				}
				this.ranks[this.tableIndex][index] = -1;
				this.rankNumbers[this.tableIndex][index] = index+1;
				this.names[this.tableIndex][index] = name;
				this.passwords[this.tableIndex][index] = password;
				this.scores[this.tableIndex][index] = score;
				this.filled[this.tableIndex][index] = true;
				this.emptyRow[this.tableIndex][index] = false;
				this.selectedRow = index;
				// Renumbering gives every row 0 to 7 its number row+1, and row 8 gets -1 when it
				// is filled, which hides its number and makes paint show row 7 as an ellipsis, or
				// 9 when it is not; the local flag is still false when row 8 is checked, since
				// that is the first pass.
				boolean filled = false;
				for (int i = 8; i >= 0; i--) {
					if(i >= 8 && !filled && this.filled[this.tableIndex][i]) {
						this.rankNumbers[this.tableIndex][i] = -1;
					} else {
						this.rankNumbers[this.tableIndex][i] = i+1;
					}
					if (!this.filled[this.tableIndex][i]) {
						filled = true;
					}
				}
			}
			// nastav editaciu
			this.setEdit(this.names[this.tableIndex][this.selectedRow], this.passwords[this.tableIndex][this.selectedRow], 0);
			// The table view's left soft key now shows the OK label instead of back.
			this.hintLabelIndex = okLabelIndex;
		}
	}
	
	/**
	 * Queues a repaint and blocks until it is done, so callers see the screen updated before they
	 * continue.
	 */
	public final void repaintNow()
	{
		this.repaint();
		this.serviceRepaints();
		
     }
     
	
	/**
	 * Draws the screen for the current state in portrait; in landscape it draws only a warning
	 * image on black. Crossing between the two calls hideNotify or showNotify once, stopping or
	 * restarting the animation thread.
	 */
	public final void paint(Graphics g) {
		if(this.getWidth() > this.getHeight()){
			if(!landscape){
				this.hideNotify();
			}
			landscape = true;
		}else{
			if(landscape){
				this.showNotify();
			}
			landscape = false;
		}
		if(!landscape){
			switch (state) {
		case 0: // fall thru
		case 1: {
		// print main form
		this.renderer.drawBackground(g);
		g.setFont(font);
        boolean focusedName = editField == 0;
        g.setColor(GameMidlet.highlightColor);
		g.drawString(GameMidlet.menuScreen.labels[0], nameLabelX, nameLabelY, Graphics.TOP | Graphics.LEFT);
		// name box
		this.renderer.drawBox(g, nameBoxX, nameBoxY, nameBoxWidth, lineHeight);
		// text in box
		g.drawString(nameInput.toString(), nameBoxX+3, nameBoxY+3, Graphics.TOP | Graphics.LEFT);
	   // The caret is drawn after the text only for the focused field and only in the blink phase
	   // toggled by run.
	   if (focusedName && cursorOn) {
		// caret
		int caretX = nameBoxX + 3 + font.stringWidth(nameInput.toString());
		g.drawLine(caretX, nameBoxY+3, caretX, nameBoxY+3+font.getHeight());
	       }
		   // State 1 adds the password label, box and caret below the name field.
		   if (state == 1) {
			// print main form
			g.setFont(font);
            boolean focusedPassword = editField == 1;
            g.setColor(GameMidlet.highlightColor);
			g.drawString(GameMidlet.menuScreen.labels[passwordLabelIndex], passwordLabelX, passwordLabelY, Graphics.TOP | Graphics.LEFT);
			// password box
			this.renderer.drawBox(g, passwordBoxX, passwordBoxY, passwordBoxWidth, lineHeight);
			// text in box
			g.drawString(passwordInput.toString(), passwordBoxX + 3, passwordBoxY + 3, Graphics.TOP | Graphics.LEFT);
			if (focusedPassword && cursorOn) {
			// caret
				int caretX = passwordBoxX + 3 + font.stringWidth(passwordInput.toString());
				g.drawLine(caretX, passwordBoxY+3, caretX, passwordBoxY+3+font.getHeight());
			}
		}
		this.renderer.drawLeftSoftkey(g, GameMidlet.menuScreen.labels[okLabelIndex]);
		// The right soft key reads back while the caret is at 0, where keyPressed leaves the form,
		// and clear otherwise, where it deletes.
		this.renderer.drawRightSoftkey(g, GameMidlet.menuScreen.labels[this.caretPos == 0 ? backLabelIndex : clearLabelIndex]);
		TouchKeyboard.paint(g);
		break;
		}
		case 2: {
			this.renderer.drawBackground(g);
			System.out.println("kreslim score table");
			int w = tableWidth;
			// Each row is the font height plus 3 pixels above and below; the rank column fits
			// three digits with the same padding.
			int h = 3 + font.getHeight() + 3;
			int rankColWidth = 3 + font.stringWidth("999") + 3;
			
			int ofsY = 0;
			// If the selected row would end below the table area, the content shifts up by the
			// overflow, so ofsY is zero or negative. With h 20, tableHeight 120 and selectedRow 7,
			// 160 exceeds 120 and ofsY is -40.
			if (h*(selectedRow+1) > tableHeight)
			{
				ofsY += tableHeight - h*(selectedRow+1);
			}
			
			if(ofsY>0)
			{
				System.out.println("sipkaaa");
			}
			
			g.translate(tableX, tableY+ofsY);
			g.setFont(font);
            // In the translated coordinates y = -ofsY is the table's top, so the clip stays on the
            // table area while rows scroll under it.
            g.setClip(0, -ofsY, tableWidth, tableHeight);
			boolean skipped = false;
			boolean skipSelected = false;
			int scoreRight = w-3-3;
			for (int i = 0; i < 9; i++)
			{
				int y = h*i;
				// A row is drawn in full when an ellipsis was already drawn, when it is the last
				// row, or when the next row has a number no more than one above this one.
				// Otherwise, for example when row 8 has number -1, this row becomes an ellipsis
				// row and every later row is drawn in full.
				if (skipped || i >= 8 || this.rankNumbers[this.tableIndex][i+1] != -1 && this.rankNumbers[this.tableIndex][i+1] <= this.rankNumbers[this.tableIndex][i]+1)
				{
					this.renderer.drawRow(g, h*i, w, h, i==selectedRow);
					{
						String scoreInt = String.valueOf(this.scores[this.tableIndex][i]);
						int scoreOffset = font.stringWidth(scoreInt);
						
						if (this.rankNumbers[this.tableIndex][i] != -1)
						{
							g.drawString(String.valueOf(this.rankNumbers[this.tableIndex][i]), rankColWidth-3, y+3, Graphics.TOP|Graphics.RIGHT);
						}
						
						String orig = this.names[this.tableIndex][i];
						// Name space lies between the rank column and the right-aligned score.
						int nameWidth = scoreRight - scoreOffset - rankColWidth;
						int len = orig.length();
						String name = null;
						// longest prefix (with "..." when cut) that fits
						for (int cut = 0; cut < len; cut++)
						{
							String candidate = orig.substring(0, len - cut);
							if (cut > 0)
							{
								candidate = candidate.concat("...");
							}
							if (font.stringWidth(candidate) < nameWidth)
							{
								name = candidate;
								break;
							}
						}
						// If even one character plus "..." is too wide, up to three raw characters
						// are shown instead; an empty name gives an empty string.
						if (name == null)
						{
							name = orig.substring(0, len < 3 ? len : 3);
						}
						
						g.drawString(name, rankColWidth, y+3, Graphics.TOP|Graphics.LEFT);
						g.drawString(scoreInt, scoreRight, y+3, Graphics.TOP|Graphics.RIGHT);
						
					}
				} else
				{
					this.renderer.drawRow(g, y, w, h, i==selectedRow);
					g.drawString("...", rankColWidth, y+3, Graphics.TOP|Graphics.LEFT);
					skipped = true;
					// Remembers whether the selected row is the ellipsis row, so the right soft
					// key below offers synch instead of send.
					skipSelected = i == selectedRow;
				}
				
			}
			// Undoes the translation exactly, including the scroll offset, before soft keys are
			// drawn in screen coordinates.
			g.translate(-tableX, -tableY-ofsY);
			g.setClip(0, 0, screenWidth, screenHeight);
			this.renderer.drawLeftSoftkey(g, GameMidlet.menuScreen.labels[hintLabelIndex]);
			// The right soft key appears only when the menu screen's hasIntroSplash flag is set;
			// keyPressed checks the same flag before acting on that key.
			if(GameMidlet.menuScreen.hasIntroSplash){
				if (!this.emptyRow[this.tableIndex][this.selectedRow] && !skipSelected)
				{
					this.renderer.drawRightSoftkey(g, GameMidlet.menuScreen.labels[sendLabelIndex]);
				}
				else
				{
					this.renderer.drawRightSoftkey(g, GameMidlet.menuScreen.labels[synchLabelIndex]);
				}
			}				
			break;
		}
		case 3: // fall thru
		case 5: // fall thru
		case 8: {
			this.renderer.drawBackground(g);
			this.drawMessage(g);
			// stripes
			g.setClip(this.stripeX, this.stripeY, this.stripeWidth, cellPadding);
			boolean draw = true;
			g.setColor(this.highlightColor);
			// Squares of side cellPadding alternate drawn and skipped; run shifts them right one
			// pixel per pass and wraps at 2*cellPadding, one full on-off period, so the motion
			// repeats seamlessly.
			for (int i = 0; i <= this.screenWidth/cellPadding; i++) {
				if (draw) {
					g.fillRect((i*cellPadding) + this.stripeOffset, this.stripeY, this.cellPadding, this.cellPadding);
				}
				draw = draw == false;
			}
			break;
		}
		case 4: // fall thru
		case 6: // fall thru
		case 7: {
			this.renderer.drawBackground(g);
			this.drawMessage(g);
			break;
		}
		}
		
				}else{
					// The warning image is loaded on first use into a field of the menu screen and
					// reused; on failure only the exception is logged and a black screen is drawn.
					if(	GameMidlet.menuScreen.landscapeWarningImage == null)
					{
						try
						{
							GameMidlet.menuScreen.landscapeWarningImage = Image.createImage("/warning_landscape.png");
						}
						catch (IOException ex)
						{
							GameScreen.logMessage("Exception :"+ex);
						}
					}
					
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
					
					g.setColor(16777215);
					if(GameMidlet.menuScreen.landscapeWarningImage!=null)
					{
						// Subtraction binds tighter than the shift, so each coordinate is half the
						// free space, centring the image.
						g.drawImage(GameMidlet.menuScreen.landscapeWarningImage, getWidth()-GameMidlet.menuScreen.landscapeWarningImage.getWidth() >> 1, getHeight()-GameMidlet.menuScreen.landscapeWarningImage.getHeight() >> 1, 0);
					}
				}
			}
	/**
	 * Draws the message lines centred horizontally and as a block vertically; lines must already
	 * be set by setState. With 3 lines of height 14 on a 320-pixel screen, drawing starts at
	 * 160-21 = 139.
	 */
	private void drawMessage(Graphics g) {
System.out.println(",pppsls"+state);
 int y = (this.screenHeight>>1) - (lines.size()*font.getHeight()>>1);
 g.setColor(GameMidlet.highlightColor);
 for (int i = 0; i < lines.size(); i++) {
 g.drawString((String)lines.elementAt(i), this.screenWidth>>1, y, Graphics.TOP|Graphics.HCENTER);
y += font.getHeight();
	
	        }
	    }

		/**
		 * Keeps the box one font height below its label; the password setter does the same.
		 */
		public final void setNameLabelY(int y) {
			this.nameLabelY = y;
			this.nameBoxY = y + this.font.getHeight();
		}

		/**
		 * Label text is indented 3 pixels from the box edge, matching the 3-pixel text inset used
		 * in paint.
		 */
		public final void setNameBoxX(int x) {
			this.nameBoxX = x;
			this.nameLabelX = x+3;
		}

		public final void setPasswordLabelY(int y) {
			this.passwordLabelY = y;
			this.passwordBoxY = y + this.font.getHeight();
		}

		public final void setPasswordBoxX(int x) {
			this.passwordBoxX = x;
			this.passwordLabelX = x+3;
		}

		/**
		 * Dispatches a key by state: edit keys in 0 and 1, row and table navigation and upload in
		 * 2, and a single right soft key action that leaves each of the message states 4, 6 and 7;
		 * states 3, 5 and 8 ignore keys.
		 */
		protected final void keyPressed(int keyCode) {
			rightPressed = false;
			// Both flags are cleared first, so a left or right flag stays set only until the next
			// key press.
			leftPressed = false;
			switch (this.state) {
				case 0:    // fall thru
				case 1: {
					this.lastKeyTime = 0;
					if (this.lastKeyTime+500 < System.currentTimeMillis()) {
						// 9999 matches no game action, so soft keys, which skip getGameAction,
						// reach only the explicit soft key tests.
						int code_ = 9999;
						if (Math.abs(keyCode) != leftKeyCode && Math.abs(keyCode) != rightKeyCode)
						{
							code_ = this.getGameAction(keyCode);
						}
						// The right soft key with nothing typed leaves the form for the table
						// view; otherwise it deletes the character before the caret in the focused
						// field.
						if (this.caretPos == 0 && Math.abs(keyCode) == rightKeyCode)
						{
							this.setState(2);
							repaintNow();
						} else {
							if (Math.abs(keyCode) == rightKeyCode) {
								switch (this.editField) {
									case 0: {
										if (this.caretPos > 0)
										{
											this.caretPos--;
											nameInput.deleteCharAt(this.caretPos);
										}
										break;
									}
									case 1: {
										if (this.caretPos > 0)
										{
											this.caretPos--;
											passwordInput.deleteCharAt(this.caretPos);
										}
										break;
									}
								}
							} else if (code_ == Canvas.RIGHT || Math.abs(keyCode) == Canvas.KEY_NUM6) {
								rightPressed = true;
							} else if (code_ == Canvas.LEFT || Math.abs(keyCode) == Canvas.KEY_NUM4) {
								leftPressed = true;
							} else if (code_ == Canvas.FIRE || Math.abs(keyCode) == Canvas.KEY_NUM5) {
								// Select types the character TouchKeyboard currently points at
								// into the focused field.
								pendingChar = TouchKeyboard.currentChar();
								typeChar(this.editField, true);
							} else if (code_ == Canvas.DOWN || Math.abs(keyCode) == Canvas.KEY_NUM8) {
								// Down and up switch focus between the name and password fields
								// only in state 1; setEdit keeps both texts and moves the caret to
								// the end of the newly focused one.
								if (this.state == 1 && this.editField == 0)
								{
									setEdit(this.nameInput.toString(), this.passwordInput.toString(), 1);
								}
							} else if (code_ == Canvas.UP || Math.abs(keyCode) == Canvas.KEY_NUM2) {
								if (this.state == 1 && this.editField == 1)
								{
									setEdit(this.nameInput.toString(), passwordInput.toString(), 0);
								}
							} else if (Math.abs(keyCode) == leftKeyCode) {
								if (this.state == 1) {	// show preview
									// The row's stored name, not the typed one, becomes
									// selectedName before the upload starts.
									this.selectedName = this.names[this.tableIndex][this.selectedRow];
									this.startUpload();
								} else {				// save and return
									// State -1 matches no case in paint, run or this method while
									// the typed name is stored and the table saved; setState(2)
									// then clears the caret thread and returns to the table.
									this.state = -1;
									this.names[this.tableIndex][this.selectedRow] = this.nameInput.toString();
									this.selectedName = this.names[this.tableIndex][this.selectedRow];
									this.saveTable();
									this.setState(2);
									this.repaintNow();
								}
							}
						}
					}
					this.repaintNow();
					this.lastKeyTime = System.currentTimeMillis();
	                   // TouchKeyboard is told of each key down after the edit; keyReleased
	                   // reports the matching key up.
	                   TouchKeyboard.keyDown();
					this.repaintNow();
					this.lastKeyTime = System.currentTimeMillis();
					break;
				}
				case 2: {
					int code_ = 9999;
					if (Math.abs(keyCode) != leftKeyCode && Math.abs(keyCode) != rightKeyCode)
					{
						code_ = this.getGameAction(keyCode);
					}
					if (Math.abs(keyCode) == rightKeyCode)
					{
						if(GameMidlet.menuScreen.hasIntroSplash){
						
						boolean last = false;
						// last marks a numbered row whose next row has number -1, the row that
						// paint shows as an ellipsis.
						if (this.selectedRow < 8 && this.rankNumbers[this.tableIndex][this.selectedRow] != -1 && this.rankNumbers[this.tableIndex][this.selectedRow+1] == -1)
						{
							last = true;
						}
						
						if (!this.emptyRow[this.tableIndex][this.selectedRow] && !last)
						{
							// A row with no password borrows the one stored on other filled rows
							// with the same name in this table. If those rows disagree, or none
							// has one, the screen asks for a password (state 4) instead of
							// uploading.
							if (this.passwords[this.tableIndex][this.selectedRow].equals(""))
							{
								// look up the password already stored for this nick
								String scan = this.names[this.tableIndex][this.selectedRow];
								String pw = null;
								for (int i = 0; i < 9; i++)
								{
									if (this.filled[this.tableIndex][i] && this.names[this.tableIndex][i].equals(scan) && !this.passwords[this.tableIndex][i].equals(""))
									{
										if (pw != null && !pw.equals(this.passwords[this.tableIndex][i]))
										{
											pw = null;
											break;
										}
										pw = this.passwords[this.tableIndex][i];
									}
								}
								
								if (pw == null || pw.equals("")) {
									// no pw yet?
									this.setState(4);
									this.repaintNow();
									return;
								}
								this.passwords[this.tableIndex][this.selectedRow] = pw;
							}
							// The upload works from the edit buffers, so they are loaded from the
							// row first.
							nameInput = new StringBuffer(this.names[this.tableIndex][this.selectedRow]);
							passwordInput = new StringBuffer(this.passwords[this.tableIndex][this.selectedRow]);
							this.startUpload();
							return;
						}
						// An empty or ellipsis row triggers a synch: the text renderer's font is
						// set, the synch message (state 8) starts animating and the upload is
						// started with it.
						GameMidlet.menuScreen.textRenderer.repaintNow();
						GameMidlet.menuScreen.textRenderer.font = GameScreen.font;
						setState(8);
						this.startUpload();
						this.repaintNow();
						return;
						}
						break;
					}
					// The left soft key hands control back through the renderer's onBack.
					if (Math.abs(keyCode) == leftKeyCode)
					{
						System.out.println("BEHEHEHEHEHEHEHE");
						this.renderer.onBack();
						return;
					}
					// Navigation here compares raw key codes for the digit keys, unlike the edit
					// states; rows clamp to 0..8 and tables to 0..tableCount-1.
					if (code_ == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
					{
						if (this.selectedRow < 8)
						{
							this.selectedRow++;
							repaintNow();
						}
					} else
						if (code_ == Canvas.UP || keyCode == Canvas.KEY_NUM2)
						{
							if (this.selectedRow > 0)
							{
								this.selectedRow--;
								repaintNow();
							}
						} else
							if (code_ == Canvas.LEFT)
							{
								if (this.tableIndex > 0)
								{
									this.tableIndex--;
									repaintNow();
								}
							} else
								if (code_ == Canvas.RIGHT)
								{
									if (this.tableIndex < this.tableCount-1)
									{
										this.tableIndex++;
										repaintNow();
									}
								}
					break;
				}
				// The right soft key on the password prompt opens the form with both fields and
				// focuses the password.
				case 4: {
					if (Math.abs(keyCode) == rightKeyCode)
					{
						this.setState(1);
						this.setEdit(this.names[this.tableIndex][this.selectedRow], this.passwords[this.tableIndex][this.selectedRow], 1);
						this.repaintNow();
					}
					break;
				}
				case 6: {
					if (Math.abs(keyCode) == rightKeyCode)
					{
						this.setState(2);
						this.repaintNow();
					}
					break;
				}
				// From the wrong-password message the right soft key goes back to the password
				// prompt.
				case 7: {
					if (Math.abs(keyCode) == rightKeyCode)
					{
						this.setState(4);
						this.repaintNow();
					}
					break;
				}
			}
		}

		/**
		 * Replaces both buffers with copies of the given texts and focuses field 0 (name) or 1
		 * (password), putting the caret at the end of that field's text.
		 */
		private void setEdit(String name, String password, int field) 
		{
			nameInput = new StringBuffer(name);
			passwordInput = new StringBuffer(password);
			editField = field;
			if (editField == 0)
			{
				caretPos = nameInput.length();
			} else {
				caretPos = passwordInput.length();
			}
		}

		/**
		 * Creates a ScoreUploader for this screen and starts it; the caller returns at once
		 * without waiting.
		 */
		private void startUpload() {
			ScoreUploader ne = new ScoreUploader(this);
			ne.start();
			return;
		}

		/**
		 * Types pendingChar into the field: while the caret counts fewer than 8 it advances and
		 * appends; at 8 it overwrites the eighth character instead, so each field holds at most
		 * eight. With caretPos 8, typing X replaces position 7.
		 */
		private void typeChar(int field, boolean increment) {
			if (this.caretPos < 8)
			{
				this.caretPos++;
			} else { // disallow typing over end
				increment = false;
			}
			switch (field) {
				case 0: {
					if (increment)
					{
						nameInput.append(pendingChar.charAt(0));
					} else {
						// A failed overwrite in the name field only prints diagnostics and leaves
						// the text unchanged.
						try {
							nameInput.setCharAt(this.caretPos-1, pendingChar.charAt(0));
						} catch (Exception ex) {
							
							System.out.println("prepisujeme znak");
							System.out.println("activeCharIndex: "+this.caretPos);
							System.out.println("charOffsetIndex: "+0);
						}
					}
					break;
				}
				case 1: {
					if (increment)
					{
						passwordInput.append(pendingChar.charAt(0));
					} else {
						passwordInput.setCharAt(this.caretPos-1, pendingChar.charAt(0));
					}
					break;
				}
			}
		}

		/**
		 * Repaints on every pass, toggles the caret every 20 ms in the edit states, advances the
		 * stripes every 100 ms in the animated message states, and forwards the left and right
		 * flags to TouchKeyboard. The loop ends once setState or hideNotify replaces or clears the
		 * thread field.
		 */
		public final void run() {
			while (this.thread == Thread.currentThread()) {
				Thread.yield();
				this.repaintNow();
				switch (state) {
					case 0:
					case 1: {
						cursorOn = !cursorOn;
						try { Thread.sleep(20); } catch (Exception e) { }
						break;
					}
					case 3: // fall thru
					case 5: // fall thru
					case 8: {
						stripeOffset++;
						if (stripeOffset == cellPadding << 1) {
							stripeOffset = 0;
						}
						try { Thread.sleep(100); } catch (Exception e) { }
						break;
					}
				}
				TouchKeyboard.update(leftPressed,rightPressed);
			}
		}

		/**
		 * Stops the run loop when the screen is hidden, except in state 3, where the animation
		 * keeps its thread.
		 */
		protected final void hideNotify() {
			if (this.state==3)
			{
				return;
				
			}
			this.thread = null;
		}

		/**
		 * Re-enters the current state on show, which rebuilds its message and starts a fresh
		 * thread where the state needs one; state 3 is left as is since its thread was never
		 * stopped.
		 */
		protected final void showNotify() {
			if (this.state == 3)
			{
				return;
				
			}
			this.setState(this.state);
		}

		/**
		 * Sets the state and its side effects: 0, 1, 3, 5 and 8 start a new run thread, and the
		 * previous loop ends because the field no longer holds it; 2, 4, 6, 7 and any other value
		 * clear the field. Messages are wrapped to three quarters of the screen width less 10,
		 * which is 170 on a 240-pixel screen, while state 8 shows its label unwrapped.
		 */
		private void setState(int newState) {
			this.state = newState;
			switch (this.state) {
				case 0:
				case 1:
					thread = new Thread(this);
					thread.start();
					return;
				case 3:
					lines = wrapLines(GameMidlet.menuScreen.labels[verifyingLabelIndex].toCharArray(), font, screenWidth-(screenWidth>>2)-10);
					thread = new Thread(this);
					thread.start();
					return;
				case 4:
					lines = wrapLines(GameMidlet.menuScreen.labels[passForUserLabelIndex].toCharArray(), font, screenWidth-(screenWidth>>2)-10);
					break;
				case 5:
					lines = wrapLines(GameMidlet.menuScreen.labels[sendingLabelIndex].toCharArray(), font, screenWidth-(screenWidth>>2)-10);
					thread = new Thread(this);
					thread.start();
					return;
				case 6:
					lines = wrapLines(GameMidlet.menuScreen.labels[connectErrorLabelIndex].toCharArray(), font, screenWidth-(screenWidth>>2)-10);
					break;
				case 7:
					lines = wrapLines(GameMidlet.menuScreen.labels[wrongPassLabelIndex].toCharArray(), font, screenWidth-(screenWidth>>2)-10);
					break;
				case 8:
					lines = new Vector();
					lines.addElement(GameMidlet.menuScreen.labels[synchroLabelIndex]);
					thread = new Thread(this);
					thread.start();
					return;
				default:
					break;
			}
			thread = null;
		}

		/**
		 * Breaks text at spaces and newlines into lines narrower than maxWidth. At each break
		 * character it measures from the line start; if that fits, a space becomes the last break
		 * point and a newline ends the line, otherwise the line is cut at the last remembered
		 * space. "AB CD EF" with 10-pixel characters and maxWidth 45 gives "AB", then the 50-wide
		 * tail "CD EF" is split into "CD" and "EF".
		 */
		private static Vector wrapLines(char[] str, Font f, int maxWidth) {
			Vector result = new Vector();
			int lineStartOffset = 0;
			int index = 0;
			int lastSpaceOffset = index;
			int len = str.length;
			
			while (index < len) {
				if (str[index] != ' ' && str[index] != '\n') {
					index++;
					continue;
				}
				
				if (f.charsWidth(str, lineStartOffset, index-lineStartOffset) < maxWidth) {
					// with space still fits
					if (str[index] != '\n') {
						lastSpaceOffset = index;
						index++;
					} else {
						result.addElement(new String(str, lineStartOffset, index-lineStartOffset));
						index++;
						lastSpaceOffset = lineStartOffset = index;
					}
				} else {
					// with space doesn't fit anymore
					result.addElement(new String(str, lineStartOffset, lastSpaceOffset-lineStartOffset));
					lineStartOffset = lastSpaceOffset+1;
					lastSpaceOffset = index;
					// When a newline did not fit, index is stepped back and forward again so the
					// same newline is tested once more against the new line start.
					if (str[index] == '\n') {
						index--;
					}
					index++;
				}
			}
			
			// The tail is split at most once, at the last remembered space; the second part is not
			// measured again.
			if (lineStartOffset < len) {
				if (f.charsWidth(str, lineStartOffset, str.length-lineStartOffset) < maxWidth) {
					result.addElement(new String(str, lineStartOffset, len-lineStartOffset));
				} else {
					result.addElement(new String(str, lineStartOffset, lastSpaceOffset-lineStartOffset));
					result.addElement(new String(str, lastSpaceOffset+1, str.length-lastSpaceOffset-1));
				}
			}
			
			return result;
		}

		/**
		 * Sends one row of the current table as add,name,password,game,score and returns -1 on a
		 * failed request or error reply, 0 on an OK reply, and 1 for any other reply. Tables after
		 * the first append their 1-based number to the game name, so table index 2 sends the game
		 * name followed by 3. On OK the text after the prefix is parsed as the row's server rank;
		 * a parse failure is ignored and still returns 0.
		 */
		private int uploadRow(int index) {
			String url = "add,"+this.names[this.tableIndex][index]+","+this.passwords[this.tableIndex][index]+",";
			url = url + gameName + (this.tableIndex > 0 ? String.valueOf(this.tableIndex+1) : "")+",";
			url = url + String.valueOf(this.scores[this.tableIndex][index]);
			
			char[] payload = url.toCharArray();
			payload = xorScramble(payload);
			url = serviceUrl + toHex(payload);
			
			String response;
			
			response = httpGet(url, true);
			if (response == null || response.startsWith(errorPrefix))
			{
				// error
				return -1;
			} else if (response.startsWith(okPrefix))
			{
				try
				{
					this.ranks[this.tableIndex][index] = Integer.parseInt(response.substring(okPrefix.length()));
				}
				catch (Exception ex) { }
				// update raw rank
				return 0;
			}
			return 1;
		}

		/**
		 * XORs each char with the previous original char, the first with the array length, in
		 * place, and returns the same array. For "ab", 0x61^2 = 0x63 and 0x62^0x61 = 0x03.
		 */
		private static char[] xorScramble(char[] dataChars) {
			char ch = (char)dataChars.length;
			
			for (int i = 0; i < dataChars.length; i++) {
				char temp = dataChars[i];
				dataChars[i] = (char)(dataChars[i]^ch);
				ch = temp;
			}
			
			return dataChars;
		}

		/**
		 * Prefixes 0x and writes two uppercase hex digits per char, taken from its low eight bits;
		 * higher bits are dropped. The chars 0x63 and 0x03 become 0x6303.
		 */
		private static String toHex(char[] dataChars) {
			String result = "0x";
			for (int i = 0; i < dataChars.length; i++) {
				byte b = (byte)((dataChars[i]>>4) & 0xF);
				if (b < 10)
				{
					result += (char)('0' + b);
				} else {
					result += (char)('A' + (b-10));
				}
				b = (byte)(dataChars[i] & 0xF);
				if (b < 10)
				{
					result += (char)('0' + b);
				} else {
					result += (char)('A' + (b-10));
				}
			}
			return result;
		}

		/**
		 * Returns the first row whose score is strictly lower, or -1 when every row is equal or
		 * higher, so a tie goes below the existing score. Scores 90, 80, 80, 0 and a new 80 give
		 * row 3.
		 */
		private int findInsertRow(int score) 
		{
			for (int i = 0; i < 9; i++) {
				if (score > this.scores[this.tableIndex][i]) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Performs a GET and returns the whole body when listen is true, or only its first five
		 * characters otherwise; any exception while opening or reading yields null, and the stream
		 * and connection are closed in every case.
		 */
		private static String httpGet(String addr, boolean listen) {
			StringBuffer response = new StringBuffer();
			HttpConnection c = null;
			InputStream is = null;
			try {
				c = (HttpConnection)Connector.open(addr);
				if (c == null) throw new Exception();
				c.setRequestMethod(HttpConnection.GET);
				is = c.openInputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					// without listen only the status prefix is kept
					if (response.length() < 5 || listen)
					{
						response.append((char)ch);
					}
				}
				Thread.yield();
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (is != null) is.close();
					if (c != null) c.close();
				} catch (IOException e) {
				}
			}
			
			return response.toString();
		}

		/**
		 * Reads the current table's first record: nine rows, each as rank, position number, name,
		 * password, score, filled and emptyRow in that order, followed by selectedName, an order
		 * that must match saveTable. If the store is missing or the data runs short, saveTable
		 * writes the rows as they now stand in memory, which after construction are the defaults.
		 */
		private void loadTable() {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore("HS"+this.tableIndex, false);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				this.recordIds[this.tableIndex] = re.nextRecordId();
				byte[] raw = rs.getRecord(this.recordIds[this.tableIndex]);
				DataInputStream buff = new DataInputStream(new ByteArrayInputStream(raw));
				for (int i = 0; i < 9; i++) {
					this.ranks[this.tableIndex][i] = buff.readInt();
					this.rankNumbers[this.tableIndex][i] = buff.readInt();
					this.names[this.tableIndex][i] = buff.readUTF();
					this.passwords[this.tableIndex][i] = buff.readUTF();
					this.scores[this.tableIndex][i] = buff.readInt();
					this.filled[this.tableIndex][i] = buff.readBoolean();
					this.emptyRow[this.tableIndex][i] = buff.readBoolean();
				}
				GameScreen2.selectedName = buff.readUTF();
				rs.closeRecordStore();
			} catch (Exception ex) {
				saveTable();
			} finally {
				try { rs.closeRecordStore(); } catch (Throwable t) {}
			}
		}

		/**
		 * Serialises the current table in loadTable's order into one record, adding it and keeping
		 * its id the first time and replacing it afterwards; errors are ignored.
		 */
		public final void saveTable() {
			RecordStore rs = null;
			
			try {
				// open the record store, create if it does not exist
				rs = RecordStore.openRecordStore("HS"+this.tableIndex, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (int i = 0; i < 9; i++) {
					dos.writeInt(this.ranks[this.tableIndex][i]);
					dos.writeInt(this.rankNumbers[this.tableIndex][i]);
					dos.writeUTF(this.names[this.tableIndex][i]);
					dos.writeUTF(this.passwords[this.tableIndex][i]);
					dos.writeInt(this.scores[this.tableIndex][i]);				
					dos.writeBoolean(this.filled[this.tableIndex][i]);
					dos.writeBoolean(this.emptyRow[this.tableIndex][i]);
				}
				dos.writeUTF(GameScreen2.selectedName);
				if (this.recordIds[this.tableIndex] == -1) {
					// record does not exist, so it is created and id gets assigned
					this.recordIds[this.tableIndex] = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
				} else {                
					// replace the contents of the record
					rs.setRecord(this.recordIds[this.tableIndex], baos.toByteArray(), 0, baos.toByteArray().length);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			} finally {
				try { rs.closeRecordStore(); } catch (Throwable t) {}
			}
		}

		/**
		 * Pairs with the keyDown call in keyPressed.
		 */
		protected final void keyReleased(int keyCode)
		{
			TouchKeyboard.keyUp();
		}


		/**
		 * Types the on-screen letter at pressedKeyIndex, if one is pending, then resets it to -99
		 * and reports a key up to TouchKeyboard.
		 */
		protected final void pointerReleased(int x, int y)
		{
			if (pressedKeyIndex != -99) {
				pendingChar = keyLetters[pressedKeyIndex];
				typeChar(this.editField, true);
	                       pressedKeyIndex=-99;
			}
			TouchKeyboard.keyUp();
		}

		/**
		 * Maps touches to key presses. The bottom band, two line heights tall, holds the soft
		 * keys: a touch left of the SEND label width plus cameraOffset acts as the left soft key,
		 * one within the SYNCH label width plus labelPadding of the right edge acts as the right
		 * soft key. Above the band, states 0, 1 and 4 split the width in thirds into keys 4, 5 and
		 * 6, so on a 240-pixel screen x below 80 is 4 and x above 160 is 6; the table view maps
		 * the upper half to 2 and the lower half to 8.
		 */
		protected final void pointerPressed(int x, int y)
		{
			if(y > ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 1)) 
			{
				//send
				String s = GameScreen.stringTable.getString("SEND");
				String s2 = GameScreen.stringTable.getString("SYNCH");
				if (s != null && (y > ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 1)) && (x < ( GameScreen.fontRegular.measureWidth(s) + GameScreen.cameraOffset))){
					this.keyPressed(leftKeyCode);
				}
					
				if (s2 != null && (y > ScreenSize.screenHeight - (GameScreen.fontRegular.getLineHeight() << 1)) && (x > (ScreenSize.screenWidth - (GameScreen.fontRegular.measureWidth(s2) + GameScreen.labelPadding)))){
					this.keyPressed(rightKeyCode);
				}

			}	                        
			else
			{
				switch(state) 
				{
					case 0:
					case 1:
					case 4:
					{
						if (x < (ScreenSize.screenWidth/3)) {
							this.keyPressed(Canvas.KEY_NUM4);
						}
						else if (x > (ScreenSize.screenWidth/3)*2) {
							this.keyPressed(Canvas.KEY_NUM6);
						}
						else {
							this.keyPressed(Canvas.KEY_NUM5);
						}
						break;					
					}
					case 2:
					{
						if (y < ScreenSize.screenHeight/2)
						this.keyPressed(Canvas.KEY_NUM2);
						else
						this.keyPressed(Canvas.KEY_NUM8);
						break;
					}
				}
			}
		}

		/**
		 * These package-level helpers pass straight through to setState, the edit buffers, the row
		 * arrays and uploadRow, returning the live buffers and arrays, so changes made through
		 * them affect this screen.
		 */
		static void applyState(GameScreen2 screen, int state) {
			screen.setState(state);
		}

		static StringBuffer nameInputOf(GameScreen2 screen) {
			return screen.nameInput;
		}

		static StringBuffer passwordInputOf(GameScreen2 screen) {
			return screen.passwordInput;
		}

		/**
		 * Sends valid,oldName,pw through the same scramble and hex encoding and returns -1 when
		 * the request fails, 0 when the five-character reply is exactly the OK prefix, and 1
		 * otherwise.
		 */
		static int validate(GameScreen2 screen, String oldName, String pw) {
			// Create url
			String url = "valid,"+oldName+","+pw;
			// obscure url
			char[] p = url.toCharArray();
			p = xorScramble(p);
			url = serviceUrl + toHex(p);
			
			String resp = httpGet(url, false);
			if (resp == null) return -1;
			if (resp.equals(okPrefix)) return 0; else return 1;
		}

		static String[][] namesOf(GameScreen2 screen) {
			return screen.names;
		}

		static String[][] passwordsOf(GameScreen2 screen) {
			return screen.passwords;
		}

		static int uploadRowOf(GameScreen2 screen, int index) {
			return screen.uploadRow(index);
		}

		static boolean[][] emptyRowsOf(GameScreen2 screen) {
			return screen.emptyRow;
		}
		
	}
