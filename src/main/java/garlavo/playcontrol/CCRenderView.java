/*
 * Parses caption text into on-screen lines and draws them as white text on black boxes over a
 * video area. renderCC rewrites the shared mContent state from a newline-separated caption string,
 * then invalidates, so the next onDraw paints whatever was parsed last. onSizeChanged rescales the
 * font so 32 characters span the padding fraction of the width. onMeasure fits the view to the
 * video aspect ratio once onVideoSizeChanged has supplied a size. In roll-up mode lines stack
 * downward from one starting row; otherwise each line sits at its own row.
 */
package garlavo.playcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class CCRenderView extends View {
	
	private Paint mTextPaint = null;
	private Paint mBackPaint = null;
	private Rect mTextRect = new Rect();
	private Rect mClipRect = new Rect();
	private CCContent mContent = new CCContent();
	
	private int mTextSize = 24;
	private int mChar32Width = 0;
	
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
	private boolean mRollupMode = true;
	
	private float mPaddingPercent = 0.9f;
	public static final float CC_PADDING_WIDTH = 0.9f;
	public static final float CC_PADDING_WIDTH_TABLET = 0.7f;
	
	public CCRenderView( Context context ) {
		super(context);
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(mTextSize);
		// Width of a 32-character sample string, used to centre the caption block; adding 0.9
		// before truncating rounds most fractional widths up.
		mChar32Width = (int)(mTextPaint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456")+0.9);
		mBackPaint = new Paint();
		mBackPaint.setColor(Color.BLACK);	
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// With w=1280 and 0.9 padding this gives 1280*0.9/32 = 36 px; a new setPaddingPercent
		// value only takes effect on the next size change.
		mTextSize = (int) (w*mPaddingPercent/32.0f);
		mTextPaint.setTextSize(mTextSize);
		mChar32Width = (int)(mTextPaint.measureText("ABCDEFGHIJKLMNOPQRSTUVWXYZ123456")+0.9);
	} 
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With text size 36 and height 720: ty = 36+3 = 39 (line advance), allH = 36+12 = 48 (box
		// height), and h = 720/15 = 48 (one of 15 row bands).
		int x = (getWidth()-mChar32Width)/2;
		int ty = mTextSize+mTextSize/12;
		int allH = mTextSize+mTextSize/3;
		int h = (int) (getHeight()/15.0);;
		if(mRollupMode) {
			int y = 0;
			if(!mContent.ccLines.isEmpty())
				y = mContent.ccLines.get(0).row;
			// While ruTimes is below 16, the roll-up line's row replaces the first stored line's
			// row as the starting position.
			if(mContent.isRollup && mContent.ruTimes<16)
				y = mContent.ruLine.row;
			y *= h;
			// Clipping to keepLines box heights starting at y hides the roll-up line as it slides
			// above that band.
			if(mContent.keepLines > 0) {
				mClipRect.set(0, 0, getWidth(), mContent.keepLines*allH);
				mClipRect.offsetTo(0, y);
				canvas.clipRect(mClipRect);
			}
			if(mContent.isRollup && mContent.ruTimes<10) {
				// ruTimes 0 to 9 lifts the roll-up line by tenths of a line, e.g. ruTimes 5 with
				// ty 39 moves it up 19 px; stored lines are then drawn below it.
				y -= mContent.ruTimes*ty/10;
				int CharW = (int) mTextPaint.measureText(mContent.ruLine.text);
				mTextRect.set(0, 0, CharW, allH);
				mTextRect.offsetTo(x, y);
				y += ty;
				canvas.drawRect(mTextRect, mBackPaint);
				canvas.drawText(mContent.ruLine.text, x, y, mTextPaint);
			}
			for(int i=0; i<mContent.ccLines.size(); i++) {
				CCText line = mContent.ccLines.get(i);
				int CharW = (int) mTextPaint.measureText(line.text);
				mTextRect.set(0, 0, CharW, allH);
				mTextRect.offsetTo(x, y);
				y += ty;
				canvas.drawRect(mTextRect, mBackPaint);
				canvas.drawText(line.text, x, y, mTextPaint);
			}
		} else {
			for(int i=0; i<mContent.ccLines.size(); i++) {
				CCText line = mContent.ccLines.get(i);	
				// Without roll-up each line is placed independently at its row band, with no
				// clipping.
				int y = line.row*h;
				int CharW = (int) mTextPaint.measureText(line.text);
				mTextRect.set(0, 0, CharW, allH);
				mTextRect.offsetTo(x, y);
				y += ty;
				canvas.drawRect(mTextRect, mBackPaint);
				canvas.drawText(line.text, x, y, mTextPaint);
			}
		}
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// Fit to the video's aspect ratio:
		if(mVideoWidth > 0 && mVideoHeight > 0 ) {
			// Cross-multiplying avoids fractions: video 1920x1080 in a 1000x1000 spec gives
			// 1920000 > 1080000, so height becomes 1080*1000/1920 = 562.
			if( mVideoWidth * height < mVideoHeight * width) {
				width = mVideoWidth*height/mVideoHeight;
			} else if( mVideoWidth * height > mVideoHeight * width) {
				height = mVideoHeight*width/mVideoWidth;
			}
		}
		setMeasuredDimension(width,height);
	}
	
	/**
	 * Returns -1 for any text that is not an integer; callers use -1 as the failure marker, so a
	 * literal "-1" also counts as failure.
	 */
	public static int String2Int(String s) {
		int i = -1;
		try {
			i = Integer.parseInt(s);
		} catch ( NumberFormatException e) {}
		return i;
	}
	
	public void enableRollup(boolean enable) {
		mRollupMode = enable;
	}
	
	public void onVideoSizeChanged(int w, int h) {
		if(mVideoWidth!=w || mVideoHeight!=h) {
			mVideoWidth = w;
			mVideoHeight = h;
			requestLayout();
		}
	}
	
	public void setPaddingPercent(float percent) {
		mPaddingPercent = percent;
	}
	
	/**
	 * A null argument keeps the current content and only requests a redraw.
	 */
	public void renderCC(String text){
		if(text == null) {
			invalidate();
			return;
		}
		// Content is reset before parsing, so each call replaces all earlier captions.
		mContent.isRollup = false;
		mContent.ruTimes = 0;
		mContent.ccLines.clear();
		boolean parseError = false;
		// Each line: "mode,keepLines,ruTimes,row,col|text" where mode is "*" (roll-up) or "."
		String[] lines = text.split("\n");
		if(lines != null) {
			for(int i=0; i<lines.length; i++) {
				String l = lines[i];
				l = l.trim();
				if(l.length() <= 0)
					continue;
				int p = l.indexOf("|");
				// Skips lines with no "|" and lines whose flag part is empty.
				if(p <= 0)
					continue;
				String flags[] = l.substring(0, p).split(",");
				if(flags.length<5) 
					continue;
				// keepLines is overwritten by every accepted line, so the last one wins.
				mContent.keepLines = String2Int(flags[1]);
				CCText cc = new CCText();
				cc.row = String2Int(flags[3]);
				cc.col = String2Int(flags[4]);
				cc.text = l.substring(p+1);
				// Example line "*,2,3,13,0|HELLO": roll-up, keepLines 2, ruTimes 3, row 13, column
				// 0, text HELLO.
				if(cc.row==-1 || cc.col==-1) {
					parseError = true;
					break;
				} else {
					// Only the last "*" line is kept as the roll-up line; lines with any other
					// mode flag are dropped.
					if(flags[0].equalsIgnoreCase("*")) {
						mContent.isRollup = true;
						mContent.ruTimes = String2Int(flags[2]);
						mContent.ruLine = cc;
					} else if(flags[0].equalsIgnoreCase("."))
						mContent.ccLines.add(cc);
				}
			}
		}
		// Any unparsable field discards all parsed lines, leaving an empty caption for the next
		// draw.
		if(parseError || mContent.keepLines==-1 || mContent.ruTimes==-1) {
			mContent.isRollup = false;
			mContent.ccLines.clear();
			Log.e("RenderCC", String.format("Parse %s failed!\n", text));
		}
		invalidate();
	}
	
	private class CCContent {
		public boolean isRollup = false;
		public int ruTimes = 0;
		public int keepLines = 2;
		public CCText ruLine = null;
		public List<CCText> ccLines = new LinkedList<CCText>();
	}
	
	private class CCText {
		public int row = 0;
		public int col = 0;
		public String text = "";
	}
	
}
