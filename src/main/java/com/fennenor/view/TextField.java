/*
 * Draws a string as wrapped lines straight onto the canvas. initString splits mString at newlines
 * and wherever the running glyph width passes the display width less the margin, storing the
 * pieces in strVector and their count in lineCount, and then derives m_iTextHeight, which
 * onMeasure uses for the view's height. wm must be set from a Context before initString runs; the
 * three-argument constructor and setText(CharSequence, Context) do this first. onDraw paints each
 * stored line with mPaint at its own baseline.
 */
package com.fennenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class TextField extends TextView
{
	private Paint mPaint = null;

	public TextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		System.out.println("wm    "+wm);
	}

	public TextField(Context context, AttributeSet attrs, String strText)
	{
		super(context, attrs);
		mString = strText;
	    wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		initString();
	}
	
	Vector strVector = new Vector();
	private int margin = 30;
	private int x = margin / 2;
	private int y = 30;
	int mFontHeight = 0;
	int lineCount = 0;
	private int screenHeight;
	private int screenWidth;
	private WindowManager wm = null;
	@Override
	protected void onDraw(Canvas canvas)
	{           
        // With no split lines, TextView's own drawing is used; otherwise only the stored lines are
        // painted.
        if(lineCount == 0) super.onDraw(canvas);
        canvas.drawColor(Color.alpha(0));  
        // j always equals i, so line i sits at y + mFontHeight * i; with y 30 and mFontHeight 34,
        // the third line (i 2) is drawn at 98.
        for(int i = 0, j = 0; i < lineCount; i++, j++)
        	canvas.drawText((String)strVector.elementAt(i), x, y + mFontHeight * j, mPaint);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int iHeight = measureHeight(m_iTextHeight);
		int iWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(iWidth, iHeight);
		System.out.println("measuredHeight "+iHeight);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iWidth, iHeight);
		// Setting layout params requests another layout pass, so they are replaced only when the
		// height differs, which stops each measure from triggering a new one.
		if(getLayoutParams() == null || getLayoutParams().height != iHeight) setLayoutParams(param);
	}
	
	public int m_iTextHeight;
	private int measureHeight(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// In UNSPECIFIED mode the computed text height is kept; AT_MOST and EXACTLY both take the
		// spec size.
		int result = m_iTextHeight;
		if(specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		else if(specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		return result;
	}
	
	private String mString = "";
	public void initString()
	{
		// Each call starts from an empty line list and a fresh paint, so calling it again after
		// new text replaces the old lines rather than appending.
		m_iTextHeight = 2000;
		strVector.clear(); lineCount = 0;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(40);
		mPaint.setTextSize(25);
		mPaint.setAntiAlias(true); 
		Paint.FontMetrics fm = mPaint.getFontMetrics();
	
	    // The usable width is the display width minus the 30 px margin; half that margin is the x
	    // offset, so the text is centred horizontally.
	    screenWidth = wm.getDefaultDisplay().getWidth()-margin;
		// Line height runs from the font top to its descent, rounded up, plus 2; mFontHeight adds
		// another 2 px of spacing.
		int lineHeight = (int)Math.ceil(fm.descent - fm.top) + 2;
		mFontHeight = lineHeight + 2;

		// Split the text into lines at newlines or where a line would exceed the screen width
		char iChar;
		int istart = 0, iend = 0, iTemp = 0;
		for(int i=0; i<mString.length(); i++)
		{
			iChar = mString.charAt(i);
			float[] iCharWidths = new float[1];
			String str=String.valueOf(iChar);
			mPaint.getTextWidths(str, iCharWidths);
			
			// A newline ends the current line without being included, and the next line starts
			// just after it.
			if(iChar == '\n')
			{
				iend = i;
				lineCount++;
				strVector.addElement(mString.substring(istart, iend));
				istart = i + 1;
				iTemp = 0;
			}
			else
			{
				iTemp += (int)Math.ceil(iCharWidths[0]);
				// When adding char i would push past the width, the line ends before it, and i--
				// makes the loop revisit char i so it becomes the first char of the next line,
				// with its width counted.
				if(iTemp > screenWidth)
				{
					iend = i;
					lineCount++;
					strVector.addElement(mString.substring(istart, iend));
					istart = i;
					iTemp = 0;
					i--;
				}
				else if(i == mString.length()-1)
				{
					lineCount++;
					strVector.addElement(mString.substring(istart, mString.length()));
				}
			}
		}
		
		// Two extra line slots plus 2 px are reserved; 3 lines with mFontHeight 34 give (3 + 2) *
		// 34 + 2 = 172.
		m_iTextHeight = (lineCount + 2) * mFontHeight + 2;
	}

	private int measureWidth(int  measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Width falls back to 500 when the spec is UNSPECIFIED.
		int result = 500;
		if(specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		else if(specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		return result;
	}
	
	
	/**
	 * The text is split before TextView's setText runs, so lineCount already matches the new text
	 * when the next draw happens.
	 */
	public void setText(CharSequence sequence, Context context)
	{
	    mString = sequence.toString();
	    wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    
	    initString();
		super.setText(sequence);
	}
	
}
